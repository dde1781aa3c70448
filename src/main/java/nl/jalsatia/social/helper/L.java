/*
 * Writes messages to the Android log under one fixed tag. The variants that take a log tag, and
 * every error variant, also post each entry to the server as a JSON log record. That remote path
 * needs a Context, set beforehand through setContext. The Context is used to read registration
 * data from the default shared preferences and to run the post task. The record's device details
 * come from getDeviceModel, which capitalizes the manufacturer and model names.
 */
package nl.jalsatia.social.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

import nl.jalsatia.social.network.PostAsyncWithResponseTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L {

    /**
     * Must be set through setContext before is, ds or any e overload runs, because send reads
     * preferences through it and hands it to the post task.
     */
    private static Context context;

    public static void setContext(Context context) {
        L.context = context;
    }

    public static void i(final String message) {
        Log.i("Social", message);
    }

    public static void is(final String message, final String logTag) {
        Log.i("Social", message);
        send("Info", logTag, message);
    }

    public static void d(final String message) {
        Log.d("Social", message);
    }

    public static void ds(final String message, final String logTag) {
        Log.d("Social", message);
        send("Debug", logTag, message);
    }

    public static void d(final JSONObject jsonObject) {
        d("", jsonObject);
    }

    /**
     * toString(3) pretty-prints with three spaces of indent per nesting level. A null object logs
     * a fixed placeholder text after the message instead of failing.
     */
    public static void d(final String message, final JSONObject jsonObject) {
        try {
            Log.d("Social",
                  message + (jsonObject != null ? jsonObject.toString(3) : "json object is null"));
        } catch (JSONException e) {
            e("Could not log json debug", e);
        }
    }

    public static void d(final JSONArray jsonArray) {
        d("", jsonArray);
    }

    public static void d(final String message, final JSONArray jsonArray) {
        try {
            Log.d("Social", message + (jsonArray != null ? jsonArray.toString(3) : "json array is null"));
        } catch (JSONException e) {
            e("Could not log json debug", e);
        }
    }

    public static void e(final String message) {
        e(message, null, null);
    }

    public static void e(final String message, final String logTag) {
        e(message, null, logTag);
    }

    public static void e(final String message, final Throwable throwable) {
        e(message, throwable, null);
    }

    /**
     * Every error overload ends here, so errors are always sent remotely too, with a null tag when
     * none was given. The stack trace follows after a newline: message "x" with an exception
     * becomes "x", a newline, then the printed trace.
     */
    public static void e(final String message, final Throwable throwable, final String logTag) {
        Log.e("Social", message, throwable);

        String logThrowable = "";
        if (throwable != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            logThrowable = "\n" + stringWriter.toString();
        }

        send("Error", logTag, message + logThrowable);
    }

    private static void send(final String level, final String tag, final String message) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

            JSONObject json = new JSONObject();
            json.put("action", "log");
            // gcmId is null and nativeId is 0 when these preferences were never stored.
            json.put("gcmId", settings.getString("gcmRegistrationId", null));
            json.put("nativeId", settings.getInt("branchId", 0));
            json.put("level", level);
            json.put("tag", tag);
            json.put("message", message);
            json.put("deviceType", "Android");
            json.put("deviceVersion", Build.VERSION.RELEASE);
            json.put("deviceModel", getDeviceModel());
            json.put("datetime", Calendar.getInstance().getTimeInMillis());

            PostAsyncWithResponseTask postTask =
                    new PostAsyncWithResponseTask("servlet/api/log", null, context, true, false);
            postTask.execute(new JSONObject[] { json });

        } catch (JSONException e) {
            // A JSON failure here is only written to the local log and never routed back through
            // e. Routing it through e would call send again.
            Log.e("Social", "", e);
        }
    }

    public static String getDeviceModel() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // Uses only the model when it already starts with the manufacturer, compared
        // case-sensitively. For example, "abc" with "abc 1" gives "Abc 1", while "abc" with "X2"
        // gives "Abc X2".
        return model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;
    }

    /**
     * Returns an empty string for null or empty input. Otherwise it upper-cases only the first
     * character and leaves the rest unchanged.
     */
    private static String capitalize(final String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
