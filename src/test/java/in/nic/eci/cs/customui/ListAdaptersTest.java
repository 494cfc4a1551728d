/*
 * Checks the app's list adapters on their own, without an activity. One test runs each adapter's
 * Filter in two halves. It first calls the filtering step directly, then runs the full filter()
 * followed by a main-looper idle, to show that only the published result changes the shown rows.
 * The other test binds rows and reuses them for a second item, checking that click callbacks and
 * texts come from the current item alone. Records come from short inline JSON.
 */
package in.nic.eci.cs.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.nic.eci.cs.AppTestBase;
import in.nic.eci.cs.R;
import in.nic.eci.cs.models.IncidentResponse;
import in.nic.eci.cs.models.NewsDetailResponse;
import in.nic.eci.cs.models.Notification;
import in.nic.eci.cs.models.SupportDetailResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListAdaptersTest extends AppTestBase {

    /**
     * Gson's fromJson on a String parses leniently, so the inline JSON may use unquoted keys and
     * single-quoted values.
     */
    private static <T> List<T> parse(String json, TypeToken<ArrayList<T>> type) {
        return new Gson().fromJson(json, type.getType());
    }

    private static List<IncidentResponse> incidents() {
        return parse("[{incident_id:1,status:'Assigned'},{incident_id:2,status:'Dropped'}]",
                new TypeToken<ArrayList<IncidentResponse>>() {
                });
    }

    /** The filtering that a worker thread runs leaves the shown rows; publishing the result changes them. */
    private static void assertChangesOnlyWhenPublished(RecyclerView.Adapter<?> adapter, Filter filter, String constraint) throws Exception {
        // performFiltering is protected, so reflection calls it on the test thread; the count
        // staying at 2 shows that working out the result leaves the adapter's rows untouched.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        performFiltering.invoke(filter, constraint);
        assertEquals(2, adapter.getItemCount());
        // filter() runs the same step through the Filter's own machinery and posts the result
        // back; idling the main looper lets it publish, leaving the one matching row.
        filter.filter(constraint);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void filtersChangeTheShownRowsOnlyOnTheMainThread() throws Exception {
        // Each adapter gets two records and a constraint that matches exactly one of them, so the
        // expected counts are 2 before publishing and 1 after.
        ForumTopicsAdapter live = new ForumTopicsAdapter(incidents(), null, null);
        assertChangesOnlyWhenPublished(live, live.getFilter(), "new_assigned_accepted");
        IncidentsAdapter dashboard = new IncidentsAdapter(incidents(), null);
        assertChangesOnlyWhenPublished(dashboard, dashboard.getFilter(), "dropped");
        ReportsAdapter reports = new ReportsAdapter(incidents(), null);
        assertChangesOnlyWhenPublished(reports, reports.getFilter(), "assigned");
        NotificationsAdapter notifications = new NotificationsAdapter(parse("[{text:'Polling started'},{text:'Case closed'}]",
                new TypeToken<ArrayList<Notification>>() {
                }), null);
        assertChangesOnlyWhenPublished(notifications, notifications.getFilter(), "poll");
    }

    @Test
    public void aReusedRowKeepsNothingOfItsEarlierItem() {
        // Rows are inflated in the app theme through this wrapper around the application context.
        ContextThemeWrapper screen = new ContextThemeWrapper(app, R.style.AppTheme);
        FrameLayout parent = new FrameLayout(screen);
        List<NewsDetailResponse> records = parse("[{title:'Handbook',description:'d',author:{name:'a'},"
                        + "screenshots:[{url:'http://x/h.png'}],files:[{url:'http://x/h.pdf'}]},"
                        + "{title:'Notice',description:'d',author:{name:'a'},screenshots:[{}],files:[{url:''}]}]",
                new TypeToken<ArrayList<NewsDetailResponse>>() {
                });
        List<String> clicked = new ArrayList<>();

        DownloadsAdapter downloads = new DownloadsAdapter(records, (view, url) -> clicked.add(url));
        DownloadsAdapter.ViewHolder row = downloads.onCreateViewHolder(parent, 0);
        downloads.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.item_downloads_image).performClick();
        assertEquals("[http://x/h.pdf]", clicked.toString());
        // Rebinding the same holder to the record whose file URL is empty must leave the click
        // doing nothing, so the list still holds only the first URL.
        downloads.onBindViewHolder(row, 1);
        row.itemView.findViewById(R.id.item_downloads_image).performClick();
        assertEquals(1, clicked.size());

        OldDownloadsAdapter flip = new OldDownloadsAdapter(screen, records, (view, heading, desc, image) -> clicked.add(heading + " " + image), null);
        View page = flip.getView(0, null, parent);
        // Passing the first page back in as the convertView reuses it. The click must then report
        // the second record's title and an empty image string, not the first record's screenshot
        // URL or null.
        page = flip.getView(1, page, parent);
        page.findViewById(R.id.rel_flip_item).performClick();
        assertEquals("Notice ", clicked.get(1));

        SupportTopicsAdapter topics = new SupportTopicsAdapter(parse("[{id:'7',title:'Login fails',hasNew:true,status:{internalName:'open'},"
                        + "firstMessage:{content:'c',author:{name:'Asha',photoUrl:'',primaryGroup:{name:'FST'}}}}]",
                new TypeToken<ArrayList<SupportDetailResponse>>() {
                }), null);
        SupportTopicsAdapter.ViewHolder topic = topics.onCreateViewHolder(parent, 0);
        topics.onBindViewHolder(topic, 0);
        // The expected status text is the internal name with a star, which this record's hasNew
        // flag adds. The author text puts the primary group's name in brackets.
        assertEquals("open *", ((TextView) topic.itemView.findViewById(R.id.item_topic_post_days)).getText().toString());
        assertEquals("Asha (FST)", ((TextView) topic.itemView.findViewById(R.id.item_topic_author_name)).getText().toString());
        assertTrue(topic.toString().endsWith("'Login fails'"));
    }
}
