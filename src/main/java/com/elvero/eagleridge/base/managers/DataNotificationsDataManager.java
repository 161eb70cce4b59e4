/*
 * Stores the list of data notification entries in one app-private serialized file named after the
 * current theme type, through FilesManager. Initialize must be called first, or getInstance
 * returns null. saveEntries replaces the whole file, and readEntries returns the whole list, or
 * null when the file is missing or holds anything but an ArrayList.
 */
package com.elvero.eagleridge.base.managers;

import android.content.Context;

import com.elvero.eagleridge.app_v2.logic.data_notifications.DataNotificationEntry;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.util.ArrayList;

public class DataNotificationsDataManager {

	private static volatile DataNotificationsDataManager instance;

	public static void Initialize(Context context) {
		if (instance == null) {
			synchronized (DataNotificationsDataManager.class) {
				if (instance == null) {
					instance = new DataNotificationsDataManager();
					instance.init(context);
				}
			}
		}
	}

	public static DataNotificationsDataManager getInstance() {
		return instance;
	}

	private String fileNameEntries;

	private DataNotificationsDataManager() {
	}

	private void init(Context context) {
		ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(context);

		fileNameEntries = themeDataSourceManager.themeTypeName(context) + "_data_notifications_entries_v1";
	}

	/**
	 * Writes the full list each time. Passing null stores null, which readEntries then reports as
	 * null.
	 */
	public synchronized void saveEntries(Context context, ArrayList<DataNotificationEntry> newEntries) {
		FilesManager.serializeObject(context, newEntries, fileNameEntries);
	}

	public synchronized ArrayList<DataNotificationEntry> readEntries(Context context) {
		Object o = FilesManager.deserializeObject(context, fileNameEntries);
		if (!(o instanceof ArrayList)) {
			return null;
		}
		return (ArrayList<DataNotificationEntry>) o;
	}
}
