@file:JvmName("SystemUtils")

package com.ixtatia.cynenix.android.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import java.io.File
import java.io.FileFilter
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * A method to get the number of cores of a device
 * @return the number of cores
 */
val numberOfCores: Int
    get() {
        // On API 17 and above, the runtime count is used. Below that, the sysfs entries named cpuN
        // are counted, so cpu0 to cpu3 gives 4. Pattern.matches needs the whole name to match, so
        // entries like cpufreq are excluded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors()
        } else {
            try {
                // Get directory containing CPU info
                val dir = File("/sys/devices/system/cpu/")

                val files = dir.listFiles(FileFilter { pathname -> Pattern.matches("cpu[0-9]+", pathname.name) })
                // If listFiles returns null, the exception is caught and 1 is returned.
                return files.size
            } catch (e: Exception) {
                // Default to return 1 core
                return 1
            }

        }

    }

/**
 * A method to get the MemoryInfo of the system
 * @return A MemoryInfo object
 */
fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val info = ActivityManager.MemoryInfo()
    am.getMemoryInfo(info)
    return info
}

/**
 * A method to get the total size of the file system holding the root directory
 * @return the total size in bytes, or null below API 18
 */
val totalMemory: Long?
    get() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val stat = StatFs(Environment.getRootDirectory().absolutePath)
            // Total size is block count times block size, e.g. 1000 blocks of 4096 bytes gives
            // 4,096,000. The Long accessors need API 18.
            return stat.blockCountLong * stat.blockSizeLong
        }
        return null
    }

/**
 * A method to get the free size of the file system holding the root directory
 * @return the available size in bytes, or null below API 18
 */
val freeMemory: Long?
    get() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val stat = StatFs(Environment.getRootDirectory().absolutePath)
            // Only blocks available to apps are counted, not reserved ones.
            return stat.availableBlocksLong * stat.blockSizeLong
        }
        return null
    }

/**
 * Returns the available space on disk used for storing app data
 * @return the free disk space in bytes
 */
val Context.freeSpace: Long
    get() {
        return File(this.filesDir.absoluteFile.toString()).usableSpace
    }

/**
 * Returns the time being active given in milliseconds in hours:minutes:seconds
 * @param millis the time being active in milliseconds
 * @return string representing the time being active in HH:MM:SS
 */
fun getUptime(millis: Long): String {
    // Hours do not wrap at 24: 90061000 ms gives "25:01:01".
    return java.lang.String.format(Locale.getDefault(),
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(millis),
            TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1))
}

/**
 * A method for a human readable string of a given size in bytes
 * @param bytes the size in bytes
 * @return the bytes number as a string representation
 */
fun bytesNumberToHumanReadableString(bytes: Long): String {
    val units = arrayOf("bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB")
    var sizeValue = bytes.toDouble()
    var i = 0
    // 1536 gives "1.50 KB". Values below 1024, including negatives, stay in "bytes".
    while (sizeValue >= 1024 && i < units.size) {
        sizeValue /= 1024
        i++
    }
    // No locale is passed, so the decimal separator follows the default locale.
    return String.format("%.2f", sizeValue) + " " + units[i]
}
