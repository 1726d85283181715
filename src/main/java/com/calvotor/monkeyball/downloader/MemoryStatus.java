/*
 * Reads free bytes from StatFs for the data partition and, when it is mounted, the external
 * storage, and turns byte counts into short labels with one decimal.
 */
package com.calvotor.monkeyball.downloader;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Free space of the internal and external storage, and sizes as the download dialogs show them.
 */
public class MemoryStatus {
	/** Returned for external storage that is not mounted. */
	public static final long ERROR = -1;

	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Available blocks times block size, both as longs, so volumes over 2 GB do not overflow.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableExternalMemorySize() {
		// Callers must check for ERROR before formatting, since formatSize(-1) prints "-1 B".
		if (!externalMemoryAvailable())
			return ERROR;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** Bytes as "512 B", "1.5 KB", "12.3 MB" or "2.0 GB". */
	public static String formatSize(long size) {
		// Anything under 1024, negatives included, stays in bytes; for example 1536 gives 1536 /
		// 1024 = 1.5 and prints "1.5 KB".
		if (size < 1024)
			return size + " B";
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size / 1024.0;
		int unit = 0;
		// Each pass divides by 1024 and moves up a unit: 3221225472 bytes gives 3145728 KB, then
		// 3072 MB, then 3.0 GB. Beyond 1024 TB the value stays in TB because the loop stops at the
		// last unit.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Locale.US keeps the decimal point a dot whatever the device locale is.
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
