package com.elvero.eagleridge.base.common.DataObjects;

import com.elvero.eagleridge.base.common.Availablity;

public class Dataunit extends BaseDataObject {

    public Dataunit(String uint_Id, String unit_title, Availablity.State status, int unitIndex){
        // Built with a null avatar, and the index is passed on to setIndex.
        super(uint_Id,unit_title,null,status);
        setIndex(unitIndex);
    }

}
