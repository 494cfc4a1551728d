/*
 * Exercises the menu activity's dashboard and reports screens for a logged-in member, with data
 * from the test server. Each test logs in, builds the menu activity, picks a drawer item, then
 * waits in real time until the fetched rows reach the expected count. Daily figures are worked out
 * from which seeded incidents the server reports as updated today, because the date is not fixed;
 * overall figures are constant. One test feeds a crafted incident list straight into the reports
 * fragment's message handler to pin down each counter.
 */
package in.nic.eci.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.nic.eci.cs.AppTestBase;
import in.nic.eci.cs.R;
import in.nic.eci.cs.models.IncidentResponse;
import in.nic.eci.cs.utils.Constants;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTestBase {

    private MenuActivity menu;

    private void open(int navId) {
        loggedIn();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        select(menu, navId);
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return list(menu);
    }

    /**
     * Polls because rows arrive from a worker thread; list() lays the list out tall each time, so
     * every row has a bound view holder.
     */
    private void shows(int count) {
        waitFor(() -> list().getAdapter().getItemCount() == count);
    }

    private String status(int position) {
        View row = list().findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.button_issue_status)).getText().toString();
    }

    private void tap(int id) {
        menu.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int shown() {
        return ((ViewFlipper) menu.findViewById(R.id.flipper_dashboard)).getDisplayedChild();
    }

    /**
     * An incident counts as today's when the server's updated_at begins with today's date in the
     * yyyy-MM-dd form that LocalDate.toString() gives.
     */
    private boolean today(long id) {
        return server.incident(id).get("updated_at").getAsString().startsWith(LocalDate.now().toString());
    }

    private void loaded() {
        // The overall text reads six incidents only once the fetch has been handled, so it signals
        // that loading is done.
        waitFor(() -> text(R.id.text_dashboard_overall).startsWith("Overall Progress\n6 "));
    }

    private int countToday(long... ids) {
        int count = 0;
        for (long id : ids) {
            count += today(id) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void dashboardOpensOnTodayAndLinesSwitchCountsAndList() {
        open(R.id.navigation_incidents);
        // All seven ids are listed, but 1005 is left out of the daily total, and only 1002 and
        // 1003 count as pending. With all seven updated today, sum is 6 and pending is 2, giving 2
        // * 100 / 6 = 33% by integer division; the zero branch covers a day with no updates.
        int rows = countToday(1002, 1003, 1004, 1005, 1006, 1007, 1008);
        int sum = rows - countToday(1005);
        int pending = countToday(1002, 1003);
        loaded();
        assertEquals("Daily Progress\n" + sum + " incidents today, " + (sum == 0 ? 0 : pending * 100 / sum) + "% pending",
                text(R.id.text_dashboard));
        assertEquals("Received (" + countToday(1002) + ")", text(R.id.text_dashboard_received));
        assertEquals("Accepted (" + countToday(1003) + ")", text(R.id.text_dashboard_accepted));
        assertEquals("Responded (" + countToday(1004) + ")", text(R.id.text_dashboard_responded));
        assertEquals("Dropped (0)", text(R.id.text_dashboard_dropped));
        assertEquals("Escalated (" + countToday(1008) + ")", text(R.id.text_dashboard_escalated));
        shows(rows);

        tap(R.id.text_dashboard_overall);
        // 33% is 2 of 6 by integer division, matching the one received and one accepted incident,
        // and the bar shows the remaining 67.
        assertEquals("Overall Progress\n6 incidents in all, 33% pending", text(R.id.text_dashboard_overall));
        assertEquals(67, ((ProgressBar) menu.findViewById(R.id.dashboard_progress_bar_overall)).getProgress());
        assertEquals("Received (1)", text(R.id.text_dashboard_received));
        assertEquals("Accepted (1)", text(R.id.text_dashboard_accepted));
        assertEquals("Dropped (1)", text(R.id.text_dashboard_dropped));
        assertEquals("Disposed (1)", text(R.id.text_dashboard_disposed));
        assertEquals("Raids (2)", text(R.id.text_dashboard_raided));
        shows(7);

        // The escalated tile flips to the flipper's second page with a one-row list, and the back
        // button returns to the first page with all seven rows.
        tap(R.id.lin_dash_escalated);
        assertEquals(1, shown());
        shows(1);
        assertEquals("Escalated", status(0));
        tap(R.id.btn_dashboard_back);
        assertEquals(0, shown());
        shows(7);

        // Tapping the daily text switches the counts and the list back to today's figures.
        tap(R.id.text_dashboard);
        assertEquals("Dropped (0)", text(R.id.text_dashboard_dropped));
        shows(rows);
    }

    @Test
    public void tilesFilterByComplainantForFstAndByStatusOtherwise() {
        open(R.id.navigation_incidents);
        loaded();
        tap(R.id.text_dashboard_overall);
        shows(7);
        // The raid tile's two rows carry different statuses, so it is not a single-status filter
        // like the dropped tile.
        tap(R.id.lin_dash_raid);
        shows(2);
        assertEquals("Replied", status(0));
        assertEquals("Disposed", status(1));
        tap(R.id.lin_dash_dropped);
        shows(1);
        assertEquals("Dropped", status(0));
        tap(R.id.lin_dash_received);
        // Waits on the first row's status rather than on the count, because the count was already
        // 1 before this tap and would pass before the new filter lands.
        waitFor(() -> status(0).equals("Assigned"));
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void reportsCountTodayAndTapOnUpdatedCaseSaysSo() {
        open(R.id.navigation_reports);
        shows(8);
        // Only 1002 to 1004 can be new today, and each of the three pending cases is either new or
        // brought forward, so the two figures add up to 3.
        int newToday = (today(1002) ? 1 : 0) + (today(1003) ? 1 : 0) + (today(1004) ? 1 : 0);
        assertEquals("New today: " + newToday, text(R.id.text_reports_new));
        assertEquals("Brought forward: " + (3 - newToday), text(R.id.text_reports_brought));
        assertEquals("Total pending: 3", text(R.id.text_reports_total));
        assertEquals("3", text(R.id.text_reports_pending));
        assertEquals("Acted on today: " + (today(1008) ? 1 : 0), text(R.id.text_reports_acted));
        assertEquals("Suo motu today: 0", text(R.id.text_reports_suo));

        assertEquals("Dropped", status(5));
        // Row 5 is a dropped case, and tapping it only shows a toast and starts no activity.
        list().findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals("The selected case is already updated.", ShadowToast.getTextOfLatestToast());
        assertNull(started(menu));
    }

    @Test
    public void reportsCountPendingByDayAndActedBySquad() {
        open(R.id.navigation_reports);
        shows(8);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String earlier = "2019-03-05 14:30:00";
        // The replace gives every record an empty media_url. Accepted from now is new today, while
        // Assigned and Replied from earlier are brought forward, for 3 pending. Escalated from now
        // is acted on, and Disposed from now with a complaint_by counts as suo motu, for 2 acted
        // in all.
        String json = ("[{status:'Accepted',updated_at:'" + now + "'},{status:'Assigned',updated_at:'" + earlier
                + "'},{status:'Replied',updated_at:'" + earlier + "'},{status:'Disposed',updated_at:'" + now
                + "',complaint_by:'FST-1'},{status:'Escalated',updated_at:'" + now + "'},{status:'Dropped',updated_at:'"
                + earlier + "'},{status:'New',updated_at:'" + now + "'}]").replace("{", "{media_url:'',");
        Message msg = Message.obtain();
        // The message has the shape of the fragment's own fetch reply, so the handler updates the
        // counters without the server.
        msg.arg1 = Constants.kInvisionGetForumTopics;
        msg.obj = new Gson().fromJson(json, new TypeToken<ArrayList<IncidentResponse>>() {
        }.getType());
        ((ReportsFragment) menu.getSupportFragmentManager().findFragmentByTag("REPORTS_FRAG")).handleMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New today: 1", text(R.id.text_reports_new));
        assertEquals("Brought forward: 2", text(R.id.text_reports_brought));
        assertEquals("Total pending: 3", text(R.id.text_reports_total));
        assertEquals("Acted on today: 1", text(R.id.text_reports_acted));
        assertEquals("Suo motu today: 1", text(R.id.text_reports_suo));
        assertEquals("Total acted on today: 2", text(R.id.text_reports_total_acted));
    }

    @Test
    public void tappingIncidentPictureOpensViewerThatClosesOnTap() throws Exception {
        open(R.id.navigation_incidents);
        loaded();
        tap(R.id.text_dashboard_overall);
        shows(7);
        tap(R.id.btn_dashboard_go);
        // After btn_dashboard_go, row 3 is expected to carry incident 1005's picture, whose URL is
        // built on the server's base URL.
        list().findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_issue_static_map).performClick();
        Intent intent = started(menu);
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/media/1005.png", intent.getStringExtra("URL"));
        GalleryActivity gallery = launch(intent);
        SimpleDraweeView drawee = gallery.findViewById(R.id.drawee_case_media);
        // The controller's description holding the URI shows the viewer loads that same image, and
        // a tap on it closes the viewer.
        assertTrue(drawee.getController().toString().contains("uri=" + intent.getStringExtra("URL")));
        drawee.performClick();
        assertTrue(gallery.isFinishing());
    }
}
