/*
 * Checks that the disclaimer's button stays hidden until the checkbox is ticked. Pressing it must
 * record agreement, open help and finish the screen. When opened with FROM_MENU, the checkbox is
 * hidden.
 */
package in.nic.eci.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import in.nic.eci.cs.AppTestBase;
import in.nic.eci.cs.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DisclaimerActivityTest extends AppTestBase {

    @Test
    public void agreeingOpensHelpAndMenuHidesTheBox() {
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        View done = activity.findViewById(R.id.btn_disclaimer);
        assertEquals(View.GONE, done.getVisibility());
        activity.findViewById(R.id.chk_disclaimer).performClick();
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(util().disclaimerAgreed());
        assertEquals(HelpActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Opened with FROM_MENU set, the screen shows no checkbox to tick.
        Intent fromMenu = new Intent(app, DisclaimerActivity.class).putExtra("FROM_MENU", true);
        activity = Robolectric.buildActivity(DisclaimerActivity.class, fromMenu).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.chk_disclaimer).getVisibility());
    }
}
