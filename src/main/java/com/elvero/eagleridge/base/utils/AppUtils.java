/*
 * Static helpers that report device facts as numbers or display strings: RAM size, total and used
 * external storage, and screen size. The RAM and storage helpers measure in bytes, divide by 1024
 * and pass kilobytes to toHumanReadable, which picks the largest unit whose value is above one.
 * Storage failures are caught and reported as 0.
 */
package com.elvero.eagleridge.base.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

public class AppUtils
{
	// input is in kilobytes
	private static String toHumanReadable(long kilobytes) {

		// The pattern #.## keeps at most two decimals and drops trailing zeros; the decimal
		// separator follows the default locale.
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		double mb = kilobytes / 1024.0;
		double gb = kilobytes / (1024.0 * 1024);
		double tb = kilobytes / (1024.0 * 1024 * 1024);

		// Each unit must be strictly greater than 1. For example, 1536 KB gives mb = 1.5 and so
		// "1.5 MB", while exactly 1024 KB stays "1024 KB".
		return tb > 1 ? decimalFormat.format(tb).concat(" TB")
				: gb > 1 ? decimalFormat.format(gb).concat(" GB")
				: mb > 1 ? decimalFormat.format(mb).concat(" MB")
				: decimalFormat.format(kilobytes).concat(" KB");
	}

	public static String getRamSize(Context context) {

		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (actManager != null) {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			// totalMem is in bytes, and dividing by 1024 gives the kilobytes that toHumanReadable
			// expects.
			return toHumanReadable(memInfo.totalMem / 1024);
		} else {
			// Null when the system returns no activity service.
			return null;
		}
	}

	@SuppressLint("NewApi")
	public static long totalMemory() {
		StatFs  stats;
		long result = 0;
		try {
			// Measures the volume that holds external storage, not the app's internal storage.
			stats  = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The long getters exist from API 18. Older devices use the int getters, cast to long
			// before multiplying so that block count times block size cannot overflow int.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				result = stats.getBlockCountLong() * stats.getBlockSizeLong();
			else
				result = (long) stats.getBlockCount() * (long) stats.getBlockSize();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		// Stays 0 when the path lookup or StatFs throws.
		return result;
	}

	@SuppressLint("NewApi")
	public static long busyMemory() {
		StatFs stats;
		long result = 0;
		try {
			stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Used space is total blocks minus available blocks, each multiplied by the block
			// size.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				result = (stats.getBlockCountLong() * stats.getBlockSizeLong()) - (stats.getAvailableBlocksLong() * stats.getBlockSizeLong());
			else
				result = ((long) stats.getBlockCount() * (long) stats.getBlockSize()) - ((long) stats.getAvailableBlocks() * (long) stats.getBlockSize());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			return 0;
		}
		return result;
	}

	public static String getDiskTotal() {
		// Bytes are divided by 1024 to get kilobytes, so a failed measurement shows as "0 KB".
		return toHumanReadable(totalMemory() / 1024);
	}

	public static String getDiskCurrentlyUsed() {
		return toHumanReadable(busyMemory() / 1024);
	}

	public static int getScreenWidth()
	{
		// Uses the system resources, so the values are the display's metrics rather than those of
		// any particular window.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight()
	{
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static String getScreenResolution()
	{
		// Formatted as width x height, for example "1080 x 1920".
		return String.valueOf(getScreenWidth()) + " x " + String.valueOf(getScreenHeight());
	}
}
