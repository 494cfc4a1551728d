/*
 * Runs a mobile-number and OTP login screen as three ViewFlipper pages: a permission prompt at
 * child 0, mobile entry at child 1, and OTP/PIN entry at child 2. attemptLogin sends the number
 * through Utility.loginUser and verifyLogin sends the OTP through Utility.verifyUserLogin, each
 * passing this activity as the Handler.Callback. handleMessage dismisses the shared pd loader and
 * routes each result by message.arg1 to loginResponse or verifyResponse. loginResponse reveals the
 * PIN field for inspector users and moves to child 2. verifyResponse stores the member in the
 * application and in preferences, then opens MenuActivity and finishes.
 */
package in.nic.eci.cs.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.ECIResponse;
import in.nic.eci.cs.models.Member;
import in.nic.eci.cs.models.MemberResponse;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.ECIApp;
import in.nic.eci.cs.utils.Util;
import in.nic.eci.cs.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.message.BasicNameValuePair;

/**
 * A login screen that offers login via mobile number and OTP.
 */
public class LoginActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Request code matched in onRequestPermissionsResult; results arriving with any other code are
     * ignored there.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1221;
    /**
     * Set when a denial leaves no rationale to show, as a permanent denial does. Asking again would
     * be denied at once, so the app details settings screen is offered instead.
     */
    private boolean permissionsBlocked;
    // UI references.
    private EditText mMobileView;
    private EditText user_otp;
    private EditText user_pin;
    private ViewFlipper flipper_login;
    /**
     * Holds at most one visible loader: each request cancels the previous one before showing a new
     * one, and handleMessage cancels and clears it when any result arrives.
     */
    private ECILoader pd = null;
    private final Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(2000);

        flipper_login = (ViewFlipper) findViewById(R.id.flipper_login);
        // Starts on the permission page; checkPermissionAndLogin at the end of onCreate moves to
        // the mobile page only if both permissions are already granted.
        flipper_login.setDisplayedChild(0);

        // Set up the login form.
        mMobileView = (EditText) findViewById(R.id.user_mobile);
        user_otp = (EditText) findViewById(R.id.user_otp);
        user_pin = (EditText) findViewById(R.id.user_pin);

        Button emailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        // Validates the number and requests an OTP; the same call backs the resend button.
        emailSignInButton.setOnClickListener(view -> attemptLogin());

        findViewById(R.id.email_verify_button).setOnClickListener(view -> verifyLogin());
        // Resend calls attemptLogin again and then disables itself for 60000 ms, one minute;
        // postDelayed runs the re-enable on the main thread through the button's queue.
        findViewById(R.id.resend_otp_button).setOnClickListener(view -> {
            attemptLogin();
            findViewById(R.id.resend_otp_button).setEnabled(false);
            findViewById(R.id.resend_otp_button).postDelayed(() -> findViewById(R.id.resend_otp_button).setEnabled(true), 60000);
        });

        // Keeps the keyboard hidden when the screen opens, since the first page may be the
        // permission prompt.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The boolean result is ignored here; only the page switch matters.
        checkPermissionAndLogin();
    }

    @Override
    public void onBackPressed() {
        // On the OTP page, back returns to mobile entry instead of leaving; from pages 0 or 1 the
        // normal back behaviour closes the activity.
        if (flipper_login != null && 2 == flipper_login.getDisplayedChild()) {
            flipper_login.setDisplayedChild(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any queued timer tasks and stops its thread once the screen is no longer visible.
        timer.cancel();
        timer.purge();
    }

    /**
     * Only reads the current grant state and never asks; returns true and shows the mobile page
     * only when both permissions are granted.
     */
    private boolean checkPermissionAndLogin() {
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (phoneStatePermission == PackageManager.PERMISSION_GRANTED &&
                locationPermission == PackageManager.PERMISSION_GRANTED) {
            flipper_login.setDisplayedChild(1);
        } else {
            flipper_login.setDisplayedChild(0);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it either shows the
     * settings dialog or starts the system request, and returns false; the request's outcome
     * arrives later in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // Collects only the missing permissions: if just location is denied, the list holds one
        // entry and only that is requested.
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // A rationale is shown only after the user has already denied a permission. In that
            // case, or after a permanent denial, the app details settings screen is offered
            // instead of asking again.
            if (permissionsBlocked
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle("Permission Required")
                        .setMessage("Application needs the mentioned permission in order to work. Do you want to allow permission?")
                        .setNegativeButton("No", (dialog, which) -> dialog.cancel())
                        .setPositiveButton("Yes", (dialog, which) -> {
                            Intent intent = new Intent();
                            // The settings screen is started as a new task, outside this
                            // activity's stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog.cancel();
                        })
                        .show();
            } else {
                // The array is sized to the list, so toArray fills it directly.
                ActivityCompat.requestPermissions(this,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // An empty result array, as when the request is interrupted, is treated like a
                // denial and keeps the permission page.
                if (grantResults.length > 0) {

                    boolean permissionsGranted = true;
                    // ANDs every result, so one denial fails the whole request: results of GRANTED
                    // and DENIED give false.
                    for (int i = 0; i < grantResults.length; i++) {
                        permissionsGranted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }

                    if (permissionsGranted) {
                        flipper_login.setDisplayedChild(1);
                    } else {
                        flipper_login.setDisplayedChild(0);
                        // With no rationale left the denial is permanent, so settings are offered
                        // now.
                        permissionsBlocked = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                        if (permissionsBlocked) {
                            // With permissionsBlocked now true, this call takes the dialog branch
                            // and offers the app settings rather than asking again.
                            checkAndRequestPermissions();
                        }
                    }
                } else {
                    flipper_login.setDisplayedChild(0);
                }
                return;
            }
        }
    }

    /**
     * Re-checks both permissions and, when some are still missing, prompts again through
     * checkAndRequestPermissions.
     */
    public void allowClicked(View v) {
        // Permissions granted meanwhile, in the app's settings, show the form at once.
        if (checkAndRequestPermissions()) {
            flipper_login.setDisplayedChild(1);
        }
    }

    private void checkMember(String mobileNumber) {
        try {
            // Only a trimmed value of exactly four characters is copied into the OTP field, for
            // example " 1234 " becomes "1234"; verifyLogin runs either way and validates whatever
            // the field then holds, and any exception is swallowed.
            if (mobileNumber.trim().length() == 4) {
                user_otp.setText(mobileNumber.trim());
            }
            verifyLogin();
        } catch (Exception e) {
        }
    }

    /**
     * Attempts to request an OTP for the mobile number entered in the login form.
     * If the number is invalid, the error is presented and no actual login
     * attempt is made.
     */

    private void attemptLogin() {
        // Reset errors.
        mMobileView.setError(null);

        // Store values at the time of the login attempt.
        String mobile = mMobileView.getText().toString();

        // cancel and focusView record the first failing field so focus moves there instead of
        // sending a request.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid mobile.
        if (mobile.length() != 10) {
            mMobileView.setError(getString(R.string.error_invalid_mobile));
            focusView = mMobileView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mMobileView.getWindowToken(), 0);

            // Cancels any loader still showing, for example after a quick double tap, so loaders
            // never stack.
            if (pd != null) {
                pd.cancel();
                pd = null;
            }
            pd = ECILoader.show(this);
            ArrayList<BasicNameValuePair> urlParameters = new ArrayList<>();
            urlParameters.add(new BasicNameValuePair("mobile_number", mobile));
            urlParameters.add(new BasicNameValuePair("device_id", Utility.randomID(this)));
            urlParameters.add(new BasicNameValuePair("fcm_id", Utility.randomID(this)));
            // Passes this activity as the callback, so the server's answer returns through
            // handleMessage.
            Utility.loginUser(getApplicationContext(), urlParameters, this);
            ((ECIApp) getApplication()).logFirebaseData("mobile", mobile, "login_initiate");
        }
    }

    private void verifyLogin() {
        // Reset errors.
        user_otp.setError(null);
        user_pin.setError(null);

        // Store values at the time of the login attempt.
        String mOtp = user_otp.getText().toString();
        String mPin = user_pin.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid OTP and, if shown, a PIN.
        if (mOtp.length() != 4) {
            user_otp.setError(getString(R.string.text_otp_not_4_digit));
            focusView = user_otp;
            cancel = true;
        } else if (user_pin.isShown() && TextUtils.isEmpty(mPin)) {
            user_pin.setError(getString(R.string.text_4_digit_pin));
            focusView = user_pin;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(user_otp.getWindowToken(), 0);

            if (pd != null) {
                pd.cancel();
                pd = null;
            }
            pd = ECILoader.show(this);
            ArrayList<BasicNameValuePair> urlParameters = new ArrayList<>();
            // The mobile number is read again from the field at verification time, not taken from
            // the earlier OTP request.
            urlParameters.add(new BasicNameValuePair("mobile_number", mMobileView.getText().toString()));
            urlParameters.add(new BasicNameValuePair("OTP", mOtp));
            // The pin parameter is sent only when the PIN field is visible, so ordinary users send
            // mobile_number and OTP alone.
            if (user_pin.isShown()) {
                urlParameters.add(new BasicNameValuePair("pin", mPin));
            }
            Utility.verifyUserLogin(getApplicationContext(), urlParameters, this);
            ((ECIApp) getApplication()).logFirebaseData("otp", "submitted", "login_otp");
        }
    }

    private void loginResponse(Object message) {
        // A null or unexpected result shows a generic error and leaves the current page unchanged.
        if (message == null || !(message instanceof ECIResponse)) {
            Toast.makeText(this, "Some error occurred!", Toast.LENGTH_LONG).show();
            ((ECIApp) getApplication()).logFirebaseData("status", "failed", "login_response");
            return;
        }
        if (((ECIResponse) message).getSuccess()) {
            // The user type is trimmed and lower-cased before comparison, so " Inspector " also
            // matches.
            if (!TextUtils.isEmpty(((ECIResponse) message).getUsertype()) &&
                    "inspector".equals(((ECIResponse) message).getUsertype().trim().toLowerCase())) {
                // Shows the PIN field and clears any earlier entry; for all other user types the
                // field is removed from layout.
                findViewById(R.id.user_pin).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.user_pin)).setText("");
                ((ECIApp) getApplication()).logFirebaseData("inspector", "true", "login_response");
            } else {
                findViewById(R.id.user_pin).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.user_mobile_verify)).setText(mMobileView.getText());
            flipper_login.setDisplayedChild(2);
            ((ECIApp) getApplication()).logFirebaseData("status", "success", "login_response");
        } else {
            try {
                // Shows the server's error text; if reading it throws, the generic message is
                // shown instead.
                Toast.makeText(this, ((ECIResponse) message).getError(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this, "Some error occurred!", Toast.LENGTH_LONG).show();
            }
            ((ECIApp) getApplication()).logFirebaseData("status", "invalid user", "login_response");
        }
    }

    private void verifyResponse(Object message) {
        if (message == null || !(message instanceof MemberResponse)) {
            ((TextView) findViewById(R.id.user_otp)).setText("");
            Toast.makeText(this, "Some error occurred!", Toast.LENGTH_LONG).show();
            ((ECIApp) getApplication()).logFirebaseData("status", "failed", "otp_response");
            return;
        }
        if (((MemberResponse) message).getSuccess()) {
            // Copies the token onto the member before storing it in the application. If this
            // throws, for example because user_details is missing, the exception is swallowed and
            // the flow still continues.
            try {
                ((MemberResponse) message).getUser_details().setToken(((MemberResponse) message).getToken());
                ((ECIApp) getApplication()).setLoggedInMember(((MemberResponse) message).getUser_details());
            } catch (Exception e) {
            }
            ((ECIApp) getApplication()).logFirebaseData("status", "success", "otp_response");
            // Persists the member under PREFS_LOGIN_RESPONSE; the TypeToken supplies the Member
            // type for Gson.
            Util.getInstance(getApplicationContext()).putGsonObject(Constants.PREFS_LOGIN_RESPONSE, ((MemberResponse) message).getUser_details(), new TypeToken<Member>() {
            });
            Intent intent = new Intent(this, MenuActivity.class);
            startActivity(intent);
            // finish removes the login screen, so back from the menu does not return here.
            finish();
        } else {
            ((TextView) findViewById(R.id.user_otp)).setText("");
            try {
                // Any exception while building this toast falls back to the generic message.
                Toast.makeText(this, ((ECIResponse) message).getError(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this, "Some error occurred!", Toast.LENGTH_LONG).show();
            }
            ((ECIApp) getApplication()).logFirebaseData("status", "invalid otp", "otp_response");
        }
    }

    @Override
    public boolean handleMessage(final Message message) {
        // The loader is dismissed for every message, including ones whose arg1 matches neither
        // branch.
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        // 111: login (OTP request) result, 120: OTP verification result
        if (Constants.kInvisionLogin == message.arg1) {
            // runOnUiThread runs the action at once on the main thread and posts it otherwise, so
            // the response handlers always touch views on the main thread.
            runOnUiThread(() -> loginResponse(message.obj));
        } else if (Constants.kVerifyLogin == message.arg1) {
            runOnUiThread(() -> verifyResponse(message.obj));
        }
        // Returning true marks every message as handled, whatever its arg1.
        return true;
    }
}
