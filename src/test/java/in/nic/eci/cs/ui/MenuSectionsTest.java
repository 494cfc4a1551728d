/*
 * Tests the navigation sections of MenuActivity after login: article and guide lists opening
 * records full screen, the FAQ list, notifications, logout, late handler replies to sections
 * already left, and links to a browser, a survey page, a feedback mail or other screens. open()
 * logs in, builds the menu and selects a drawer item; the base class's select, list and started
 * helpers drive the drawer, find a screen's list and take the next started intent. Rows are read
 * through adapter positions, and full-screen pages through the content the WebView shadow
 * captured.
 */
package in.nic.eci.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import in.nic.eci.cs.AppTestBase;
import in.nic.eci.cs.R;
import in.nic.eci.cs.utils.Utility;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MenuSectionsTest extends AppTestBase {

    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;

    /**
     * The controller is kept so a test can later drive the menu through stop and destroy.
     */
    private void open(int navId) {
        loggedIn();
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        menu = controller.get();
        select(menu, navId);
    }

    private static View row(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, so reading
        // itemView then throws.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent openRecord(String first, String second) {
        // Waits for exactly two records, checks their titles in order and taps the first row's
        // image, which must start FullScreenActivity.
        waitFor(() -> list(menu).getAdapter().getItemCount() == 2);
        assertEquals(first, text(row(menu, 0), R.id.text_item_article_title));
        assertEquals(second, text(row(menu, 1), R.id.text_item_article_title));
        row(menu, 0).findViewById(R.id.img_article).performClick();
        Intent intent = started(menu);
        assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertFullScreen(Intent intent, String title, String description) throws Exception {
        FullScreenActivity full = launch(intent);
        // The description is shown in the WebView rather than the text view, so its HTML must
        // reach loadDataWithBaseURL as given.
        assertEquals(title, text(full.getWindow().getDecorView(), R.id.text_full_title));
        assertEquals(View.GONE, full.findViewById(R.id.text_full_desc).getVisibility());
        WebView web = full.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(description, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void articlesListVisibleRecordsOfTheirCategoryAndOpenFullScreen() throws Exception {
        open(R.id.navigation_blogs);
        Intent intent = openRecord("Guidelines for flying squads", "Training video for field units");
        // Articles are not downloads; the default of true makes a missing extra fail this check.
        assertFalse(intent.getBooleanExtra("is_downloads", true));
        assertFullScreen(intent, "Guidelines for flying squads", "<p>What a flying squad does on a complaint.</p>");
        // the video record has no picture
        row(menu, 1).findViewById(R.id.img_article).performClick();
        Intent video = started(menu);
        // The video record's intent still carries its title, with an empty image extra.
        assertEquals("Training video for field units", video.getStringExtra("title"));
        assertEquals("", video.getStringExtra("image"));
    }

    @Test
    public void guidesListVisibleRecordsOfTheirCategoryAndOpenFullScreen() throws Exception {
        open(R.id.navigation_downloads);
        // Guides is the only download category button here; the second is hidden.
        assertEquals("Guides", text(menu.getWindow().getDecorView(), R.id.button_down_1));
        assertEquals(View.GONE, menu.findViewById(R.id.button_down_2).getVisibility());
        Intent intent = openRecord("Handbook for flying squads", "Model code of conduct");
        // The download link is the server's base URL joined with the record's media path.
        assertEquals(server.baseUrl() + "/media/handbook.pdf", intent.getStringExtra("downloads_url"));
        assertFullScreen(intent, "Handbook for flying squads", "<p>The full handbook.</p>");
    }

    @Test
    public void faqListsQuestionsAndTogglesAnAnswer() {
        open(R.id.navigation_faq);
        // The FAQ list holds 24 questions; an answer starts collapsed and the icon toggles it.
        assertEquals(24, list(menu).getAdapter().getItemCount());
        View first = row(menu, 0);
        assertEquals("1. Which Android OS version is compatible with cVigil Investigator App?", text(first, R.id.tvMessage));
        View answer = first.findViewById(R.id.ll_ans);
        assertEquals(View.GONE, answer.getVisibility());
        first.findViewById(R.id.iv_faq).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("4.1.X or Jelly Bean and above.", text(first, R.id.tv_ans));
        first.findViewById(R.id.iv_faq).performClick();
        assertEquals(View.GONE, answer.getVisibility());

        // a holder reused for another question shows its answer closed
        first.findViewById(R.id.iv_faq).performClick();
        RecyclerView.ViewHolder holder = list(menu).findViewHolderForAdapterPosition(0);
        // The holder at position 0 is left open and rebound to position 5 directly through the
        // adapter.
        list(menu).getAdapter().bindViewHolder(holder, 5);
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void notificationsListMemberOnesAndClear() throws Exception {
        open(R.id.navigation_main);
        shadowOf(menu).clickMenuItem(R.id.nav_notifications);
        NotifActivity notif = launch(started(menu));
        // The member's two notifications are listed, and their texts are checked in row order.
        waitFor(() -> list(notif).getAdapter().getItemCount() == 2);
        assertEquals("Incident 1002 highlighted URGENT by CEO Madhya Pradesh", text(row(notif, 0), R.id.text_item_notif_content));
        assertEquals("New incident 1002 assigned to your team", text(row(notif, 1), R.id.text_item_notif_content));

        // Clearing empties the list and shows the no-data image; clearing again with nothing left
        // only toasts.
        shadowOf(notif).clickMenuItem(R.id.nav_clear_notifications);
        waitFor(() -> list(notif).getAdapter().getItemCount() == 0);
        assertEquals("Notifications cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, notif.findViewById(R.id.img_no_data).getVisibility());

        shadowOf(notif).clickMenuItem(R.id.nav_clear_notifications);
        assertEquals("No notifications to clear", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsStoredMemberAndFavouritesAndClosesMenu() {
        open(R.id.navigation_main);
        // A non-empty favourites value is set so logout can be seen clearing the stored
        // preference.
        MenuActivity.FAVOURITES = ",1002";
        select(menu, R.id.action_sign_out);
        waitFor(menu::isFinishing);
        // The menu is destroyed before the checks, so anything it saves on stop or destroy is part
        // of the stored state read below.
        controller.pause().stop().destroy();
        assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());
        assertNull(app.member);
        assertNull(util().getString("prefs.login.response"));
        assertTrue(TextUtils.isEmpty(util().getString("prefs.favorite")));
        // The last messaging log entry must no longer mention the member's mobile number.
        List<ShadowLog.LogItem> topics = ShadowLog.getLogsForTag("FirebaseMessaging");
        assertFalse(topics.get(topics.size() - 1).msg.contains(FST_MOBILE));
    }

    @Test
    public void aReplyThatArrivesAfterTheSectionIsLeftIsDropped() {
        open(R.id.navigation_downloads);
        // Holds the guides and dashboard fragments as handler callbacks before their sections are
        // left, plus a downloads fragment that was never attached.
        Handler.Callback guides = (Handler.Callback) menu.getSupportFragmentManager().findFragmentByTag("GUIDES_FRAG");
        select(menu, R.id.navigation_incidents);
        Handler.Callback dashboard = (Handler.Callback) menu.getSupportFragmentManager().findFragmentByTag("INCIDENT_FRAG");
        select(menu, R.id.navigation_main);
        // Replies with codes 107 and 134 are delivered to each detached fragment; the test passes
        // only if no exception escapes.
        for (Handler.Callback left : new Handler.Callback[]{guides, dashboard, new DownloadsFragment()}) {
            for (int code : new int[]{107, 134}) {
                Message reply = Message.obtain();
                reply.arg1 = code;
                left.handleMessage(reply);
            }
        }
    }

    @Test
    public void linksOpenBrowserSurveyMailAndMenuScreens() throws Exception {
        // Web and grievance entries start ACTION_VIEW intents for the browser with fixed URLs.
        open(R.id.navigation_eci_web);
        Intent web = started(menu);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://portal.example/home.html", web.getDataString());
        select(menu, R.id.navigation_griev);
        Intent griev = started(menu);
        assertEquals(Intent.ACTION_VIEW, griev.getAction());
        assertEquals("https://services.example/default.aspx", griev.getDataString());

        // The survey opens in WebActivity, whose WebView loads its URL.
        select(menu, R.id.navigation_survey);
        Intent survey = started(menu);
        assertEquals(WebActivity.class.getName(), survey.getComponent().getClassName());
        WebView page = ((Activity) launch(survey)).findViewById(R.id.webview);
        assertEquals("http://survey.example/index.php/697521?lang=en", shadowOf(page).getLastLoadedUrl());

        select(menu, R.id.navigation_feedback);
        // Feedback wraps a send intent in a chooser; its body is the app's debug data, which
        // includes the stored provider patch value.
        Intent chooser = started(menu);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Utility.getDebugData(app), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(util().getString("prefs.app.provider.patch")));

        select(menu, R.id.navigation_disclaimer);
        Intent disclaimer = started(menu);
        assertEquals(DisclaimerActivity.class.getName(), disclaimer.getComponent().getClassName());
        // The disclaimer opened from the menu carries the FROM_MENU flag.
        assertTrue(disclaimer.getBooleanExtra("FROM_MENU", false));
        select(menu, R.id.navigation_help);
        assertEquals(HelpActivity.class.getName(), started(menu).getComponent().getClassName());
    }
}
