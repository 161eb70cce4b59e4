/*
 * Holds the result of JsonHandler.ParseGetObjectResponse, with the parsed payload in Data, which
 * is left null when the response has no infoPage object.
 */
package com.elvero.eagleridge.base.networking.Contracts;

import java.io.Serializable;

public class GetObjectResponse implements Serializable
{
    private GetKnowladgeObjectResponseData Data;

    public void setObjectId(int objectId) {

    }

    public GetKnowladgeObjectResponseData getData() {
        return Data;
    }

    public void setData(GetKnowladgeObjectResponseData data) {
        Data = data;
    }
}
