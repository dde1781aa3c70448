/*
 * Checks how the app starts: the launcher intent, the screen it shows, the path from the wash card
 * to login, and that every screen takes the background colour setting.
 */
package nl.jalsatia.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import nl.jalsatia.social.custom.totalwash.TotalWashCardFragment;
import nl.jalsatia.social.login.LoginFragment;
import nl.jalsatia.social.main.BasePortraitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /** The README's start command runs this: the app as the launcher opens it. */
    @Test
    public void launcherOpensWashCardWhoseButtonOpensLogin() throws Exception {
        // The launch intent is null when the manifest declares no launcher activity, so the next
        // line would then throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("nl.jalsatia.social");
        assertEquals(BasePortraitActivity.class.getName(), launch.getComponent().getClassName());
        BasePortraitActivity activity = Robolectric.buildActivity(BasePortraitActivity.class, launch).setup().get();
        assertTrue(screen(activity) instanceof TotalWashCardFragment);
        // The amount is filled in by a request, so the test waits for text before printing the
        // screen's content.
        idleUntil(() -> text(activity, R.id.textViewAmount).length() > 0);
        System.out.println("Wash card screen: " + text(activity, R.id.textViewAmount) + " | "
                + text(activity, R.id.textViewMessage) + " | [" + text(activity, R.id.buttonLogin) + "]");

        // The login button starts this same activity. The test starts its extra by hand, and that
        // extra must select the login fragment.
        click(activity, R.id.buttonLogin);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasePortraitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen(start(next.getStringExtra("activity")).get()) instanceof LoginFragment);
    }

    @Test
    public void everyScreenTakesTheBackgroundColorSetting() {
        // null stands for the launcher start, which shows the wash card.
        String[] screens = { null, "login", "account" };
        for (String name : screens) {
            // Without the setting, each screen keeps its own background, which here is none.
            assertNull(screen(start(name).get()).getView().getBackground());
        }
        settings().edit().putString("backgroundColor", "#336699").commit();
        for (String name : screens) {
            View view = screen(start(name).get()).getView();
            // The RGB string gains a full alpha byte, 0xff, when parsed.
            assertEquals(0xff336699, ((ColorDrawable) view.getBackground()).getColor());
        }
    }

    private static android.support.v4.app.Fragment screen(Activity activity) {
        // Each screen is the fragment that BasePortraitActivity added to the content view.
        return ((BasePortraitActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
