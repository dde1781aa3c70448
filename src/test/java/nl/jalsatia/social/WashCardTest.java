/*
 * Checks the wash card screen. It shows the card of whichever user is stored as logged in, fetches
 * it again on every resume, and sends log entries to ServerStandIn.
 */
package nl.jalsatia.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import nl.jalsatia.social.helper.L;
import nl.jalsatia.social.main.BasePortraitActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class WashCardTest extends AppTestBase {

    @Test
    public void showsTheLoggedInUsersCardAndRefetchesOnResume() throws Exception {
        // Neither user is logged in, so the first fetch has no card to show.
        user("jan", false);
        user("piet", false);
        ActivityController<BasePortraitActivity> washCard = start(null);
        Activity activity = washCard.get();
        idleUntil(() -> text(activity, R.id.textViewAmount).length() > 0);
        // With no login, the screen shows a zero amount and an unknown card number.
        assertEquals("U heeft \u20ac 0.00", text(activity, R.id.textViewAmount));
        assertEquals("Waspas: Niet bekend", text(activity, R.id.textViewMessage));

        click(activity, R.id.buttonLogin);
        Activity login = start(shadowOf(activity).getNextStartedActivity().getStringExtra("activity")).get();
        type(login, R.id.usernameEditText, "jan");
        type(login, R.id.passwordEditText, "geheim");
        assertEquals("Ingelogd als Jan Jansen", clickForMessage(login, R.id.loginButton));
        clickOk();
        // Pausing and resuming must fetch again, now with jan's stored login.
        washCard.pause().resume();
        // The test waits for the new amount. The card values come from stubs/washcards.json.
        idleUntil(() -> text(activity, R.id.textViewAmount).contains("12"));
        assertEquals("U heeft \u20ac 12.50", text(activity, R.id.textViewAmount));
        assertEquals("Waspas: 4711", text(activity, R.id.textViewMessage));

        // Only the username changes. Every user has the password geheim, so the stored login is
        // valid for piet as well.
        settings().edit().putString("username", "piet").commit();
        washCard.pause().resume();
        // The test waits for piet's card number, which shows that the request used the new login.
        idleUntil(() -> text(activity, R.id.textViewMessage).contains("1234"));
        assertEquals("U heeft \u20ac 3.00", text(activity, R.id.textViewAmount));
    }

    @Test
    public void badAmountIsLoggedRemotelyAndOnlyRemoteLevelsPost() throws Exception {
        // kees is logged in, and his card fetch is expected to produce exactly one remote error
        // entry.
        user("kees", true);
        start(null);
        idleUntil(() -> ServerStandIn.logs.size() == 1);
        JSONObject entry = ServerStandIn.logs.get(0);
        assertEquals("log", entry.getString("action"));
        assertEquals("Error", entry.getString("level"));
        assertEquals("Loyalty", entry.getString("tag"));
        assertEquals("Request washcard error", entry.getString("message"));
        assertEquals("Android", entry.getString("deviceType"));

        // Of these four calls, the test expects only is and ds to reach the server, adding two
        // entries.
        L.i("local");
        L.d("local");
        L.is("info", "Test");
        L.ds("debug", "Test");
        idleUntil(() -> ServerStandIn.logs.size() == 3);
        // This extra wait lets any unexpected late entry reach the list before the exact
        // comparison.
        Thread.sleep(200);
        List<String> levels = new ArrayList<>();
        // Iterates over a copy, because the server thread may still be adding to the synchronized
        // list.
        for (JSONObject logged : new ArrayList<>(ServerStandIn.logs)) {
            levels.add(logged.getString("level") + " " + logged.getString("message"));
        }
        assertEquals(List.of("Error Request washcard error", "Info info", "Debug debug"), levels);
    }
}
