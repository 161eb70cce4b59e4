/*
 * Serializable base data object holding an id and a name. Subclasses pass their identifier and
 * title to it through the constructor.
 */
package com.elvero.eagleridge.base.common.DataObjects;

import com.elvero.eagleridge.base.common.Availablity;

import java.io.Serializable;

public class BaseDataObject implements Serializable {

    protected String mName;
    protected String mId;

    public BaseDataObject(String id, String name, String avatar, Availablity.State state) {
        mId=id;
        mName=name;
    }

    public String getID(){ return mId; }
    public String getName(){ return mName; }
    public void setIndex(int index) { }
}
