/*
 * Data object for a unit, built from an id, title, status and index. The title becomes the base
 * name.
 */
package com.elvero.eagleridge.base.common.DataObjects;

import com.elvero.eagleridge.base.common.Availablity;

public class Dataunit extends BaseDataObject {

    public Dataunit(String unitId, String unitTitle, Availablity.State status, int unitIndex){
        super(unitId,unitTitle,null,status);
        setIndex(unitIndex);
    }

}
