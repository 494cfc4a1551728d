/*
 * Runs the signed-in member's main screen: a navigation drawer whose items swap fragments into the
 * content frame or open other activities, web pages or a mail chooser, plus a stream of
 * high-accuracy location fixes. onCreate builds the location callback, request and settings
 * request, then startLocationUpdates checks device settings and permission before the fused client
 * starts feeding fixes into the public static location fields. Logout is a round trip: the
 * sign-out item calls Utility.logout with this activity as the Handler.Callback, and handleMessage
 * calls logout on a successful kLogout reply. Favourites are loaded from preferences in onResume
 * and written back in onStop.
 */
package in.nic.eci.cs.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.ECIResponse;
import in.nic.eci.cs.models.Member;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.ECIApp;
import in.nic.eci.cs.utils.Util;
import in.nic.eci.cs.utils.Utility;

import java.text.DateFormat;
import java.util.Date;

/**
 * Acts as the drawer's item listener, the security provider install listener and the
 * Handler.Callback for Utility requests, so the replies to logout arrive in handleMessage.
 */
public class MenuActivity extends AppCompatActivity implements Handler.Callback, NavigationView.OnNavigationItemSelectedListener, ProviderInstaller.ProviderInstallListener {

    private FragmentManager mFragmentManager;
    private Util util = null;
    private Member member;
    private ECILoader pd = null;
    private Toolbar toolbar = null;
    private FloatingActionButton fab = null;
    private NavigationView navigationView;
    /**
     * Static, so it outlives this activity instance; it is loaded in onResume with null turned
     * into an empty string, saved in onStop and emptied by logout.
     */
    public static String FAVOURITES = "";
    /**
     * Reset to false in onCreate and only read inside showPendingNotif.
     */
    public boolean isNotifShown = false;
    /**
     * Holds the newest fix from the location callback and stays null until the first result
     * arrives; the Suo Motu proceed button depends on that null to refuse opening RaidActivity.
     */
    public static Location mCurrentLocation;
    /**
     * Start at "0.0" and are replaced with the String.valueOf form of each new fix by
     * updateLocationUI.
     */
    public static String mLastLat = "0.0", mLastLong = "0.0";
    // location last updated time
    private String mLastUpdateTime;

    // bunch of location related apis
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Kept in a field so that stopLocationUpdates removes the same callback instance that
     * startLocationUpdates registered with the fused client.
     */
    private LocationCallback mLocationCallback;

    // whether location updates are requested
    private Boolean mRequestingLocationUpdates;

    /* Request code used when resolving the location settings.*/
    private static final int REQUEST_CHECK_SETTINGS = 1;

    /* Desired interval for active location updates.*/
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /* The fastest rate for active location updates. Updates will never be more frequent
     * than this value.*/
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        mFragmentManager = getSupportFragmentManager();
        util = Util.getInstance(getApplicationContext());
        isNotifShown = false;
        // The async install reports back through onProviderInstalled or onProviderInstallFailed,
        // and each records a status string in preferences.
        ProviderInstaller.installIfNeededAsync(this, this);
        //1. Initialize Layout
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match whether the drawer is open.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //2. Nav View
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer menu is inflated in code here, so every findItem lookup below and in
        // setNavItem depends on this call running first.
        navigationView.inflateMenu(R.menu.navigation_drawer);

        //3. Location oriented
        mRequestingLocationUpdates = false;
        mLastUpdateTime = "";

        // initialize the necessary libraries
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);

        // Order matters: buildLocationSettingsRequest wraps mLocationRequest, so
        // createLocationRequest must run before it, and startLocationUpdates at the end of
        // onCreate needs all three objects.
        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();
        fab = findViewById(R.id.fab);
        // showPendingNotif always ends by selecting the main drawer item, which loads
        // ForumsFragment as the first content.
        showPendingNotif();
        //Show Header Info
        try {
            // Any exception here, such as a null member, skips the rest of the header and sign-out
            // title setup, which keep their layout values.
            member = ((ECIApp) getApplication()).member;
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_title)).setText(String.valueOf(member.getFs_team_name()));
            String title = member.getFs_team_mobile();
            if (!TextUtils.isEmpty(member.getFs_user_pin())) {
                // Example: a mobile M with pin P gives "M [" followed by the pin label text and
                // "P]"; an empty or null pin leaves just M.
                title += (" [" + getString(R.string.text_your_pin) + member.getFs_user_pin() + "]");
            }
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_subtitle)).setText(title);
            // The sign-out item shows "Logout" with the member's mobile on a second line in
            // brackets.
            navigationView.getMenu().findItem(R.id.action_sign_out).setTitle("Logout\n[" + member.getFs_team_mobile() + "]");
        } catch (Exception e) {

        }
        //Set Version Info
        try {
            // Reads this app's own version name; if the lookup fails, the version view keeps its
            // layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.text_version)).setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }

        // The flag was set false a few lines above, so this branch always runs on create; because
        // the flag is now true, the onResume that follows also calls startLocationUpdates.
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;
            startLocationUpdates();
        }
    }

    /**
     * Creates a callback for receiving location events.
     */
    private void createLocationCallback() {
        // Each result keeps only the last location of the batch, stamps the current time in the
        // default locale time format and copies the coordinates into mLastLat and mLastLong.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                mCurrentLocation = locationResult.getLastLocation();
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                updateLocationUI();
            }
        };
    }

    /**
     * Sets up the location request with a 10 second interval, a 5 second fastest interval
     * and high accuracy priority.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        // The built request is what checkLocationSettings tests at the start of
        // startLocationUpdates.
        mLocationSettingsRequest = builder.build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu; onOptionsItemSelected opens NotifActivity for the
        // notifications item and leaves every other item to the superclass.
        getMenuInflater().inflate(R.menu.menu_location_sync, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_notifications) {
            startActivity(new Intent(MenuActivity.this, NotifActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // Only shows a toast: updates are not requested here, but the flag is still
                    // true, so the onResume that follows the dialog calls startLocationUpdates
                    // again.
                    case Activity.RESULT_OK:
                        Toast.makeText(this, R.string.text_user_gps_settings_yes, Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(this, R.string.text_user_gps_settings_no, Toast.LENGTH_SHORT).show();
                        // Clearing the flag stops onResume from retrying, so the settings dialog
                        // is not shown again on every resume after the user declines.
                        mRequestingLocationUpdates = false;
                        updateUI();
                        break;
                }
                break;
        }
    }

    /**
     * Requests location updates from the FusedLocationApi once the location settings are
     * satisfied and the fine location permission is granted.
     */
    private void startLocationUpdates() {
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Permission is checked only after the settings check succeeds; when it is
                        // missing, the user just sees a toast, no permission request is made here
                        // and the flag stays true, so each resume checks again.
                        int permissionCheck = ContextCompat.checkSelfPermission(MenuActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            // The listener is registered with the activity and runs on the main
                            // thread, so Looper.myLooper() delivers the location callbacks on the
                            // main looper.
                            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                    mLocationCallback, Looper.myLooper());
                            updateUI();
                        } else {
                            Toast.makeText(MenuActivity.this, R.string.text_location_perm_req, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The cast assumes that every failure of the settings check is an
                        // ApiException that carries a status code.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                                    ResolvableApiException rae = (ResolvableApiException)
                                            e;
                                    // The dialog's result returns to onActivityResult under
                                    // REQUEST_CHECK_SETTINGS.
                                    rae.startResolutionForResult(MenuActivity.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    // Ignore the error.
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Toast.makeText(MenuActivity.this, "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                                // An unfixable setting clears the flag so onResume stops retrying;
                                // any status other than these two leaves the flag unchanged.
                                mRequestingLocationUpdates = false;
                        }

                        // Runs for every failure and only refreshes the stored coordinates from
                        // whatever fix is already held.
                        updateUI();
                    }
                });
    }

    private void updateUI() {
        updateLocationUI();
    }

    /**
     * Stores the latitude and longitude of the current location.
     */
    private void updateLocationUI() {
        // Before the first fix this does nothing, so mLastLat and mLastLong keep "0.0"; afterwards
        // a latitude of 28.5 becomes the string "28.5".
        if (mCurrentLocation != null) {

            if (!mLastLat.equals(String.valueOf(mCurrentLocation.getLatitude()))) {
            }
            mLastLat = String.valueOf(mCurrentLocation.getLatitude());
            mLastLong = String.valueOf(mCurrentLocation.getLongitude());
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    private void stopLocationUpdates() {
        // Returns at once when no updates were requested; otherwise the flag is cleared only when
        // the removal task completes, whether it succeeded or failed.
        if (!mRequestingLocationUpdates) {
            return;
        }
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mRequestingLocationUpdates = false;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the settings and permission check on every resume while the flag is true, so
        // updates resume after a resolved settings dialog or a later permission grant.
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        updateUI();
        try {
            // A missing preference becomes an empty string, so later code can use FAVOURITES
            // without a null check.
            FAVOURITES = util.getString(Constants.PREFS_FAVORITE);
            if (FAVOURITES == null) {
                FAVOURITES = "";
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Subscribes to the topic named by the member's mobile number on every stop. A missing
            // member, as after logout, is ignored.
            FirebaseMessaging.getInstance().subscribeToTopic(member.getFs_team_mobile());
        } catch (Exception e) {
        }
        try {
            // Writes the favourites back on every stop, so changes made while the screen was shown
            // survive; logout has already removed the preference and emptied FAVOURITES before
            // finishing.
            util.setString(Constants.PREFS_FAVORITE, FAVOURITES);
        } catch (Exception e) {
        }
        count = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback so that the fused client stops delivering fixes to a destroyed
        // activity.
        stopLocationUpdates();
    }

    int count = 0;

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: close an open drawer on either side, then let a
        // visible incidents fragment go back, then return to the main item, and only when the main
        // fragment is in place does the activity handle back itself.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else if (mFragmentManager.findFragmentByTag("INCIDENT_FRAG") != null &&
                mFragmentManager.findFragmentByTag("INCIDENT_FRAG").isVisible()) {
            // When goBack returns true the activity switches to the main item; when it returns
            // false nothing more happens here.
            boolean isBack = ((IncidentsFragment) mFragmentManager.findFragmentByTag("INCIDENT_FRAG")).goBack();
            if (isBack) {
                setNavItem(navigationView.getMenu().findItem(R.id.navigation_main));
            }
        } else if (mFragmentManager.findFragmentByTag("MAP_FRAG") == null) {
            setNavItem(navigationView.getMenu().findItem(R.id.navigation_main));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fragment items replace whatever fills content_frame and carry tags that onBackPressed looks
     * up; activity, web and mail items leave the current fragment in place.
     */
    private boolean setNavItem(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.navigation_incidents:
                mFragmentManager.beginTransaction().replace(R.id.content_frame,
                        IncidentsFragment.newInstance(1), "INCIDENT_FRAG").commit();
                break;
            case R.id.navigation_suo:
                new AlertDialog.Builder(this)
                        .setTitle("Suo Motu Report")
                        .setMessage("You are about to enter Suo Motu section.The feature will generate a new cVIGIL with the details you will provide.\nPlease note that this feature is not intended for filing report for any incident. Click on the Live View menu to file report for the cases assigned to you. Do you wish to continue?")
                        .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // throws while no location is known yet
                                    double lat = mCurrentLocation.getLatitude();
                                    Intent intent = new Intent(MenuActivity.this, RaidActivity.class);
                                    intent.putExtra("FROM_RAID", true);
                                    intent.putExtra("ID", "");
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(MenuActivity.this, "Location not available. Please wait for few seconds and retry!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setCancelable(false).show();
                break;
            case R.id.navigation_eci_web:
                launchCustomTabs("http://portal.example/home.html");
                break;
            // The main item and the default case both load ForumsFragment under the MAP_FRAG tag,
            // which onBackPressed uses to tell whether the main screen is showing.
            case R.id.navigation_main:
                mFragmentManager.beginTransaction().replace(R.id.content_frame,
                        ForumsFragment.newInstance(1), "MAP_FRAG").commit();
                break;
            case R.id.navigation_help:
                startActivity(new Intent(MenuActivity.this, HelpActivity.class));
                break;
            case R.id.navigation_blogs:
                mFragmentManager.beginTransaction().replace(R.id.content_frame,
                        BlogsFragment.newInstance(1), "BLOGS_FRAG").commit();
                break;
            case R.id.navigation_reports:
                mFragmentManager.beginTransaction().replace(R.id.content_frame,
                        ReportsFragment.newInstance(1), "REPORTS_FRAG").commit();
                break;
            case R.id.navigation_downloads:
                mFragmentManager.beginTransaction().replace(R.id.content_frame,
                        DownloadsFragmentNew.newInstance(1), "GUIDES_FRAG").commit();
                break;
            case R.id.navigation_disclaimer:
                Intent intentDisclaimer = new Intent(MenuActivity.this, DisclaimerActivity.class);
                intentDisclaimer.putExtra("FROM_MENU", true);
                startActivity(intentDisclaimer);
                break;
            case R.id.navigation_griev:
                launchCustomTabs("https://services.example/default.aspx");
                break;
            case R.id.navigation_faq:
                mFragmentManager.beginTransaction().replace(R.id.content_frame,
                        new FaqFragment(), "FAQ_FRAG").commit();
                break;
            case R.id.navigation_feedback:
                String[] tos = {"support@app.example", ""};
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("plain/text");
                email.putExtra(Intent.EXTRA_EMAIL, tos);
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                // The mail body is filled with whatever Utility.getDebugData returns for this app.
                email.putExtra(Intent.EXTRA_TEXT, Utility.getDebugData(getApplicationContext()));
                startActivity(Intent.createChooser(email, "Feedback Mail..."));
                break;
            case R.id.navigation_survey:
                Intent intentVoter = new Intent(this, WebActivity.class);
                intentVoter.putExtra("LINK", "http://survey.example/index.php/697521?lang=en");
                startActivity(intentVoter);
                break;
            default:
                mFragmentManager.beginTransaction().replace(R.id.content_frame,
                        ForumsFragment.newInstance(1), "MAP_FRAG").commit();
                break;
        }
        // After any item the toolbar title is cleared and the start drawer is closed; returning
        // true marks the item as selected in the drawer.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void showArticles() {
        // Opens the downloads screen exactly as if the user had picked that drawer item.
        setNavItem(navigationView.getMenu().findItem(R.id.navigation_downloads));
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_sign_out) {
            // Any loader already showing is cancelled first, so at most one loader is held in pd.
            if (pd != null) {
                pd.cancel();
                pd = null;
            }
            pd = ECILoader.show(this);
            // The reply arrives in handleMessage under kLogout; the loader stays up until then.
            Utility.logout(this, this);
            return true;
        }
        return setNavItem(item);
    }

    @Override
    public void onProviderInstalled() {
        // Records the passed status under PREFS_PROVIDER_PATCH_STATUS; no other state changes.
        Util.getInstance(getApplicationContext()).setString(Constants.PREFS_PROVIDER_PATCH_STATUS, getString(R.string.text_patch_passed));
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        String patch;
        // Errors the user could resolve are stored as failed and all others as not available; no
        // resolution dialog is shown either way.
        if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
            patch = getString(R.string.text_patch_failed);
        } else {
            patch = getString(R.string.text_safety_na);
        }
        Util.getInstance(getApplicationContext()).setString(Constants.PREFS_PROVIDER_PATCH_STATUS, patch);
    }

    private void launchCustomTabs(String url) {
        // Opens the page in a custom tab with the toolbar tinted in the app's accent colour.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(getResources().getColor(R.color.colorAccent))
                .build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    private void showPendingNotif() {
        if (getIntent().hasExtra("data")) {
            if (!isNotifShown) {
            }
        }
        // Whatever the launch intent holds, this ends by selecting the main drawer item.
        setNavItem(navigationView.getMenu().findItem(R.id.navigation_main));
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every reply dismisses the loader first, whatever its request code or outcome.
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        if (Constants.kUpdateLocation == message.arg1) {
            // runOnUiThread lets a reply that arrives on another thread touch the UI; on the main
            // thread it runs at once.
            runOnUiThread(() -> {
                try {
                    if (message.obj instanceof ECIResponse) {
                        boolean success = ((ECIResponse) message.obj).getSuccess();
                        if (success) {
                            //Do nothing
                        }
                    }
                } catch (Exception e) {

                }
            });
        } else if (Constants.kLogout == message.arg1) {
            runOnUiThread(() -> {
                if (message.obj instanceof ECIResponse) {
                    ECIResponse response = (ECIResponse) message.obj;
                    // Only a successful reply logs out; a failure or another object type leaves
                    // the member signed in with the loader gone.
                    if (response.getSuccess()) {
                        logout();
                        return;
                    }
                }
            });
        }
        return true;
    }

    public void logout() {
        Toast.makeText(this, R.string.text_you_logout, Toast.LENGTH_SHORT).show();
        try {
            util.removePrefs(Constants.PREFS_LOGIN_RESPONSE);
            util.removePrefs(Constants.PREFS_FAVORITE);
            FAVOURITES = "";
        } catch (Exception e) {

        }
        try {
            // Must run before member is set to null below, because the topic name is the member's
            // mobile number.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(member.getFs_team_mobile());
        } catch (Exception e) {

        }
        try {
            ((ECIApp) getApplication()).setLoggedInMember(null);
        } catch (Exception e) {
        }
        // Without a member, the onStop that follows finish does not subscribe to the topic again.
        member = null;
        finish();
    }
}
