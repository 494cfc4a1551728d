/*
 * Tests the login screen's flipper stages: permission request (child 0), mobile entry (1) and OTP
 * entry (2). open() installs the app and grants phone-state and fine-location permissions so the
 * screen starts on the mobile form; helpers type a number or OTP and click the matching button.
 * Successful logins are checked through the started MenuActivity, the app's member and the stored
 * login response, and failures through toasts, field errors and no started screen.
 */
package in.nic.eci.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;

import in.nic.eci.cs.AppTestBase;
import in.nic.eci.cs.R;
import in.nic.eci.cs.models.Member;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity activity;

    private LoginActivity open() {
        installed();
        // With both permissions granted before setup, the activity must open straight on the
        // mobile form.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(1, flipper().getDisplayedChild());
        return activity;
    }

    private ViewFlipper flipper() {
        return activity.findViewById(R.id.flipper_login);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void askOtp(String mobile) {
        field(R.id.user_mobile).setText(mobile);
        activity.findViewById(R.id.email_sign_in_button).performClick();
    }

    private void verify(String otp) {
        field(R.id.user_otp).setText(otp);
        activity.findViewById(R.id.email_verify_button).performClick();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void otpLoginStoresMemberAndOpensMenu() {
        open();
        askOtp(FST_MOBILE);
        waitFor(() -> flipper().getDisplayedChild() == 2);
        // A field-team number gets no PIN field, while the inspector number below does.
        assertEquals(View.GONE, field(R.id.user_pin).getVisibility());
        // The server's last OTP issued for the number is the correct one to enter.
        verify(server.lastOtp(FST_MOBILE));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MenuActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals(FST_MOBILE, app.member.getFs_team_mobile());
        Member stored = (Member) util().pickGsonObject("prefs.login.response", new TypeToken<Member>() {
        });
        assertEquals(FST_MOBILE, stored.getFs_team_mobile());
        assertEquals(app.member.getToken(), stored.getToken());
    }

    @Test
    public void inspectorGetsPinAndWrongOtpIsRefused() {
        open();
        askOtp(INSPECTOR_MOBILE);
        waitFor(() -> flipper().getDisplayedChild() == 2);
        assertEquals(View.VISIBLE, field(R.id.user_pin).getVisibility());
        field(R.id.user_pin).setText(INSPECTOR_PIN);
        // Picks an OTP that always differs from the issued one, so verification must fail.
        verify("0000".equals(server.lastOtp(INSPECTOR_MOBILE)) ? "1111" : "0000");
        waitForToast("Invalid OTP");
        // A refused OTP clears the OTP field, and no screen starts.
        assertEquals("", field(R.id.user_otp).getText().toString());
        assertNull(started(activity));
    }

    @Test
    public void allowOffersSettingsAfterAFinalDenialAndShowsTheFormOnceGranted() {
        installed();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.allowClicked(null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // denied for good: no rationale is left to show
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With both permissions denied and no rationale left, a dialog offers the app settings;
        // clearing earlier started intents makes the one checked next come from its positive
        // button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(activity).getAction());
        // The screen stays on the permission stage until permissions are granted; a later allow
        // click then moves to the mobile form.
        assertEquals(0, flipper().getDisplayedChild());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        activity.allowClicked(null);
        assertEquals(1, flipper().getDisplayedChild());
    }

    @Test
    public void refusesWithoutPermissionsBadNumberUnknownNumberOrServer() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without granted permissions the screen opens on the permission stage.
        assertEquals(0, flipper().getDisplayedChild());

        open();
        // A nine-digit number fails local validation: a field error appears and no toast.
        askOtp("900000001");
        assertEquals(activity.getString(R.string.error_invalid_mobile), field(R.id.user_mobile).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        // An unregistered number is refused by the server; with the server stopped, the request
        // fails with a generic toast and the flipper stays on the mobile form.
        askOtp("9999999999");
        waitForToast("This mobile number is not registered");
        server.stop();
        askOtp(FST_MOBILE);
        waitForToast("Some error occurred!");
        assertEquals(1, flipper().getDisplayedChild());
    }
}
