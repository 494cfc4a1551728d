package in.nic.eci.cs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import in.nic.eci.cs.models.Member;
import in.nic.eci.cs.models.MemberResponse;
import in.nic.eci.cs.server.EciServer;
import in.nic.eci.cs.ui.MenuActivity;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.ECIApp;
import in.nic.eci.cs.utils.HTTPUtil;
import in.nic.eci.cs.utils.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets the server stand-in on a free port with the app pointed at it, and the app's
 * static state as a fresh process has it (Robolectric keeps static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Seeded members of stubs/resources/server_data.json. */
    protected static final String FST_MOBILE = "9000000001";
    protected static final String INSPECTOR_MOBILE = "9000000002";
    protected static final String INSPECTOR_PIN = "4321";

    protected EciServer server;
    protected ECIApp app;

    @Before
    public void setUpApp() throws Exception {
        server = new EciServer().start(0);
        System.setProperty("eci.server", server.baseUrl());
        Field util = Util.class.getDeclaredField("utilInstance");
        util.setAccessible(true);
        util.set(null, null);
        MenuActivity.FAVOURITES = "";
        MenuActivity.mCurrentLocation = null;
        app = (ECIApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDownApp() {
        server.stop();
        System.clearProperty("eci.server");
    }

    protected Util util() {
        return Util.getInstance(app);
    }

    /** A user who has agreed to the disclaimer and seen the help pages. */
    protected void installed() {
        util().agreeDisclaimer();
        util().initApp();
    }

    /** Logs the member in on the server (OTP, then verify) and stores it as LoginActivity does. */
    protected Member loggedIn(String mobile, String pin) {
        installed();
        ArrayList<BasicNameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("mobile_number", mobile));
        HTTPUtil.postUrl(HTTPUtil.serverUrl(Constants.URL_INVISION_LOGIN), form, null);
        form.add(new BasicNameValuePair("OTP", server.lastOtp(mobile)));
        if (pin != null) {
            form.add(new BasicNameValuePair("pin", pin));
        }
        MemberResponse response = (MemberResponse) HTTPUtil.fetchAndSerializeToList(
                HTTPUtil.serverUrl(Constants.URL_INVISION_VERIFY_LOGIN), form, new TypeToken<MemberResponse>() {
                }, null);
        Member member = response.getUser_details();
        member.setToken(response.getToken());
        app.setLoggedInMember(member);
        util().putGsonObject("prefs.login.response", member, new TypeToken<Member>() {
        });
        return member;
    }

    protected Member loggedIn() {
        return loggedIn(FST_MOBILE, null);
    }

    /** Runs the main looper, with real time for the app's worker threads, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** The activity that the given one started next, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts (create, start, resume, visible) the activity that the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks the drawer item as a tap on it does. */
    protected static void select(MenuActivity menu, int navId) {
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(navId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's list, laid out tall enough that every row is bound. */
    protected static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }
}
