/*
 * Holds the course, section and content ids and the lpid of the selected learning-path item,
 * filled from a map by setSelectedData.
 */
package com.elvero.eagleridge.base.managers;

import java.io.Serializable;
import java.util.HashMap;

public class WorkingLearningPathManager implements Serializable {

    //Global
    public int selectedCourseId;
    public int selectedSectionId;
    public int selectedContentId;
    public String selectedLpid;

    public WorkingLearningPathManager() {
        initSelectedLearningPathIndexes();
    }

    /**
     * courseId, sectionId and id must map to Integer values: a null one throws when unboxed, and
     * any other type fails the cast. lpid must be a String or null.
     */
    public void setSelectedData(HashMap selectedData) {
        selectedCourseId = (int) selectedData.get("courseId");
        selectedSectionId = (int) selectedData.get("sectionId");
        selectedContentId = (int) selectedData.get("id");
        selectedLpid = (String) selectedData.get("lpid");
    }

    public void initSelectedLearningPathIndexes() {
    }

}
