/*
 * Checks that leaving the help screen records the first-run init flag and opens login only once.
 * The first pass starts LoginActivity; a second pass starts nothing.
 */
package in.nic.eci.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import in.nic.eci.cs.AppTestBase;
import in.nic.eci.cs.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpActivityTest extends AppTestBase {

    /**
     * Each call builds a fresh HelpActivity, clicks done and requires it to be finishing, so the
     * caller can then read what it started.
     */
    private HelpActivity goOn() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        activity.findViewById(R.id.btn_help_done).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void goingOnRecordsInitAndOpensLoginOnce() {
        util().agreeDisclaimer();
        assertFalse(util().appInit());
        HelpActivity activity = goOn();
        assertTrue(util().appInit());
        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
        // Init is already recorded now, so a second pass must start no screen.
        assertNull(started(goOn()));
    }
}
