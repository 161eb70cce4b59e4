/*
 * Empty serializable type; JsonHandler stores an InfoPageResponseData in GetObjectResponse through
 * it.
 */
package com.elvero.eagleridge.base.networking.Contracts;

import java.io.Serializable;

public class GetKnowladgeObjectResponseData implements Serializable
{
}
