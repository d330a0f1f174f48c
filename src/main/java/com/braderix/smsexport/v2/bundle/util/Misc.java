/*
 * Static helpers for null-safe equality, creating the export folder on external storage, and
 * reading the saved settings into a Properties object.
 */
package com.braderix.smsexport.v2.bundle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.braderix.smsexport.v2.bundle.MySetting;
import com.braderix.smsexport.v2.bundle.SMSExportApplication;

import java.io.File;
import java.util.Properties;

public class Misc
{
    /**
     * The same reference, including two nulls, is equal; otherwise object1.equals decides, so
     * (null, "a") is false and ("a", null) is false.
     */
    public static <T> boolean areEqual(T object1, T object2) {
        return object1 == object2 ? true : object1 != null && object1.equals(object2);
    }

    /**
     * Returns the path of the folder under the device's external storage if it already exists or a
     * single mkdir creates it, otherwise null. Only the last directory level is created.
     */
    public static String createExportFolder(String folder) {
        String _location = Environment.getExternalStorageDirectory() + "/" + folder;
        File fileDir = new File(_location);
        try {
            // exists() is also true for a plain file of that name, and the path is returned in
            // that case too.
            if(fileDir.exists()) {
                return _location;
            } 
            boolean isSucc = fileDir.mkdir();
            if(isSucc) {
                return _location;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Reads the sender, password, recipient and location settings, using "" as the default and
     * "smsexport" as the default location.
     */
    public static Properties readConfiguration()
    {
        Properties prop = new Properties();
        SharedPreferences mysettings = SMSExportApplication.getInstance().getApplicationContext().getSharedPreferences(MySetting.MY_SETTINGs, Context.MODE_PRIVATE);
        String from = mysettings.getString(MySetting.KEY_DEFAULT_EMAILFROM, "");
        // Keeps only the part before the first '@'; a value with no '@', or one starting with it,
        // is stored unchanged.
        if(from.indexOf('@') > 0 ) {
            from = from.substring(0, from.indexOf('@'));
        }
        prop.put(MySetting.KEY_DEFAULT_EMAILFROM, from);
        prop.put(MySetting.KEY_DEFAULT_EMAILFROM_PASS, mysettings.getString(MySetting.KEY_DEFAULT_EMAILFROM_PASS, ""));
        prop.put(MySetting.KEY_DEFAULT_EMAILTO, mysettings.getString(MySetting.KEY_DEFAULT_EMAILTO, ""));
        prop.put(MySetting.KEY_DEFAULT_LOCATION, mysettings.getString(MySetting.KEY_DEFAULT_LOCATION, "smsexport"));
        return prop;
    }
}
