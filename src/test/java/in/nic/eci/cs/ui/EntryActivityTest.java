/*
 * Checks where the splash screen sends the user and when it holds them back. Each case runs the
 * splash's four-second delay on the main looper, waits in real time for the activity to finish,
 * then reads the activity it started. The disclaimer, then first-run help, then a stored member
 * decide the route. A version property or a rooted build tag keeps the splash on screen instead.
 */
package in.nic.eci.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import in.nic.eci.cs.AppTestBase;
import in.nic.eci.cs.R;
import in.nic.eci.cs.models.Member;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class EntryActivityTest extends AppTestBase {

    /** Starts the splash and runs its 4 s delay; the remote config check follows at once. */
    private static EntryActivity splash() {
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // idleFor moves the looper clock past the delay without real waiting; callers still poll
        // with waitFor for the routing that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    private static String route() {
        EntryActivity activity = splash();
        waitFor(activity::isFinishing);
        return started(activity).getComponent().getShortClassName();
    }

    private static void assertStays(EntryActivity activity) throws InterruptedException {
        // 700 ms of real time gives any pending work a chance to start an activity before the
        // check that none was started.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(activity));
    }

    @Test
    public void routesByDisclaimerThenInitThenMember() {
        // The member is stored from the start, so the disclaimer and help routes show they come
        // before a logged-in member; removing it last sends the user to login.
        Member member = new Member();
        member.setFs_team_mobile(FST_MOBILE);
        util().putGsonObject("prefs.login.response", member, new TypeToken<Member>() {
        });
        assertEquals(".ui.DisclaimerActivity", route());
        util().agreeDisclaimer();
        assertEquals(".ui.HelpActivity", route());
        util().initApp();
        assertEquals(".ui.MenuActivity", route());
        util().removePrefs("prefs.login.response");
        assertEquals(".ui.LoginActivity", route());
    }

    @Test
    public void splashPausedBeforeTheCheckStillRoutes() {
        installed();
        // Pausing before the delay runs shows that routing does not need the splash to still be
        // resumed.
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(controller.get()::isFinishing);
        assertEquals(LoginActivity.class.getName(), started(controller.get()).getComponent().getClassName());
    }

    @Test
    public void newVersionShowsUpdateDialog() throws Exception {
        installed();
        System.setProperty("remote_config.decider_version", "10");
        try {
            EntryActivity activity = splash();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("A new version of the app is available. Download the latest version to continue!",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertStays(activity);
        } finally {
            System.clearProperty("remote_config.decider_version");
        }
    }

    @Test
    public void rootedDeviceShowsSnackbarOnly() throws Exception {
        installed();
        String tags = Build.TAGS;
        // test-keys in Build.TAGS makes the splash treat the build as rooted, and the old value is
        // put back in finally so later tests see it.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        try {
            EntryActivity activity = splash();
            TextView snackbar = activity.findViewById(R.id.snackbar_text);
            assertEquals(activity.getString(R.string.string_rooted), snackbar.getText().toString());
            assertTrue(snackbar.isShown());
            assertNull(ShadowDialog.getLatestDialog());
            assertStays(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
    }
}
