/*
 * Persists chat notification entries, grouped as a list of lists, and per-user bitmaps in
 * app-private files through FilesManager. Initialize must run once before getInstance returns
 * anything but null, and it fixes both file names from the theme type name, so each theme keeps
 * its own files. Every read and write is synchronized on the instance, so saves and reads don't
 * interleave within the process.
 */
package com.elvero.eagleridge.base.managers;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvero.eagleridge.app_v2.logic.chat_notifications.ChatMessageNotificationEntry;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.util.ArrayList;

public class ChatNotificationsDataManager {

	/**
	 * Volatile so that the unsynchronized null check in Initialize sees a write made under the
	 * lock.
	 */
	private static volatile ChatNotificationsDataManager instance;

	public static void Initialize(Context context) {
		if (instance == null) {
			synchronized (ChatNotificationsDataManager.class) {
				if (instance == null) {
					instance = new ChatNotificationsDataManager();
					instance.init(context);
				}
			}
		}
	}

	public static ChatNotificationsDataManager getInstance() {
		return instance;
	}

	private String fileNameEntries;
	private String fileNameUserBitmap;

	private ChatNotificationsDataManager() {
	}

	private void init(Context context) {
		ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(context);

		fileNameEntries = themeDataSourceManager.themeTypeName(context) + "_chat_notifications_entries_v3";
		// Ends with an underscore because saveUserBitmap appends the user name's hashCode, so a
		// user whose name hashes to 123 gets the file named by this prefix plus 123. Two names
		// with equal hashCode map to the same file.
		fileNameUserBitmap = themeDataSourceManager.themeTypeName(context) + "_user_v1_";
	}

	public synchronized void saveEntries(Context context, ArrayList<ArrayList<ChatMessageNotificationEntry>> newEntries) {
		FilesManager.serializeObject(context, newEntries, fileNameEntries);
	}

	public synchronized ArrayList<ArrayList<ChatMessageNotificationEntry>> readEntries(Context context) {
		Object o = FilesManager.deserializeObject(context, fileNameEntries);
		// A missing, unreadable or wrong-typed file gives null rather than an empty list. The
		// element types are not checked before the cast.
		if (!(o instanceof ArrayList)) {
			return null;
		}
		return (ArrayList<ArrayList<ChatMessageNotificationEntry>>) o;
	}

	public synchronized void saveUserBitmap(Context context, Bitmap bmp, String userName) {
		// userName must be non-null, since hashCode is called on it.
		FilesManager.compressBitmap(context, bmp, fileNameUserBitmap + userName.hashCode());
	}

	public synchronized Bitmap readUserBitmap(Context context, String userName) {
		return FilesManager.decompressBitmap(context, fileNameUserBitmap + userName.hashCode());
	}
}
