/*
 * Splash screen that, unless the device is detected as rooted, waits four seconds, sets up
 * Firebase Remote Config, fetches it and checks the "decider_version" value before routing the
 * user onward. The stored login Member is loaded in onCreate, well before the delayed fetch, so
 * the shared TimerTask can use it to pick the disclaimer, help, login or menu screen. Both
 * checkCurrentVersion and handleMessage start that task through the shared Timer with a 500 ms
 * delay. onPause cancels the Timer, which drops any task still pending while the screen is paused.
 */
package in.nic.eci.cs.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.reflect.TypeToken;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.ECIResponse;
import in.nic.eci.cs.models.Member;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.ECIApp;
import in.nic.eci.cs.utils.Util;
import in.nic.eci.cs.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;

public class EntryActivity extends AppCompatActivity implements Handler.Callback {

    /**
     * Delay in milliseconds (4000 ms, four seconds) between onCreate and the Firebase setup and
     * fetch.
     */
    private static int SPLASH_TIME_OUT = 4000;
    /**
     * Assigned only in initializeFirebase, so getAppInfo and checkCurrentVersion must run after
     * it; the single delayed callback in onCreate keeps that order.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private ProgressBar progress_entry;
    /**
     * Login data restored from preferences in onCreate; it stays null when nothing is stored or
     * reading throws, which sends the routing task to LoginActivity.
     */
    private Member member;

    /**
     * Not final because the catches in handleMessage and checkCurrentVersion replace it with a new
     * Timer.
     */
    private Timer timer = new Timer();
    /**
     * Routing runs on the Timer's background thread: without the disclaimer agreed it opens
     * DisclaimerActivity; agreed but not initialised opens HelpActivity; a null member or empty
     * team mobile opens LoginActivity; otherwise MenuActivity opens.
     */
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Intent intent;
            if (Util.getInstance(getApplicationContext()).disclaimerAgreed()) {
                if (Util.getInstance(getApplicationContext()).appInit()) {
                    if (member == null || TextUtils.isEmpty(member.getFs_team_mobile())) {
                        intent = new Intent(EntryActivity.this, LoginActivity.class);
                    } else {
                        intent = new Intent(EntryActivity.this, MenuActivity.class);
                        // Any extras that launched the splash are forwarded, but only to
                        // MenuActivity.
                        if (getIntent() != null && getIntent().getExtras() != null) {
                            intent.putExtras(getIntent().getExtras());
                        }
                    }
                } else {
                    intent = new Intent(EntryActivity.this, HelpActivity.class);
                }
            } else {
                intent = new Intent(EntryActivity.this, DisclaimerActivity.class);
            }
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not come here.
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        progress_entry = findViewById(R.id.progress_entry);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        // On a rooted device the snackbar stays up and nothing is scheduled, so the app stays on
        // this screen.
        if (Utility.isRooted()) {
            Snackbar.make(findViewById(R.id.dummy_entry), R.string.string_rooted, Snackbar.LENGTH_INDEFINITE).show();
        } else {
            Handler handler = new Handler();
            // Firebase setup and the fetch share one delayed callback, which keeps
            // initializeFirebase ahead of getAppInfo.
            handler.postDelayed(() -> {
                initializeFirebase();
                getAppInfo();
            }, SPLASH_TIME_OUT);
        }

        // The member is read and written back under the same preferences key, then shared through
        // the application object; the member load finishes in onCreate, long before the 4000 ms
        // callback can schedule the routing task.
        try {
            member = (Member) Util.getInstance(getApplicationContext()).
                    pickGsonObject(Constants.PREFS_LOGIN_RESPONSE, new TypeToken<Member>() {
                    });
            Util.getInstance(getApplicationContext()).
                    putGsonObject(Constants.PREFS_LOGIN_RESPONSE, member, new TypeToken<Member>() {
                    });
            ((ECIApp) getApplication()).setLoggedInMember(member);
        } catch (Exception e) {
        }
        // Raw window flag bits for the splash screen
        getWindow().addFlags(4871);
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // After cancel, this Timer rejects new schedules with IllegalStateException. The catches
            // in handleMessage and checkCurrentVersion create a new Timer for that case.
            timer.cancel();
            timer.purge();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The incoming message is ignored; a successful version response is assumed
        msg = new Message();
        msg.arg1 = Constants.kVersion;
        ECIResponse response = new ECIResponse();
        response.setSuccess(true);
        msg.obj = response;
        final Message finalMsg = msg;
        // The progress bar and dialogs are view work, so everything below is posted to the main
        // thread.
        runOnUiThread(() -> {
            progress_entry.setVisibility(View.GONE);
            if (finalMsg.arg1 == Constants.kVersion && finalMsg.obj instanceof ECIResponse) {
                if (((ECIResponse) finalMsg.obj).getSuccess()) {
                    try {
                        // A successful response runs the routing task after 500 ms.
                        timer.schedule(task, 500);
                    } catch (Exception e) {
                        timer = new Timer();
                        timer.schedule(task, 500);
                    }
                } else {
                    // Default download address, replaced by the response data when parsing it
                    // succeeds.
                    Uri uri = Uri.parse("https://portal.example/cvi.apk");
                    try {
                        uri = Uri.parse(((ECIResponse) finalMsg.obj).getData());
                        uri = Uri.parse(((ECIResponse) finalMsg.obj).getData());
                    } catch (Exception e) {
                    }
                    final Uri finalUri = uri;
                    AlertDialog alertDialog = new AlertDialog.Builder(this).
                            setMessage(R.string.text_new_version_success).
                            setCancelable(false).create();
                    // Cancel closes the dialog and finishes the splash; setCancelable(false)
                    // blocks leaving the dialog by Back or an outside touch.
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.text_cancel), (dialog, which) -> {
                        dialog.cancel();
                        finish();
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.text_download), (dialog, which) -> {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, finalUri));
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(this, R.string.error_no_browser, Toast.LENGTH_SHORT).show();
                        }
                    });
                    alertDialog.show();
                }

            } else {
                // Reached when the message is not a version reply carrying an ECIResponse.
                Toast.makeText(this, R.string.error_version_internet, Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }


    /**
     * Creates the default FirebaseApp from resources only when none exists yet, so a repeat call
     * makes no second app, then sets Remote Config with developer mode off.
     */
    public void initializeFirebase() {
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, FirebaseOptions.fromResource(this));
        }
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);


    }

    private void getAppInfo() {
        // Cache lifetime in seconds: values fetched less than an hour ago are reused instead of
        // fetched again. Since initializeFirebase turns developer mode off, the zero branch below
        // is not taken after it.
        long cacheExpiration = 3600;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, task -> {
                    // activateFetched makes the new values visible to getString; after a failed
                    // fetch the previously active values are read instead.
                    if (task.isSuccessful()) {
                        mFirebaseRemoteConfig.activateFetched();
                    }
                    // The version check runs whether or not the fetch succeeded.
                    checkCurrentVersion();
                });
    }

    private void checkCurrentVersion() {
        String latestVersion = mFirebaseRemoteConfig.getString("decider_version");
        // An empty value only shows a toast and schedules nothing, so the splash stays open.
        if (latestVersion != null && !latestVersion.isEmpty()) {
            int versionCode = Integer.parseInt(latestVersion);
            // Example: a value of "12" parses to 12, above 9, so a non-cancelable dialog with only
            // a download button appears and the task is never scheduled; "9" or lower goes on to
            // routing.
            if (versionCode>9) {
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme).create();
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setMessage("A new version of the app is available. Download the latest version to continue!");
                alertDialog.setTitle("New Version Available");
                alertDialog.setCancelable(false);
                // The button opens the download address in a viewing activity; it does not
                // schedule the routing task.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "PlayStore", (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mirror.example/dec.apk"))));

                alertDialog.show();
            } else {
                // A pause cancels the Timer, which then rejects the schedule; a new Timer takes
                // it, as in handleMessage.
                try {
                    timer.schedule(task, 500);
                } catch (Exception e) {
                    timer = new Timer();
                    timer.schedule(task, 500);
                }
            }
        } else {
            Toast.makeText(this, "Error while checking app version!", Toast.LENGTH_SHORT).show();
        }

    }
}
