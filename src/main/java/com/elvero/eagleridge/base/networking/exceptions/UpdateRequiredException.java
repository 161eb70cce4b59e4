/*
 * Thrown by JsonHandler.ParseLoginResponse for response code 426, with a fixed message.
 */
package com.elvero.eagleridge.base.networking.exceptions;

public class UpdateRequiredException extends MobiException 
{
	public UpdateRequiredException() {
		super("You must update the app to contine");
	}
}
