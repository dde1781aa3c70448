/*
 * Shows a login screen whose two buttons change role with the loginRegistered preference. Logged
 * out, they log in and open registration; logged in, they log out and open account editing.
 * onResume sets labels and field states from preferences, and closes the activity once after
 * AccountFragment has registered or updated the account. loginOrOut posts a login or logout action
 * with credentials nested under auth. Its reply handler stores or clears the user's name and
 * credentials in preferences and shows a dialog whose button finishes the activity.
 */
package nl.jalsatia.social.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import nl.jalsatia.social.R;
import nl.jalsatia.social.helper.L;
import nl.jalsatia.social.main.BasePortraitActivity;
import nl.jalsatia.social.main.ThemeHelper;
import nl.jalsatia.social.network.PostAsyncWithResponseTask;
import nl.jalsatia.social.network.RequestDataHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends SherlockFragment {

    private EditText usernameEditText;
    private EditText passwordEditText;
    /**
     * The labels of both buttons are rewritten in onResume from the current login state.
     */
    private Button loginButton;
    private Button registerButton;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without a parent; the label change and the field lookups below all search this
        // root view.
        View rootView = layoutInflater.inflate(R.layout.login_fragment_layout, null);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // This company labels the username as a card number
        int companyId = settings.getInt("companyId", 0);
        // Only this one companyId gets the replaced username label; others keep the layout text.
        if (companyId == 7154) {
            TextView usernameTextView = (TextView) rootView.findViewById(R.id.usernameLabelTextView);
            usernameTextView.setText("Pasnummer");
        }

        usernameEditText = (EditText) rootView.findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) rootView.findViewById(R.id.passwordEditText);
        loginButton = (Button) rootView.findViewById(R.id.loginButton);
        registerButton = (Button) rootView.findViewById(R.id.registerButton);

        // Listeners are bound once here. Each hides the keyboard first and then acts on the login
        // state read at click time.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                loginOrOut();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                register();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ThemeHelper.styleBackground(getActivity(), getView());

        // Preferences are reread on every resume, so the screen reflects changes made on the
        // account screen or by a logout.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (settings.getBoolean("loginRegistered", false)) {
            loginButton.setText("Uitloggen");
            registerButton.setText("Gegevens aanpassen");
            // Logged-in fields are disabled but still show the stored credentials. loginOrOut
            // reads these views and sends their text with the logout request.
            usernameEditText.setEnabled(false);
            usernameEditText
                    .setText(settings.getString("username", ""));
            passwordEditText.setEnabled(false);
            passwordEditText
                    .setText(settings.getString("password", ""));
        } else {
            // Logged-out state: the buttons offer login and registration and both fields are
            // editable.
            loginButton.setText("Inloggen");
            registerButton.setText("Registreren");
            usernameEditText.setEnabled(true);
            passwordEditText.setEnabled(true);
        }

        // AccountFragment sets this flag after a successful register or update. It is cleared and
        // committed before finishing, so the activity closes only once per success.
        boolean loginRegisteredFirstTime = settings.getBoolean("loginRegisteredFirstTime", false);
        if (loginRegisteredFirstTime) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("loginRegisteredFirstTime", false);
            editor.commit();
            getActivity().finish();
        }
    }

    /**
     * The action is login when loginRegistered is false and logout otherwise. The reply handler
     * uses this same captured choice.
     */
    private void loginOrOut() {
        try {
            JSONObject json = new JSONObject();

            final Activity activity = getActivity();
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int companyId = settings.getInt("companyId", 0);
            final String username = usernameEditText.getText().toString();
            final String password = passwordEditText.getText().toString();
            final boolean login = !settings.getBoolean("loginRegistered", false);
            if (login) {
                json.put("action", "login");
            } else {
                json.put("action", "logout");
            }

            // Credentials travel in a nested auth object with the short keys usr and pwd.
            // AccountFragment sends its fields at the top level instead.
            JSONObject auth = new JSONObject();
            auth.put("oai", companyId);
            auth.put("gcmId", settings.getString("gcmRegistrationId", null));
            auth.put("usr", username);
            auth.put("pwd", password);
            json.put("auth", auth);

            // Settings, username, password and the login choice are captured as finals, so the
            // handler works with the values from the moment of the click.
            PostAsyncWithResponseTask postTask = new PostAsyncWithResponseTask("servlet/api/user",
                                                                               new RequestDataHandler() {
                                                                                   @Override
                                                                                   public void update(Object data) {
                                                                                       JSONObject jsonObject = (JSONObject) data;
                                                                                       try {
                                                                                           AlertDialog.Builder builder =
                                                                                                   new AlertDialog.Builder(activity);
                                                                                           // Success needs a non-null reply whose status is
                                                                                           // exactly ok.
                                                                                           if (jsonObject != null &&
                                                                                               jsonObject
                                                                                                       .has("status") &&
                                                                                               "ok".equals(jsonObject
                                                                                                                   .getString("status"))) {
                                                                                               // The full reply is pretty-printed to the local
                                                                                               // debug log only.
                                                                                               L.d(jsonObject);

                                                                                               SharedPreferences.Editor editor = settings.edit();
                                                                                               if (login) {
                                                                                                   // firstname and lastname are required. If either is
                                                                                                   // missing, getString throws and the catch below only
                                                                                                   // prints the trace; nothing is committed and no
                                                                                                   // dialog is shown.
                                                                                                   final String firstname = jsonObject.getString("firstname");
                                                                                                   final String lastname = jsonObject.getString("lastname");
                                                                                                   // isNull is true for a missing key or a JSON null,
                                                                                                   // so these optional fields become null instead of
                                                                                                   // failing.
                                                                                                   String telephone = jsonObject.isNull("telephone") ? null : jsonObject.getString("telephone");
                                                                                                   String email = jsonObject.isNull("email") ? null : jsonObject.getString("email");
                                                                                                   String externalId = jsonObject.isNull("externalId") ? null : jsonObject.getString("externalId");

                                                                                                   editor.putString("firstname", firstname);
                                                                                                   editor.putString("lastname", lastname);
                                                                                                   // Stores the typed username and password, not values
                                                                                                   // taken from the reply.
                                                                                                   editor.putString("username", username);
                                                                                                   editor.putString("password", password);
                                                                                                   // A null externalId removes the stored key, because
                                                                                                   // putString with null acts as a removal.
                                                                                                   editor.putString("externalId", externalId);
                                                                                                   editor.putBoolean("loginRegistered", true);

                                                                                                   // Trimmed so that an empty first or last name leaves
                                                                                                   // no stray space.
                                                                                                   String name = firstname + " " + lastname;
                                                                                                   name = name.trim();
                                                                                                   editor.putString("questionCustomerName", name);
                                                                                                   // Empty or absent contact data keeps previously
                                                                                                   // stored values.
                                                                                                   if (telephone != null && telephone.length() > 0) {
                                                                                                       editor.putString("questionCustomerTelephone", telephone);
                                                                                                   }
                                                                                                   if (email != null && email.length() > 0) {
                                                                                                       editor.putString("questionCustomerEmail", email);
                                                                                                   }

                                                                                                   builder.setMessage("Ingelogd als " + firstname + " " + lastname).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                                                       @Override
                                                                                                       public void onClick(DialogInterface dialog, int id) {
                                                                                                           getActivity().finish();
                                                                                                       }
                                                                                                   });
                                                                                               } else {
                                                                                                   // Storing null removes these keys, so later reads
                                                                                                   // return their defaults. The questionCustomer values
                                                                                                   // are left untouched.
                                                                                                   editor.putString("firstname", null);
                                                                                                   editor.putString("lastname", null);
                                                                                                   editor.putString("username", null);
                                                                                                   editor.putString("password", null);
                                                                                                   editor.putString("externalId", null);
                                                                                                   editor.putBoolean("loginRegistered", false);

                                                                                                   builder
                                                                                                           .setMessage("Uitgelogd")
                                                                                                           .setPositiveButton("Ok",
                                                                                                                              new DialogInterface.OnClickListener() {
                                                                                                                                  @Override
                                                                                                                                  public void onClick(
                                                                                                                                          DialogInterface dialog,
                                                                                                                                          int id) {
                                                                                                                                      getActivity()
                                                                                                                                              .finish();
                                                                                                                                  }
                                                                                                                              });
                                                                                               }
                                                                                               // One commit covers both the login and the logout
                                                                                               // branch.
                                                                                               editor.commit();
                                                                                           } else {
                                                                                               // Starts empty; only the login branch assigns a
                                                                                               // failure text here.
                                                                                               String m = "";
                                                                                               if (login) {
                                                                                                   m = "Inloggen mislukt.\nProbeer het nog een keer.";

                                                                                                   // Only USERNAME_OR_PASSWORD_INVALID gets its own
                                                                                                   // text; every other code keeps the generic one.
                                                                                                   if (jsonObject != null &&
                                                                                                       jsonObject.has("error") &&
                                                                                                       "USERNAME_OR_PASSWORD_INVALID".equals(jsonObject.getString("error"))) {
                                                                                                       m = "Inloggen mislukt:\nGebruikersnaam of wachtwoord onjuist.";
                                                                                                   }
                                                                                               } else {
                                                                                                   // A failed logout still clears the local login
                                                                                                   // state, so afterwards the app treats the user as
                                                                                                   // logged out.
                                                                                                   SharedPreferences.Editor editor = settings.edit();
                                                                                                   editor.putString("firstname", null);
                                                                                                   editor.putString("lastname", null);
                                                                                                   editor.putString("username", null);
                                                                                                   editor.putString("password", null);
                                                                                                   editor.putString("externalId", null);
                                                                                                   editor.putBoolean("loginRegistered", false);
                                                                                                   editor.commit();
                                                                                               }

                                                                                               builder.setMessage(m).setTitle("Probleem").setPositiveButton("Sluiten", null);
                                                                                           }
                                                                                           // Skips the dialog when the fragment is no longer
                                                                                           // attached by the time the reply arrives.
                                                                                           if (getActivity() != null) {
                                                                                               builder.show();
                                                                                           }
                                                                                       } catch (JSONException e) {
                                                                                           e.printStackTrace();
                                                                                       }
                                                                                   }
                                                                               }, getActivity().getApplicationContext(), true, false);
            // The request object is the single parameter handed to the post task.
            postTask.execute(new JSONObject[] { json });

        } catch (JSONException e) {
            // Reached only when building the request fails, in which case nothing is sent.
            L.e("Error on login", e);
        }
    }

    /**
     * Starts BasePortraitActivity with the extra activity set to account. The same intent is used
     * whether the button reads as registration or as account editing.
     */
    private void register() {
        Intent intent = new Intent(getActivity(), BasePortraitActivity.class);
        intent.putExtra("activity", "account");
        startActivity(intent);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Checks that the input method service exists before hiding the keyboard with the fragment
        // view's window token.
        if (inputManager != null) {
            inputManager
                    .hideSoftInputFromWindow(getView().getWindowToken(),
                                             InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
}
