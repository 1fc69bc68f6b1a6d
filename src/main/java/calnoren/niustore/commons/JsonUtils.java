/*
 * Null-tolerant readers for org.json objects. Every getter first runs hasProperty and returns the
 * caller's default when the key is missing, holds JSON null or holds the text "null". The default
 * is also returned when conversion throws. The exceptions are swallowed, so a malformed value and
 * an absent one look the same to callers.
 */
package calnoren.niustore.commons;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static boolean hasProperty(JSONObject json, String key) {

        boolean ret_val = false;
        if (json != null) {
            try {
                // The third test compares the value's text with "null", so a stored string "null"
                // counts as absent. Any JSONException leaves the result false.
                if (json.has(key) && !json.isNull(key) && !"null".equals(json.getString(key))) {
                    ret_val = true;
                }
            } catch (JSONException e) {

            }
        }
        return ret_val;

    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        String ret_val = defaultValue;
        if (hasProperty(json, key)) {
            try {
                ret_val = json.getString(key);
            } catch (JSONException e) {

            }

        }
        return ret_val;
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        int ret_val = defaultValue;
        if (hasProperty(json, key)) {
            try {
                // A value that getInt cannot convert leaves defaultValue in place.
                ret_val = json.getInt(key);
            } catch (JSONException e) {

            }

        }
        return ret_val;
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        long ret_val = defaultValue;
        if (hasProperty(json, key)) {
            try {
                ret_val = json.getLong(key);
            } catch (JSONException e) {

            }

        }
        return ret_val;
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        double ret_val = defaultValue;
        if (hasProperty(json, key)) {
            try {
                ret_val = json.getDouble(key);
            } catch (JSONException e) {

            }

        }
        return ret_val;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        boolean ret_val = defaultValue;
        if (hasProperty(json, key)) {
            try {
                ret_val = json.getBoolean(key);
            } catch (JSONException e) {

            }

        }
        return ret_val;
    }

    /**
     * defaultValue is an int narrowed to byte, so 300 becomes 44. The value is parsed from its
     * text: "127" works, but "128" throws NumberFormatException and yields the default.
     */
    public static byte getByte(JSONObject json, String key, int defaultValue) {
        byte ret_val = (byte) defaultValue;
        if (hasProperty(json, key)) {
            try {
                ret_val = Byte.parseByte(json.getString(key));
            } catch (Exception e) {
            }
        }
        return ret_val;
    }

    public static Date getDate(JSONObject json, String key, Date defaultValue) {
        Date ret_val = defaultValue;
        if (hasProperty(json, key)) {
            try {
                // Date-only pattern; any exception from Utils.parseDateFormat falls back to the
                // default.
                ret_val = Utils.parseDateFormat(json.getString(key), "yyyy-MM-dd");
            } catch (Exception e) {

            }

        }
        return ret_val;
    }

    public static Date getDateTime(JSONObject json, String key, Date defaultValue) {
        Date ret_val = defaultValue;
        if (hasProperty(json, key)) {
            try {
                // Full date-and-time pattern with 24-hour hours; a date-only string fails here and
                // yields the default.
                ret_val = Utils.parseDateFormat(json.getString(key), "yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {

            }

        }
        return ret_val;
    }

    public static Object getObject(JSONObject json, String key, Object defaultValue) {
        Object ret_val = defaultValue;
        if (hasProperty(json, key)) {
            try {
                // Returns the raw stored value, such as a nested JSONObject or JSONArray, without
                // conversion.
                ret_val = json.get(key);
            } catch (JSONException e) {

            }

        }
        return ret_val;
    }

}
