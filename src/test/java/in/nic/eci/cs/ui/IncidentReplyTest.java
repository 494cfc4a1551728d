/*
 * Drives the incident reply flow against the test server: opening an assigned incident's details,
 * starting the reply screen, refusing incomplete replies, attaching a PDF or a recorded video, and
 * filing a suo motu incident once a location fix exists. Helpers open screens, pick spinner
 * entries and submit the form, and most of them idle the main looper so posted work runs before
 * the next assertion. Results are checked on screen and in the server's stored incident JSON, and
 * uploaded files are fetched back to compare their bytes.
 */
package in.nic.eci.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import in.nic.eci.cs.AppTestBase;
import in.nic.eci.cs.R;
import in.nic.eci.cs.models.IncidentResponse;
import in.nic.eci.cs.utils.HTTPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class IncidentReplyTest extends AppTestBase {

    /**
     * Long enough to pass the form's 25-character minimum, unlike "Too short." (10 characters),
     * which the tests use to trigger the length error.
     */
    private static final String REMARKS = "Liquor seized and handed over to the excise team.";

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The details of 1002, an assigned incident, as a tap on it in the list opens them. */
    private PostsActivity openAssigned() throws Exception {
        // Gson fills the IncidentResponse from the server's own record for 1002, the object the
        // detail screen reads from its ISSUE extra.
        IncidentResponse assigned = new Gson().fromJson(server.incident(1002), IncidentResponse.class);
        PostsActivity posts = launch(new Intent(app, PostsActivity.class).putExtra("ISSUE", assigned));
        // The id label is filled after setup, so the wait lasts until it carries the ID text
        // before any detail is read.
        waitFor(() -> text(posts, R.id.text_item_issue_id).contains("ID"));
        return posts;
    }

    /**
     * Clicks the new-reply button and returns the request PostsActivity started for a result, or
     * null if it started none.
     */
    private static ShadowActivity.IntentForResult reply(PostsActivity posts) {
        posts.findViewById(R.id.button_for_new_reply).performClick();
        return shadowOf(posts).getNextStartedActivityForResult();
    }

    private static void choose(Activity raid, int spinner, int position) {
        ((Spinner) raid.findViewById(spinner)).setSelection(position);
        // Idling the main looper lets queued selection callbacks run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(Activity raid, String remarks) {
        ((TextInputLayout) raid.findViewById(R.id.input_citizen_remarks)).getEditText().setText(remarks);
        // Idling here lets the click's posted work, such as toasts and field errors, show before
        // the next assertion.
        raid.findViewById(R.id.button_submit_new_post).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens suo motu from the navigation drawer and confirms the dialog it shows through its
     * positive button.
     */
    private static void chooseSuoMotu(MenuActivity menu) {
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navigation_suo, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingAnAssignedIncidentShowsItsDetailsMarkersAndReply() throws Exception {
        loggedIn();
        MenuActivity menu = launch(new Intent(app, MenuActivity.class));
        RecyclerView list = menu.findViewById(R.id.list);
        // Rows load asynchronously; the wait lasts until at least two exist so the second row,
        // incident 1002, can be tapped.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        // The tap only records an intent; launch turns it into a running PostsActivity.
        PostsActivity posts = launch(started(menu));
        waitFor(() -> text(posts, R.id.text_item_issue_id).contains("ID"));

        assertEquals("CVIGIL ID : 1002", text(posts, R.id.text_item_issue_id));
        assertEquals("Liquor distribution", text(posts, R.id.text_item_issue_category));
        assertEquals("Jahangirabad, Bhopal", text(posts, R.id.text_item_issue_location));
        assertEquals("Liquor bottles unloaded from a van at night.", text(posts, R.id.text_item_issue_desc));
        assertEquals("Assigned", text(posts, R.id.text_item_issue_status));
        // Marker placement is checked through log entries under the GoogleMap tag; the first must
        // be this incident's category at its coordinates.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GoogleMap");
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("addMarker 'Liquor distribution' lat/lng: (23.2656,77.402)"));

        ShadowActivity.IntentForResult reply = reply(posts);
        // The reply opens RaidActivity for a result, with the incident id as a string extra.
        assertEquals(PostsActivity.REQ_REPORT, reply.requestCode);
        assertEquals(RaidActivity.class.getName(), reply.intent.getComponent().getClassName());
        assertEquals("1002", reply.intent.getStringExtra("ID"));
    }

    @Test
    public void replyIsRefusedUntilCompleteThenFilesThePdfAndClosesBothScreens() throws Exception {
        loggedIn();
        PostsActivity posts = openAssigned();
        ShadowActivity.IntentForResult reply = reply(posts);
        RaidActivity raid = launch(reply.intent);

        // Submits are refused in turn: no action chosen, then action 1 without a drop reason, then
        // remarks under 25 characters. The server record must still read Assigned after all three.
        submit(raid, REMARKS);
        assertEquals("Select an action!", ShadowToast.getTextOfLatestToast());
        choose(raid, R.id.spinner_raid_action_type, 1);
        submit(raid, REMARKS);
        assertEquals("Select a reason to drop the incident!", ShadowToast.getTextOfLatestToast());
        // Drop reason position 3 is what the server later stores as "Not a violation".
        choose(raid, R.id.spinner_raid_action_drop_reason, 3);
        submit(raid, "Too short.");
        assertEquals("Type at least 25 characters", ((TextInputLayout) raid.findViewById(R.id.input_citizen_remarks)).getError());
        assertEquals("Assigned", server.incident(1002).get("status").getAsString());

        // The attach button starts a picker for a result with request code 301; the test writes a
        // minimal PDF into app files and returns its file URI as the picked data.
        raid.findViewById(R.id.button_submit_attach).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(raid).getNextStartedActivityForResult();
        assertEquals(301, picker.requestCode);
        File pdf = new File(app.getFilesDir(), "seizure.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
        shadowOf(raid).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // With attachment, action, reason and long remarks set, the submit goes through and the
        // reply screen finishes once filing completes.
        submit(raid, REMARKS);
        waitFor(raid::isFinishing);

        // Action 1 with drop reason 3 files the incident as Dropped, stores the remarks as the
        // reply and uploads the PDF under a name built from the incident id.
        assertEquals(Activity.RESULT_OK, shadowOf(raid).getResultCode());
        JsonObject incident = server.incident(1002);
        assertEquals("Dropped", incident.get("status").getAsString());
        assertEquals("Not a violation", incident.get("drop_reason").getAsString());
        assertEquals(REMARKS, incident.get("complaint_ro_reply").getAsString());
        String upload = incident.get("complaint_ro_upload_file").getAsString();
        assertTrue(upload, upload.endsWith("/1002_roreply.pdf"));
        // Fetching the stored upload URL returns the exact bytes written above, so the file itself
        // reached the server.
        assertEquals("%PDF-1.4\n%%EOF\n", HTTPUtil.postUrl(upload, null, null));
        // PostsActivity stays open until it receives RESULT_OK for the reply request, then
        // finishes too.
        assertFalse(posts.isFinishing());
        shadowOf(posts).receiveResult(reply.intent, Activity.RESULT_OK, null);
        assertTrue(posts.isFinishing());
    }

    @Test
    public void aCapturedVideoIsCompressedBeforeTheFormIsCheckedThenFiledAsTheReport() throws Exception {
        loggedIn();
        PostsActivity posts = openAssigned();
        RaidActivity raid = launch(reply(posts).intent);
        // Registers a camera activity so the video-capture intent resolves; granting camera
        // permission for request code 303 then starts capture for a result.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Record";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        raid.onRequestPermissionsResult(303, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(raid).getNextStartedActivityForResult();
        // The capture target file exists in the app's external Pictures directory before capture
        // returns; the test writes bytes into the first file there as the recorded video.
        File video = raid.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("recorded video".getBytes());
        }
        shadowOf(raid).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // The short remarks error is read only after the report overlay is hidden, as the video is
        // compressed before the form is validated.
        choose(raid, R.id.spinner_raid_action_type, 2);
        submit(raid, "Too short.");
        waitFor(() -> raid.findViewById(R.id.frame_report_overlay).getVisibility() == View.GONE);
        assertEquals("Type at least 25 characters", ((TextInputLayout) raid.findViewById(R.id.input_citizen_remarks)).getError());
        submit(raid, REMARKS);
        waitFor(raid::isFinishing);
        // The report's upload must serve back the bytes written into the capture file.
        String upload = server.incident(1002).get("complaint_ro_upload_file").getAsString();
        assertEquals("recorded video", HTTPUtil.postUrl(upload, null, null));
    }

    @Test
    public void suoMotuNeedsALocationFixThenFilesANewIncident() throws Exception {
        loggedIn();
        // The controller is kept so the menu can later be paused and resumed to take up the
        // location fix.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        chooseSuoMotu(menu);
        // Without a fix, choosing suo motu only toasts and starts no screen.
        assertEquals("Location not available. Please wait for few seconds and retry!", ShadowToast.getTextOfLatestToast());
        assertNull(started(menu));

        // Grants fine location, enables GPS and feeds a fix at 23.25, 77.41; after the pause and
        // resume cycle the menu's static current location is set.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.25);
        fix.setLongitude(77.41);
        shadowOf(locations).simulateLocation(fix);
        controller.pause().resume();
        waitFor(() -> MenuActivity.mCurrentLocation != null);
        chooseSuoMotu(menu);
        Intent next = started(menu);
        // The suo motu path marks its intent FROM_RAID, and the reply screen then shows the
        // incident-type spinner.
        assertTrue(next.getBooleanExtra("FROM_RAID", false));
        RaidActivity raid = launch(next);
        assertEquals(View.VISIBLE, raid.findViewById(R.id.spinner_raid_incident_type).getVisibility());

        // Action 2 files a new incident, which the server stores as 1013: category Suo Motu, team
        // FST-01, status Disposed, with the remarks as its description.
        choose(raid, R.id.spinner_raid_action_type, 2);
        submit(raid, REMARKS);
        waitFor(raid::isFinishing);
        JsonObject filed = server.incident(1013);
        assertEquals("Suo Motu", filed.get("category").getAsString());
        assertEquals("FST-01", filed.get("team").getAsString());
        assertEquals("Disposed", filed.get("status").getAsString());
        assertEquals(REMARKS, filed.get("description").getAsString());
    }
}
