/*
 * Persists geofence entries in one serialized app-private file whose name is prefixed with the
 * theme type name. updateEntries is the merging save: it reads what is on disk, copies runtime
 * data from each stored entry onto the incoming entry with the same id, and then writes the
 * incoming list. The new list decides which fences exist, while matching old entries pass on their
 * runtime state. saveEntries writes without that merge, and Initialize must run before getInstance
 * returns non-null.
 */
package com.elvero.eagleridge.base.managers;

import android.content.Context;

import com.elvero.eagleridge.app_v2.logic.fences.GeoFenceEntry;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class FencesDataManager {

	private static volatile FencesDataManager instance;

	public static void Initialize(Context context) {
		if (instance == null) {
			synchronized (FencesDataManager.class) {
				if (instance == null) {
					instance = new FencesDataManager();
					instance.init(context);
				}
			}
		}
	}

	public static FencesDataManager getInstance() {
		return instance;
	}

	private String fileNameEntries;

	private FencesDataManager() {
	}

	private void init(Context context) {
		ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(context);

		fileNameEntries = themeDataSourceManager.themeTypeName(context) + "_fences_entries_v3";
		String fileNameTrackedIds = themeDataSourceManager.themeTypeName(context) + "_fences_tracked_ids_v3";
	}

	public synchronized void updateEntries(Context context, ArrayList<GeoFenceEntry> newEntries) {
		// readEntries is synchronized too; this call re-enters the lock the thread already holds.
		ArrayList<GeoFenceEntry> oldEntries = readEntries(context);
		if (newEntries != null && oldEntries != null) {
			// Entries without an id are skipped on both sides, so they never give or receive data.
			// If two stored entries share an id, the later one in the list wins the map slot.
			HashMap<String, GeoFenceEntry> idToOldEntries = new HashMap();
			for (GeoFenceEntry oldEntry : oldEntries) {
				if (oldEntry.id == null) {
					continue;
				}
				idToOldEntries.put(oldEntry.id, oldEntry);
			}
			for (GeoFenceEntry newEntry : newEntries) {
				if (newEntry.id == null) {
					continue;
				}
				GeoFenceEntry oldEntry = idToOldEntries.get(newEntry.id);
				if (oldEntry == null) {
					continue;
				}
				// Mutates the caller's objects before they are written: a new entry with id 7
				// takes its runtime data from the stored entry with id 7. New ids absent on disk
				// are written as given.
				newEntry.updateRuntimeDataFrom(oldEntry);
			}
		}
		// Runs even when either list is null, so a null newEntries overwrites the file with null.
		FilesManager.serializeObject(context, newEntries, fileNameEntries);
	}

	public synchronized void saveEntries(Context context, ArrayList<GeoFenceEntry> newEntries) {
		FilesManager.serializeObject(context, newEntries, fileNameEntries);
	}

	public synchronized ArrayList<GeoFenceEntry> readEntries(Context context) {
		Object o = FilesManager.deserializeObject(context, fileNameEntries);
		if (!(o instanceof ArrayList)) {
			return null;
		}
		return (ArrayList<GeoFenceEntry>) o;
	}
}
