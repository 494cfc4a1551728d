/*
 * Tests the home incident list that ForumsFragment shows inside MenuActivity: status counts on the
 * radio buttons, which ids each radio lists, the search and filter sheet, favourites, reload after
 * a server change, and logout when the session check fails. Shared fields hold the current
 * activity controller and the fragment's root view, and openHome replaces both on each call.
 * Helpers read rows by child index and compare their ids as a comma-joined string.
 */
package in.nic.eci.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.nic.eci.cs.AppTestBase;
import in.nic.eci.cs.R;
import in.nic.eci.cs.models.IncidentResponse;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.HTTPUtil;
import in.nic.eci.cs.utils.RetroP;
import in.nic.eci.cs.utils.RetroT;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A 1200dp height keeps every row of a status laid out as a child of the list, which shownIds and
 * favourite read through getChildAt.
 */
@Config(qualifiers = "h1200dp")
public class LiveListTest extends AppTestBase {

    /**
     * Radio order used both by counts() and by the expected arrays in
     * eachStatusRadioListsOnlyItsStatuses, indexed alike.
     */
    private static final int[] RADIOS = {R.id.radio_pending, R.id.radio_replied, R.id.radio_rejected,
            R.id.radio_dropped, R.id.radio_disposed, R.id.radio_escalated};

    private ActivityController<MenuActivity> controller;
    private View home;

    private ForumsFragment openHome() {
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        // The home fragment is found by its MAP_FRAG tag, and its view is kept so later lookups
        // search only that fragment.
        ForumsFragment fragment = (ForumsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("MAP_FRAG");
        home = fragment.getView();
        // every seeded unit has one disposed incident
        waitFor(() -> list().getAdapter() != null && text(R.id.radio_disposed).contains("1"));
        return fragment;
    }

    private RecyclerView list() {
        return home.findViewById(R.id.list);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The ids of the rows shown, as "1001,1002". */
    private String shownIds() {
        // Each row's id label loses its "Case ID: " prefix, and the ids are joined with commas in
        // child order.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list().getChildCount(); i++) {
            String id = ((TextView) list().getChildAt(i).findViewById(R.id.text_item_issue_id)).getText().toString();
            ids.append(i > 0 ? "," : "").append(id.replace("Case ID: ", ""));
        }
        return ids.toString();
    }

    /** Checks the status radio and waits for the list to show the given ids. */
    private void assertRadioShows(int radio, String ids) {
        ((RadioButton) home.findViewById(radio)).performClick();
        // If the wait times out, the equality assert reruns so the failure shows expected and
        // shown ids instead of a bare timeout.
        try {
            waitFor(() -> ids.equals(shownIds()));
        } catch (AssertionError e) {
            assertEquals(ids, shownIds());
        }
    }

    /**
     * Each of the six labels is followed by a space, so expected strings end with a trailing
     * space.
     */
    private String counts() {
        StringBuilder counts = new StringBuilder();
        for (int radio : RADIOS) {
            counts.append(text(radio)).append(' ');
        }
        return counts.toString();
    }

    private CheckBox favourite(int row) {
        return list().getChildAt(row).findViewById(R.id.check_item_issue_fav);
    }

    @Test
    public void homeCountsTheMembersIncidentsAndListsThePending() {
        loggedIn();
        openHome();
        // The seeded member has three pending incidents and one in each other status; pending is
        // what the list shows on open.
        assertEquals("Pending (3) Responded (1) Rejected (1) Dropped (1) Disposed (1) Escalated (1) ", counts());
        assertEquals("1001,1002,1003", shownIds());
        // "NA" is no landmark; a real one shows, "na" inside it or not
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.text_item_issue_landmark).getVisibility());
        TextView landmark = list().getChildAt(2).findViewById(R.id.text_item_issue_landmark);
        assertEquals(View.VISIBLE, landmark.getVisibility());
        assertEquals("Canal road, behind the market", landmark.getText().toString());
    }

    @Test
    public void searchSheetFindsACaseByIdAndAppliesItsBoxes() {
        loggedIn();
        openHome();
        // The countdown of row 1, incident 1002, is held before filtering so its timer can be
        // checked after the row leaves the list.
        TextView countdown = list().getChildAt(1).findViewById(R.id.text_item_issue_timer);
        home.findViewById(R.id.btn_issue_filter).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView search = sheet.findViewById(R.id.edit_search_text);
        TextView count = sheet.findViewById(R.id.text_search_result_count);
        // The count follows each text change: "100" matches all eight seeded ids 1001 to 1008,
        // "1009" none, and only the search button applies a match.
        search.setText("100");
        assertEquals("8 result(s) found! Tap on search.", count.getText().toString());
        search.setText("1009");
        assertEquals("No results found!", count.getText().toString());
        search.setText("1003");
        sheet.findViewById(R.id.img_search_btn).performClick();
        waitFor(() -> "1003".equals(shownIds()));
        // Applying the search closes the sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the countdown of the row of 1002, filtered out, has stopped
        String left = countdown.getText().toString();
        // Three seconds of looper time leave the label unchanged, so its ticking stopped when its
        // row was filtered out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, countdown.getText().toString());

        // 1002 is the only liquor case; 1003 (gifts/coupons) is overdue
        ((CheckBox) sheet.findViewById(R.id.check_filter_cat3)).setChecked(false);
        // Submit applies the category boxes to the pending list, and reset brings back all three
        // rows.
        sheet.findViewById(R.id.btn_filter_submit).performClick();
        waitFor(() -> "1001,1003".equals(shownIds()));
        sheet.findViewById(R.id.btn_filter_reset).performClick();
        waitFor(() -> "1001,1002,1003".equals(shownIds()));
    }

    @Test
    public void reloadAfterAReplyListsTheNewPendingRows() throws Exception {
        String token = loggedIn().getToken();
        openHome();
        // Escalates 1002 directly through the API client with the member's token, outside the UI.
        RetroT.getClient().create(RetroP.class).updateReport(token, RetroT.createPartFromString("1002"), null,
                RetroT.createPartFromString("Escalated"), null, null, null, null).execute();
        // The pause and resume cycle reloads the list, which now counts 1002 under Escalated and
        // lists two pending rows.
        controller.pause().resume();
        waitFor(() -> text(R.id.radio_escalated).equals("Escalated (2)") && "1001,1003".equals(shownIds()));
        assertEquals("Pending (2) Responded (1) Rejected (1) Dropped (1) Disposed (1) Escalated (2) ", counts());
    }

    @Test
    public void favouriteSurvivesTheMenusStop() {
        loggedIn();
        openHome();
        // Marks row 1, incident 1002, as a favourite; the menu is then destroyed and the in-memory
        // FAVOURITES emptied, so a checked box after reopening must come from stored preferences.
        favourite(1).performClick();
        controller.pause().stop().destroy();
        MenuActivity.FAVOURITES = "";
        openHome();
        assertEquals("1001,1002,1003", shownIds());
        assertFalse(favourite(0).isChecked());
        assertTrue(favourite(1).isChecked());
    }

    @Test
    public void failedPingLogsOut() {
        String token = loggedIn().getToken();
        // Logging the token out on the server first makes the menu's session check fail when it
        // starts.
        HTTPUtil.postUrl(HTTPUtil.serverUrl(Constants.URL_LOGOUT), new ArrayList<>(), token);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        waitFor(menu::isFinishing);
        assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());
        // Logout clears both the in-memory member and the stored login response.
        assertNull(app.member);
        assertNull(util().getString("prefs.login.response"));
    }

    @Test
    public void eachStatusRadioListsOnlyItsStatuses() {
        loggedIn();
        openHome();
        String[] expected = {"1001,1002,1003", "1004", "1005", "1006", "1007", "1008"};
        // Radios are visited last to first so pending, already checked on open, is clicked after
        // another radio and its click changes the selection.
        for (int i = RADIOS.length - 1; i >= 0; i--) {
            assertRadioShows(RADIOS[i], expected[i]);
        }
    }

    @Test
    public void favouriteTokensAddRemoveAndDoNotMatchInsideLongerIds() {
        // Stored favourite 10011 contains 1001 as text; the angle-bracket tokens keep row 1001
        // unchecked, and toggling it appends and then removes only its own token.
        util().setString("prefs.favorite", "<10011>");
        loggedIn();
        openHome();
        assertFalse(favourite(0).isChecked());
        favourite(0).performClick();
        assertEquals("<10011><1001>", MenuActivity.FAVOURITES);
        favourite(0).performClick();
        assertEquals("<10011>", MenuActivity.FAVOURITES);
    }

    @Test
    public void countsTakeTheFirstMatchingStatusAndSkipUnlistedIncidents() {
        loggedIn("9000000003", null);
        ForumsFragment fragment = openHome();
        // Feeds the fragment a forum-topics message directly, with six incidents parsed from JSON,
        // instead of a server reply.
        Message message = Message.obtain();
        message.arg1 = Constants.kInvisionGetForumTopics;
        message.obj = new Gson().fromJson("["
                + "{incident_id:1,status:'REPLIED new',category:'c',gps_location:'g',location_lat:'1'},"
                + "{incident_id:2,status:'assigned',category:'c',gps_location:'g',location_lat:'1'},"
                + "{incident_id:3,status:'Rejected',category:'c',gps_location:'g',location_lat:'1'},"
                + "{incident_id:4,status:'Closed',category:'c',gps_location:'g',location_lat:'1'},"
                + "{incident_id:5,status:'New',category:'c',gps_location:'',location_lat:'1'},"
                + "{incident_id:6,status:'Dropped',category:'',gps_location:'g',location_lat:'1'}]",
                new TypeToken<ArrayList<IncidentResponse>>() {
                }.getType());
        fragment.handleMessage(message);
        // "REPLIED new" counts once, as Responded, "assigned" as Pending, "Rejected" as Rejected
        // and "Closed" as Disposed; incident 5 with no GPS location and incident 6 with no
        // category are skipped, so Dropped stays 0.
        assertEquals("Pending (1) Responded (1) Rejected (1) Dropped (0) Disposed (1) Escalated (0) ", counts());
    }
}
