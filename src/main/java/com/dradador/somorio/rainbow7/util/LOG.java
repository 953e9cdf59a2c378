/*
 * Static debug logging: each log method writes to Android's Log at info level only while the
 * shared DEBUG flag is on, and setDEBUG switches that flag at run time. Untagged calls use the
 * RAINBOW tag, while the TOT overload tags with the enum constant's name and also needs that
 * constant's act switch. writeLogFile saves the logcat buffer to a timestamped file, and
 * logFileStart puts that dump behind the storage-write permission on Android 6.0 and later.
 */
package com.dradador.somorio.rainbow7.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class LOG {
    public static final String TAG = "RAINBOW";
    public static boolean DEBUG = false;
    public static LOG gLog = null;

    public static void setDEBUG(boolean mode)
    {
        DEBUG = mode;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static LOG getSingleToneLOG()
    {
        if(gLog != null)
        {
            return gLog;
        }
        else
        {
            gLog = new LOG();
            return gLog;
        }

    }
    public static void log(Class cls,CharSequence message)
    {
        if (DEBUG) {
            Log.i(TAG, String.format("%s :KAFKA %s", cls.getSimpleName(), message));
        }
    }

    public static void desc(Class cls,CharSequence message)
    {
        if (DEBUG) {
            Log.i(TAG, String.format("%s :KAFKA %s", cls.getSimpleName(), message));
        }
    }

    public static void log(TOT tot ,Class cls, CharSequence message) {
        // A null tot, or one whose act is false, suppresses the line even in debug mode.
        if (DEBUG && tot != null && tot.act) {
            Log.i(tot.name(), String.format("%s : %s", cls.getSimpleName(), message));
        }
    }
    public static void log(CharSequence message) {
        if (DEBUG) {
            Log.i(TAG, String.format("%s : %s", "COMM", message));
        }
    }

    public static void writeLogFile() {
        try {
            // dump the current logcat buffer to <external storage>/iluv
            File outputFile = new File(Environment.getExternalStorageDirectory(), "iluv");

            if (!outputFile.exists()) {
                outputFile.mkdir();
            }


            // -d dumps the buffer and exits, and -f names the file, for example iluv_logcat_ plus
            // the 14-digit stamp; exec does not wait, so the file may still be written after this
            // returns.
            Runtime.getRuntime().exec(  "logcat -d -f "+outputFile+File.separator+"iluv_logcat_"+ UI.getTimeYYYYMMDDMMSS()+".log");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void logFileStart(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                LOG.writeLogFile();
            } else {
                // Without the permission nothing is written in this call; only the request is
                // made, with request code 0.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }
        else
        {
            LOG.writeLogFile();
        }
    }
}
