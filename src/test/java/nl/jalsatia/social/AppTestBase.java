/*
 * Base of the app's Robolectric tests. Each test runs against ServerStandIn with its users and
 * logs cleared, opens screens through BasePortraitActivity and drives them by taps and typed text.
 * Replies are awaited by running the main looper until a condition holds.
 */
package nl.jalsatia.social;

import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import nl.jalsatia.social.main.BasePortraitActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServerStandIn;

/** Starts the server stand-in and the app's screens, and waits for their replies. */
public abstract class AppTestBase {

    /**
     * start returns at once when the server is already running, so one server serves every test in
     * the JVM, and only its users and logs are reset here.
     */
    @Before
    public void startStandIn() throws Exception {
        ServerStandIn.start();
        ServerStandIn.users.clear();
        ServerStandIn.logs.clear();
    }

    /**
     * The test application's default shared preferences, the same store the app reads its login
     * and settings from.
     */
    protected static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A user the stand-in knows, and optionally the app's stored login of it. */
    protected static void user(String username, boolean loggedIn) throws Exception {
        // Every user gets the password geheim and the same names and city. birthday is in
        // milliseconds since 1970.
        ServerStandIn.users.put(username, new JSONObject().put("username", username).put("password", "geheim")
                .put("firstname", "Jan").put("lastname", "Jansen").put("city", "Delft").put("birthday", 644000000000L));
        if (loggedIn) {
            // Stores the login under the keys the app itself writes on login, so authenticated
            // requests carry it.
            settings().edit().putBoolean("loginRegistered", true).putString("username", username)
                    .putString("password", "geheim").commit();
        }
    }

    /** The app's start with the extra "activity", or from the launcher with null. */
    protected static ActivityController<BasePortraitActivity> start(String activity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasePortraitActivity.class);
        if (activity != null) {
            intent.putExtra("activity", activity);
        }
        // setup takes the activity through create, start and resume, so the chosen fragment is
        // already in place when this returns.
        return Robolectric.buildActivity(BasePortraitActivity.class, intent).setup();
    }

    /**
     * Runs queued main-thread work, such as AsyncTask results, until done holds or about 5 seconds
     * pass (500 rounds of 10 ms). A timeout does not fail here; the caller's next assertion does.
     */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle delivers the work posted by the step that made done true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, as a person does, and returns the message of the dialog that follows. */
    protected static String clickForMessage(Activity activity, int id) throws InterruptedException {
        // Dialogs are told apart by identity: the tap must replace the latest dialog with a new
        // one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(activity, id);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Fails when the tap led to no new dialog within the wait.
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void clickOk() {
        // Idles so that work posted by the button's click, such as finishing the activity, runs
        // before the caller checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
