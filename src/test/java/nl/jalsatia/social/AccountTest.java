/*
 * Drives the registration and account screens against ServerStandIn. Each test checks the dialog
 * messages, what the server ends up storing and what the app keeps in its settings.
 */
package nl.jalsatia.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import nl.jalsatia.social.main.BasePortraitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    @Test
    public void registersFromTheLoginScreenWhichThenClosesToo() throws Exception {
        // jan exists on the server but no login is stored, so the app starts logged out.
        user("jan", false);
        ActivityController<BasePortraitActivity> loginScreen = start("login");
        click(loginScreen.get(), R.id.registerButton);
        // The register button is expected to start this activity again with an extra naming the
        // account screen. Robolectric only records a started intent, so the test starts that
        // screen itself.
        Activity account = start(shadowOf(loginScreen.get()).getNextStartedActivity().getStringExtra("activity")).get();
        // With every field empty, the first check reported is the missing first name.
        assertEquals("Voornaam niet ingevuld.", clickForMessage(account, R.id.sendRegistrationButton));

        type(account, R.id.firstnameEditText, "Piet");
        type(account, R.id.lastnameEditText, "Peters");
        type(account, R.id.usernameEditText, "jan");
        type(account, R.id.passwordEditText, "wachtwoord");
        // The taken username jan is expected to be refused by the server, whose error text appears
        // in the message.
        assertEquals("Registratie mislukt:\nGebruikersnaam bestaat al.", clickForMessage(account, R.id.sendRegistrationButton));

        type(account, R.id.usernameEditText, "piet");
        // After registering, the app is expected to store the new login and greet the user by the
        // entered names.
        assertEquals("Ingelogd als Piet Peters", clickForMessage(account, R.id.sendRegistrationButton));
        assertEquals("Peters", ServerStandIn.users.get("piet").getString("lastname"));
        assertEquals("piet", settings().getString("username", null));
        // Confirming the dialog closes the account screen. The login screen, once resumed with a
        // registered login, is expected to close itself as well.
        clickOk();
        assertTrue(account.isFinishing());
        loginScreen.pause().resume();
        assertTrue(loginScreen.get().isFinishing());
    }

    @Test
    public void changesDetailsFilledFromTheServer() throws Exception {
        user("jan", true);
        Activity account = start("account").get();
        // The fields are filled by an asynchronous request, so the test waits until the city
        // appears.
        idleUntil(() -> text(account, R.id.cityEditText).length() > 0);
        assertEquals("Delft", text(account, R.id.cityEditText));
        assertEquals("Jan", text(account, R.id.firstnameEditText));
        // The stored birthday, 644000000000 ms after 1970, falls in 1990.
        assertEquals(1990, ((DatePicker) account.findViewById(R.id.datePicker)).getYear());
        // A logged-in user can edit the details, but the username field is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.usernameEditText).getVisibility());

        type(account, R.id.cityEditText, "Leiden");
        assertEquals("Gegevens aangepast", clickForMessage(account, R.id.sendRegistrationButton));
        // ServerStandIn applies the sent update fields onto its stored user, so the new city shows
        // up there.
        assertEquals("Leiden", ServerStandIn.users.get("jan").getString("city"));
    }

    @Test
    public void companiesLabelTheCardNumber() throws Exception {
        // Two company ids give two layouts. With the first, the username itself is labelled as the
        // card number and the external id field is hidden. With the second, that label moves to a
        // visible external id field.
        settings().edit().putInt("companyId", 7154).commit();
        assertEquals("Pasnummer", text(start("login").get(), R.id.usernameLabelTextView));
        Activity account = start("account").get();
        assertEquals("Pasnummer", text(account, R.id.usernameTextView));
        assertEquals(View.GONE, account.findViewById(R.id.externalIdEditText).getVisibility());

        settings().edit().putInt("companyId", 3804).commit();
        account = start("account").get();
        assertEquals("Pasnummer", text(account, R.id.externalIdTextView));
        assertEquals(View.VISIBLE, account.findViewById(R.id.externalIdEditText).getVisibility());
        assertEquals("Gebruikersnaam", text(account, R.id.usernameTextView));
    }
}
