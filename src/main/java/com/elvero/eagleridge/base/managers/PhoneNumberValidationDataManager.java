/*
 * Lazily created singleton that exposes phone number validation values through getters and reads
 * the current network operator name from the platform TelephonyManager. getType returns the fixed
 * default set at construction. getCode and getRequestId return whatever their fields hold, which
 * is null until they are assigned.
 */
package com.elvero.eagleridge.base.managers;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneNumberValidationDataManager {
	private static volatile PhoneNumberValidationDataManager instance;
	
	private String mType = "nexmo";
	private String mCode; 
	private String mRequestId;

	private PhoneNumberValidationDataManager() {
	}
	
	public static PhoneNumberValidationDataManager getInstance() {
		if (instance == null) {
			synchronized (PhoneNumberValidationDataManager.class) {
				if (instance == null) {
					instance = new PhoneNumberValidationDataManager();
				}
			}
		}
		return instance;
	}
	
	public String getCode() {
		return mCode;
	}
	
	public String getType() {
		return mType;
	}
	
	public String getRequestId() {
		return mRequestId;
	}

	/**
	 * Returns null when getSystemService gives no TelephonyManager, and the operator name
	 * otherwise.
	 */
	public String getNetworkOperatorName(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 

		if (manager != null)
			return manager.getNetworkOperatorName();
		else 
			return null;
	}
	
}
