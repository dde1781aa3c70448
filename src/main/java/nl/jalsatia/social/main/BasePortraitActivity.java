/*
 * Hosts a single fragment that fills the content area. The fragment is chosen once from the
 * intent's "activity" extra: "login" and "account" pick those screens, and any other value or no
 * extra picks the wash card.
 */
package nl.jalsatia.social.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import nl.jalsatia.social.custom.totalwash.TotalWashCardFragment;
import nl.jalsatia.social.helper.L;
import nl.jalsatia.social.login.AccountFragment;
import nl.jalsatia.social.login.LoginFragment;

/**
 * The app's start. Shows the fragment that the extra "activity" names; without it, as from the
 * launcher, the wash card.
 */
public class BasePortraitActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.setContext(getApplicationContext());
		// After a recreation the fragment manager restores the fragment it held, so adding one
		// again here would stack a second screen on top of it.
		if (savedInstanceState == null) {
			String activity = getIntent().getStringExtra("activity");
			Fragment fragment;
			// Calling equals on the literal also handles a missing extra, for which getStringExtra
			// gives null.
			if ("login".equals(activity)) {
				fragment = new LoginFragment();
			} else if ("account".equals(activity)) {
				fragment = new AccountFragment();
			} else {
				fragment = new TotalWashCardFragment();
			}
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
