package com.elvero.eagleridge.app_v2.logic;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable carrier for an lpid plus course, section and content ids.
 */
public class AssetFlow implements Parcelable {

    //region Members

    private String mLpid;
    private int mCourseId;
    private int mSectionId;
    private int mContentId;

    //endregion

    //region Construction

    //region Parcelable

    public static final Creator<AssetFlow> CREATOR = new Creator<AssetFlow>() {

        @Override
        public AssetFlow createFromParcel(Parcel source) {
            return new AssetFlow(source);
        }

        @Override
        public AssetFlow[] newArray(int size) {
            return new AssetFlow[size];
        }
    };

    // parcelable constructor
    private AssetFlow(Parcel in) {
        // Read order must match writeToParcel: lpid, courseId, sectionId, contentId.
        mLpid = in.readString();
        mCourseId = in.readInt();
        mSectionId = in.readInt();
        mContentId = in.readInt();
    }

    //endregion

    /**
     * Constructor which parses JSON.
     *
     * @param jsonObject the JSON of the asset.
     */
    public AssetFlow(JSONObject jsonObject) {
        // A null JSON leaves lpid null and all ids 0.
        if (jsonObject == null) {
            return;
        }

        // Missing keys give a null lpid and ids of 0.
        mLpid = jsonObject.optString("lpid", null);
        mCourseId = jsonObject.optInt("courseId");
        mSectionId = jsonObject.optInt("sectionId");
        mContentId = jsonObject.optInt("contentId");
    }

    public AssetFlow(String lpid, int courseId, int sectionId, int contentId){
        mLpid = lpid;
        mCourseId = courseId;
        mSectionId = sectionId;
        mContentId = contentId;
    }

    //endregion

    //region Overrides

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLpid);
        dest.writeInt(mCourseId);
        dest.writeInt(mSectionId);
        dest.writeInt(mContentId);
    }

    //endregion

    //region Getters & Setters

    public String getLpid() {
        return mLpid;
    }

    public int getCourseId() {
        return mCourseId;
    }

    public int getSection() {
        return mSectionId;
    }

    public int getContentId() {
        return mContentId;
    }

    //endregion

    //region Methods

    /**
     * Creates the string expression of the current asset flow.
     *
     * @return the string expression of the current asset flow
     */
    public String buildAssetFlowAsString() {
        // build the JSON string from lpid, courseId, sectionId & contentId
        // lpid is inserted as a quoted JSON string, e.g. lpid abc with ids 1, 2, 3 gives
        // {"lpid":"abc","courseId":1,"sectionId":2,"contentId":3}; a null lpid prints as null.
        return String.format("{\"lpid\":%s,\"courseId\":%d,\"sectionId\":%d,\"contentId\":%d}",
                getLpid() == null ? null : JSONObject.quote(getLpid()), getCourseId(), getSection(), getContentId());
    }

    /**
     * Creates the JSON object expression of the current asset flow.
     *
     * @return the JSON of the current asset flow, or null if it could not be parsed
     */
    public JSONObject buildAssetFlowAsJsonObject() {

        String assetFlowString = buildAssetFlowAsString();

        // Stays null when the string does not parse, so callers must handle a null result.
        JSONObject jsonObj = null;
        try {
            // convert to JsonObject
            jsonObj = new JSONObject(assetFlowString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    //endregion
}
