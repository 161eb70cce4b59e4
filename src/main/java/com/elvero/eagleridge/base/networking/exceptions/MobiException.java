/*
 * Checked base exception that carries a message; UpdateRequiredException extends it.
 */
package com.elvero.eagleridge.base.networking.exceptions;

public class MobiException extends Exception
{
	public MobiException(String error)
	{
		super(error);
	}
}
