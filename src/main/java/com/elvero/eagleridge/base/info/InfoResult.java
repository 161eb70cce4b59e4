/*
 * Marks an info page as finished: every result counts as a win and reports one "completed"
 * parameter with the value "1", in a new map on each call.
 */
package com.elvero.eagleridge.base.info;

import com.elvero.eagleridge.base.common.IContentResult;

import java.util.HashMap;
import java.util.Map;

public class InfoResult implements IContentResult {

    public InfoResult() {

    }

    @Override
    public Map<String, String> getResponseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("completed", "1");
        return params;
    }

    @Override
    public boolean isWin() {
        return true;
    }
}
