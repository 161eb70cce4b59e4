/*
 * Result data that carries a win flag plus string response parameters.
 */
package com.elvero.eagleridge.base.common;

import java.util.Map;

public interface IContentResult extends IData {

    boolean isWin();

    Map<String, String> getResponseParams();
}
