package com.elvero.eagleridge.base.common;

import java.io.Serializable;

/**
 * Global data interface
 */
public interface IData extends Serializable {

}
