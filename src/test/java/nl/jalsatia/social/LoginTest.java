/*
 * Checks the login screen against ServerStandIn. It covers a wrong and then a right password, a
 * reply that arrives after the screen is gone, and logging out.
 */
package nl.jalsatia.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import nl.jalsatia.social.main.BasePortraitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        user("jan", false);
        Activity login = start("login").get();
        type(login, R.id.usernameEditText, "jan");
        type(login, R.id.passwordEditText, "onjuist");
        // The server's error text follows the fixed prefix on a new line.
        assertEquals("Inloggen mislukt:\nGebruikersnaam of wachtwoord onjuist.", clickForMessage(login, R.id.loginButton));
        // A failed login must leave loginRegistered unset.
        assertFalse(settings().getBoolean("loginRegistered", false));

        type(login, R.id.passwordEditText, "geheim");
        // A successful login is expected to store the credentials and the names from the server's
        // reply, here Jan.
        assertEquals("Ingelogd als Jan Jansen", clickForMessage(login, R.id.loginButton));
        assertTrue(settings().getBoolean("loginRegistered", false));
        assertEquals("jan", settings().getString("username", null));
        assertEquals("geheim", settings().getString("password", null));
        assertEquals("Jan", settings().getString("firstname", null));
        // Confirming the success dialog closes the screen.
        clickOk();
        assertTrue(login.isFinishing());
    }

    @Test
    public void keepsTheLoginWhenTheScreenIsLeftBeforeTheReply() throws Exception {
        user("jan", false);
        ActivityController<BasePortraitActivity> login = start("login");
        type(login.get(), R.id.usernameEditText, "jan");
        type(login.get(), R.id.passwordEditText, "geheim");
        click(login.get(), R.id.loginButton);
        // The activity is destroyed while the request is still running. The login must still be
        // stored, so handling the reply can't depend on the screen being alive.
        login.pause().stop().destroy();
        // idleUntil keeps delivering main-thread work, including the task's onPostExecute.
        idleUntil(() -> settings().getBoolean("loginRegistered", false));
        assertEquals("Jan", settings().getString("firstname", null));
    }

    @Test
    public void logsOutAndClearsTheStoredLogin() throws Exception {
        user("jan", true);
        Activity login = start("login").get();
        // With a stored login, the same button becomes a logout button.
        assertEquals("Uitloggen", text(login, R.id.loginButton));
        assertEquals("Uitgelogd", clickForMessage(login, R.id.loginButton));
        // The defaults are the opposite of the expected values, so the key must be stored as false
        // here, and removed or null below.
        assertFalse(settings().getBoolean("loginRegistered", true));
        assertNull(settings().getString("username", null));
        assertNull(settings().getString("password", null));
        clickOk();
        assertTrue(login.isFinishing());

        // A fresh login screen shows the logged-out labels again.
        Activity again = start("login").get();
        assertEquals("Inloggen", text(again, R.id.loginButton));
        assertEquals("Registreren", text(again, R.id.registerButton));
    }
}
