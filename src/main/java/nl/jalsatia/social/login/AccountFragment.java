/*
 * Shows an account form that either registers a new user or updates the logged-in user's data,
 * chosen by the loginRegistered preference. For a registered user, onCreateView requests the
 * stored profile and update fills the form from the reply; the username and password stay hidden
 * but are prefilled from preferences. The button bound in onResume hides the keyboard and calls
 * register. register validates the input and posts it to the user endpoint. On an ok reply it
 * stores name, credentials and contact data in preferences, and the dialog's button finishes the
 * activity.
 */
package nl.jalsatia.social.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Calendar;

import nl.jalsatia.social.R;
import nl.jalsatia.social.helper.L;
import nl.jalsatia.social.main.ThemeHelper;
import nl.jalsatia.social.network.PostAsyncWithResponseTask;
import nl.jalsatia.social.network.RequestDataHandler;
import nl.jalsatia.social.network.RequestJsonAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own RequestDataHandler, so the profile request started in onCreateView delivers its
 * JSON reply to update.
 */
public class AccountFragment extends SherlockFragment implements RequestDataHandler {

    private EditText firstnameEditText;
    private EditText lastnameEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText addressEditText;
    private EditText zipcodeEditText;
    private EditText cityEditText;
    private EditText telephoneEditText;
    private EditText emailEditText;
    private EditText externalIdEditText;
    private DatePicker datePicker;
    /**
     * Only this button is read. Any other checked state counts as the second gender value in
     * register.
     */
    private RadioButton genderMaleRadioButton;

    private TextView usernameTextView;
    /**
     * Its label is changed or the whole field hidden, depending on companyId in onCreateView.
     */
    private TextView externalIdTextView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.account_fragment_layout, null);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        firstnameEditText = (EditText) rootView.findViewById(R.id.firstnameEditText);
        lastnameEditText = (EditText) rootView.findViewById(R.id.lastnameEditText);
        usernameTextView = (TextView) rootView.findViewById(R.id.usernameTextView);
        usernameEditText = (EditText) rootView.findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) rootView.findViewById(R.id.passwordEditText);
        addressEditText = (EditText) rootView.findViewById(R.id.addressEditText);
        zipcodeEditText = (EditText) rootView.findViewById(R.id.zipcodeEditText);
        cityEditText = (EditText) rootView.findViewById(R.id.cityEditText);
        telephoneEditText = (EditText) rootView.findViewById(R.id.telephoneEditText);
        emailEditText = (EditText) rootView.findViewById(R.id.emailEditText);
        externalIdEditText = (EditText) rootView.findViewById(R.id.externalIdEditText);
        datePicker = (DatePicker) rootView.findViewById(R.id.datePicker);
        genderMaleRadioButton = (RadioButton) rootView.findViewById(R.id.radioButtonMale);
        // Male is preselected, so register sends gender 1 unless the user picks otherwise.
        genderMaleRadioButton.setChecked(true);
        
        externalIdTextView = (TextView) rootView.findViewById(R.id.externalIdTextView);

        // Registered users get their profile fetched and cannot see the username field. New users
        // get an enabled, editable username field.
        if (settings.getBoolean("loginRegistered", false)) {
            // Passing this fragment as the handler routes the reply to update, which fills the
            // remaining fields.
            RequestJsonAsyncTask task = new RequestJsonAsyncTask(this, getActivity(), true, true);
            task.setRequest("servlet/api/user?action=get");
            task.execute(new String[0]);
            usernameTextView.setVisibility(View.GONE);
            usernameEditText.setVisibility(View.GONE);
            // The hidden fields still receive the stored credentials because register reads them
            // from these views. An update request therefore sends the stored username and password
            // although the user never sees them.
            usernameEditText
                    .setText(settings.getString("username", ""));
            passwordEditText
                    .setText(settings.getString("password", ""));
        } else {
            usernameEditText.setEnabled(true);
        }

        // Some companies label the username or external id as a card number
        final int companyId = settings.getInt("companyId", 0);
        // Only this one companyId gets the replaced username label; every other value keeps the
        // layout's text.
        if (companyId == 7154) {
            usernameTextView.setText("Pasnummer");
        }
        // The external id field is shown only for this companyId and hidden for all others.
        // register still reads and sends its text in every case, either whatever update filled in
        // or an empty string.
        if (companyId == 3804) {
            externalIdTextView.setText("Pasnummer");
        } else {
            externalIdTextView.setVisibility(View.GONE);
            externalIdEditText.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void update(Object data) {
        try {
            if (data != null) {
                JSONObject jsonObject = (JSONObject) data;
                firstnameEditText.setText(jsonObject.has("firstname") ? jsonObject.getString("firstname") : "");
                lastnameEditText.setText(jsonObject.has("lastname") ? jsonObject.getString("lastname") : "");
                addressEditText.setText(jsonObject.has("address") ? jsonObject.getString("address") : "");
                zipcodeEditText.setText(jsonObject.has("zipcode") ? jsonObject.getString("zipcode") : "");
                cityEditText.setText(jsonObject.has("city") ? jsonObject.getString("city") : "");
                telephoneEditText.setText(jsonObject.has("telephone") ? jsonObject.getString("telephone") : "");
                emailEditText.setText(jsonObject.has("email") ? jsonObject.getString("email") : "");
                externalIdEditText.setText(jsonObject.has("externalId") ? jsonObject.getString("externalId") : "");

                // birthday is epoch milliseconds. Calendar months are zero-based like
                // DatePicker's, so the values pass through unchanged: a date in March gives month
                // 2 to both.
                if (jsonObject.has("birthday")) {
                    Calendar birthday = Calendar.getInstance();
                    birthday.setTimeInMillis(jsonObject.getLong("birthday"));
                    datePicker.updateDate(birthday.get(Calendar.YEAR),
                                          birthday.get(Calendar.MONTH),
                                          birthday.get(Calendar.DAY_OF_MONTH));
                }
            }
        } catch (JSONException e) {
            // A JSONException stops filling at the failing field, and earlier fields keep their
            // new text. The error is logged and also sent remotely with the tag Social.
            L.e("Request account error", "Social");
        }
    }

    /**
     * Reads and checks the form, then posts either a register or an update action depending on
     * loginRegistered. The server reply is handled by the anonymous handler passed to the post
     * task.
     */
    private void register() {
        try {
            String firstname = firstnameEditText.getText().toString();
            String lastname = lastnameEditText.getText().toString();
            String username = usernameEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            String address = addressEditText.getText().toString();
            String zipcode = zipcodeEditText.getText().toString();
            String city = cityEditText.getText().toString();
            String telephone = telephoneEditText.getText().toString();
            String email = emailEditText.getText().toString();
            String externalId = externalIdEditText.getText().toString();
            // Only year, month and day are overwritten, so the time of day at the moment of the
            // call remains in the milliseconds sent.
            Calendar birthday = Calendar.getInstance();
            birthday.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            int gender = genderMaleRadioButton.isChecked() ? 1 : 2;

            // Checks run in this order and only the first failure is reported. For example, a
            // blank first name hides any problem with the username.
            String message = null;
            if (firstname == null || firstname.trim().length() == 0) {
                message = "Voornaam niet ingevuld.";
            } else if (lastname == null || lastname.trim().length() == 0) {
                message = "Achternaam niet ingevuld.";
            } else if (username == null || username.trim().length() == 0) {
                message = "Gebruikersnaam niet ingevuld.";
            } else if (username.contains(" ")) {
                message = "Gebruikersnaam mag geen spaties bevatten.";
            } else if (password == null || password.trim().length() < 5) {
                message = "Wachtwoord niet ingevuld of te kort.";
            } else if (password.contains(" ")) {
                message = "Wachtwoord mag geen spaties bevatten.";
            }

            // On a validation failure only a dialog is shown and nothing is sent.
            if (message != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message).setTitle("Probleem").setPositiveButton("Sluiten", null);
                builder.show();
            } else {
                JSONObject json = new JSONObject();
                final Activity activity = getActivity();
                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final int companyId = settings.getInt("companyId", 0);
                // The choice between register and update is made once, before posting. The reply
                // handler uses this captured value instead of rereading the preference.
                final boolean register = !settings.getBoolean("loginRegistered", false);
                if (register) {
                    json.put("action", "register");
                } else {
                    json.put("action", "update");
                }
                // Company id, registration id and credentials sit at the top level of the object.
                // LoginFragment instead nests them under auth.
                json.put("oai", companyId);
                json.put("gcmId", settings.getString("gcmRegistrationId", null));
                json.put("firstname", firstname);
                json.put("lastname", lastname);
                json.put("username", username);
                json.put("password", password);
                json.put("address", address);
                json.put("zipcode", zipcode);
                json.put("city", city);
                json.put("telephone", telephone);
                json.put("email", email);
                json.put("gender", gender);
                json.put("birthday", birthday.getTimeInMillis());
                json.put("externalId", externalId);

                // The application context goes to the task, while the captured activity builds the
                // dialogs. The last argument is false when registering and true when updating.
                PostAsyncWithResponseTask postTask = new PostAsyncWithResponseTask("servlet/api/user",
                                                                                   new RequestDataHandler() {
                                                                                       @Override
                                                                                       public void update(Object data) {
                                                                                           JSONObject jsonObject = (JSONObject) data;
                                                                                           try {
                                                                                               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                                                               // Success requires a non-null reply whose status is
                                                                                               // exactly ok; every other reply goes to the error
                                                                                               // branch.
                                                                                               if (jsonObject != null &&
                                                                                                   jsonObject.has("status") &&
                                                                                                   "ok".equals(jsonObject.getString("status"))) {

                                                                                                   // Stores the values typed into the form, not values
                                                                                                   // taken from the reply.
                                                                                                   SharedPreferences.Editor editor = settings.edit();
                                                                                                   editor.putString("firstname", firstname);
                                                                                                   editor.putString("lastname", lastname);
                                                                                                   editor.putString("externalId", externalId);
                                                                                                   editor.putString("username", username);
                                                                                                   editor.putString("password", password);
                                                                                                   editor.putBoolean("loginRegistered", true);
                                                                                                   // LoginFragment.onResume reads this flag, clears it
                                                                                                   // and finishes its activity. Returning from this
                                                                                                   // screen after a success therefore also closes the
                                                                                                   // login screen.
                                                                                                   editor.putBoolean("loginRegisteredFirstTime", true);

                                                                                                   // Trimming drops the joining space when one part is
                                                                                                   // empty: firstname "A" with an empty lastname gives
                                                                                                   // "A".
                                                                                                   String name = firstname + " " + lastname;
                                                                                                   name = name.trim();
                                                                                                   editor.putString("questionCustomerName", name);
                                                                                                   // An empty telephone or email leaves any value
                                                                                                   // stored earlier in place.
                                                                                                   if (telephone != null && telephone.length() > 0) {
                                                                                                       editor.putString("questionCustomerTelephone", telephone);
                                                                                                   }
                                                                                                   if (email != null && email.length() > 0) {
                                                                                                       editor.putString("questionCustomerEmail", email);
                                                                                                   }

                                                                                                   // commit writes the preferences synchronously, so
                                                                                                   // they are saved before the dialog is built and
                                                                                                   // shown.
                                                                                                   editor.commit();

                                                                                                   String message;
                                                                                                   if (register) {
                                                                                                       message = "Ingelogd als " + firstname + " " + lastname;
                                                                                                   } else {
                                                                                                       message = "Gegevens aangepast";
                                                                                                   }
                                                                                                   builder.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                                                       @Override
                                                                                                       public void onClick(DialogInterface dialog, int id) {
                                                                                                           // Confirming the success dialog finishes the hosting
                                                                                                           // activity.
                                                                                                           getActivity().finish();
                                                                                                       }
                                                                                                   });
                                                                                               } else {
                                                                                                   String m = "Registratie mislukt.\nProbeer het nog een keer.";
                                                                                                   // Unknown error codes, and replies without an error
                                                                                                   // key, keep the generic failure text.
                                                                                                   if (jsonObject != null && jsonObject.has("error")) {
                                                                                                       if ("USERNAME_EXISTS".equals(jsonObject.getString("error"))) {
                                                                                                           m = "Registratie mislukt:\nGebruikersnaam bestaat al.";
                                                                                                       } else if ("PASSWORD_INVALID".equals(jsonObject.getString("error"))) {
                                                                                                           m = "Registratie mislukt:\nWachtwoord ongeldig.";
                                                                                                       } else if ("USERNAME_OR_PASSWORD_INVALID".equals(jsonObject.getString("error"))) {
                                                                                                           m = "Registratie mislukt:\nGebruikernaam of wachtwoord onjuist.";
                                                                                                       }
                                                                                                   }
                                                                                                   builder.setMessage(m).setTitle("Probleem").setPositiveButton("Sluiten", null);
                                                                                               }
                                                                                               // The reply can arrive after the fragment has been
                                                                                               // detached. In that case no dialog is shown,
                                                                                               // although on success the preferences are already
                                                                                               // saved.
                                                                                               if (getActivity() != null) {
                                                                                                   builder.show();
                                                                                               }
                                                                                           } catch (JSONException e) {
                                                                                               e.printStackTrace();
                                                                                           }
                                                                                       }
                                                                                   }, getActivity().getApplicationContext(), true, !register);
                postTask.execute(new JSONObject[] { json });
            }
        } catch (JSONException e) {
            // Only a failure while building the request JSON lands here. Reply parsing errors are
            // caught inside the handler.
            L.e("Error updating registration", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the theme background each time the fragment becomes visible.
        ThemeHelper.styleBackground(getActivity(), getView());

        Button registerButton = (Button) getView().findViewById(R.id.sendRegistrationButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard, using the fragment view's window token, before
                // validation and any dialog.
                InputMethodManager inputManager =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager
                        .hideSoftInputFromWindow(getView().getWindowToken(),
                                                 InputMethodManager.HIDE_NOT_ALWAYS);
                register();
            }
        });
    }

}
