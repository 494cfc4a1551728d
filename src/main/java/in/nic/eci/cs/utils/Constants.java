/*
 * Holds app-wide constants: SharedPreferences file and key names, Intent extra keys, server
 * endpoints, shared date formats and integer task codes. Requests send a task code and callbacks
 * read it back from Message.arg1 to tell which reply they received, as ReportsFragment does with
 * kInvisionGetForumTopics.
 */
package in.nic.eci.cs.utils;

import java.text.SimpleDateFormat;

public class Constants {

    public static final boolean DEBUG = false;
    /**
     * SHARED_PREF_NAME names the preferences file. The PREFS_ keys that follow are keys inside
     * that file, so renaming any of them loses values already saved under the old name.
     */
    public static final String SHARED_PREF_NAME = "eci.user.sharedprefs";
    public static final String PREFS_PROVIDER_PATCH_STATUS = "prefs.app.provider.patch";
    public static final String PREFS_APP_INIT = "prefs.app.init";
    public static final String PREFS_APP_ONBOARD = "prefs.app.onboard";
    public static final String PREFS_DISC_AGREE = "prefs.app.disclaimer";
    public static final String PREFS_LOGIN_RESPONSE = "prefs.login.response";
    public static final String PREFS_APP_ONDUTY = "prefs.on.duty";
    public static final String PREFS_FAVORITE = "prefs.favorite";
    public static final String KEY_AUTHORS = "authors";
    public static final int CODE_UNKNOWN_ERROR = 5;
    public static final String MSG_UNKNOWN_ERROR = "Unknown Error!";

    public static final String EXTRA_DESC = "description";
    public static final String EXTRA_DOWNLOADS = "downloads_url";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_IS_WEB = "is_web";
    public static final String EXTRA_SHOW_DOWNLOADS = "is_downloads";
    public static final String EXTRA_TITLE = "title";
    /**
     * EXTRA_TRANSITION_IMAGE has the same string as EXTRA_IMAGE, so putting both into one Intent
     * keeps only the value put last.
     */
    public static final String EXTRA_TRANSITION_IMAGE = "image";

    /**
     * URL_MAIN ends with a slash and URL_INT does not. Endpoints built from URL_MAIN therefore
     * append paths without a leading slash.
     */
    public static final String URL_MAIN = "https://cvigil.eci.gov.in/";
    public static final String URL_INT = "https://cvigil.eci.gov.in";
    public static final String URL_INVISION_LOGIN = URL_MAIN + "api/decider/otp";
    public static final String URL_INVISION_VERIFY_LOGIN = URL_MAIN + "api/decider/otpVerify";
    public static final String URL_INCIDENTS_LIST = URL_MAIN + "api/decider/ro_complaints";
    public static final String URL_FST_LIST = URL_MAIN + "api/getfst";
    public static final String URL_UPDATE_REPORT = URL_MAIN + "api/decider/ro_reply";
    public static final String URL_LOGOUT = URL_MAIN + "api/logout";
    public static final String URL_XFER_CASE = URL_MAIN + "api/casetransferfst";
    public static final String URL_GRIEV = "https://eci-citizenservices.eci.nic.in/default.aspx";
    public static final String URL_SURVEY = "http://ecidev.in/index.php/697521?lang=en";
    public static final String URL_FEEDBACK = "https://www.wrike.com/form/<FORM_ID>";
    public static final String URL_VERSION = URL_MAIN + "api/versioninvestigator";
    public static final String URL_NOTIF = URL_MAIN + "api/fstnotification";
    public static final String URL_CLEAR_NOTIF = URL_MAIN + "api/clearfstnotification";
    public static final String URL_PING = URL_MAIN + "api/ping";
    public static final String URL_INVISION_NEWS = "https://ecisveep.nic.in/api/cms/records/12?key=<API_KEY>&sortDir=desc&perPage=200";
    public static final String URL_DOWN = "https://eci.gov.in/api/index.php?/downloads/files&key=<KEY>&categories=1003&sortDir=desc&perPage=200";
    public static final String URL_APP = "https://cvigil.eci.gov.in/cvi.apk";
    public static final String URL_ECI = "http://eci.nic.in/eci/eci.html";

    public static final String KEY_REPLACE_KEY = "<KEY>";
    public static final String KEY_REPLACE_TOPIC_ID = "<topic_id>";

    /**
     * SimpleDateFormat is not thread-safe, so these shared instances must not be used from several
     * threads at once. All three use HH, a 24-hour clock, plus the default locale and time zone.
     */
    public static final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * repDate puts the month first and repDate_ puts the day first, so dates must be parsed with
     * the same format that produced them. ReportsFragment splits repDate_ output on its single
     * space.
     */
    public static final SimpleDateFormat repDate = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    public static final SimpleDateFormat repDate_ = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    public static final int TIMER_SEC = 2700;

    /**
     * The enum order defines each constant's ordinal, so reordering it changes any ordinal that
     * has been stored or compared.
     */
    public enum HIGHLIGHTS {
        URGENT, VIP, EARLY, EXTENSIVE
    }

    /**
     * Task codes must stay distinct compile-time constants, because callbacks use them as case
     * labels in switch statements on Message.arg1.
     */
    public static final int kInvisionNews = 101;
    public static final int kInvisionGallery = 102;
    public static final int kInvisionBestPrac = 103;
    public static final int kInvisionCsaAdv = 104;
    public static final int kInvisionDownloads = 105;
    public static final int kInvisionVideos = 106;
    public static final int kInvisionGetForumTopics = 107;
    public static final int kInvisionNewForumTopics = 108;
    public static final int kInvisionGetTopicPosts = 109;
    public static final int kInvisionNewTopicPosts = 110;
    public static final int kInvisionLogin = 111;
    public static final int kInvisionCalendar = 112;
    public static final int kInvisionGetSupportTopics = 113;
    public static final int kInvisionNewSupportTopics = 114;
    public static final int kInvisionGetSupportReplies = 115;
    public static final int kInvisionNewSupportReplies = 116;
    public static final int kInvisionCSNOMembers = 117;
    public static final int kInvisionCISODesk = 118;
    public static final int kVerifyLogin = 120;
    public static final int kUpdateLocation = 121;
    public static final int kUpdateIncident = 123;
    public static final int kUpdateIncidentStatus = 124;
    public static final int kUpdateArrived = 125;
    public static final int kUpdateOnDuty = 126;
    public static final int kLogout = 127;
    public static final int kFstList = 128;
    public static final int kXferCase = 129;
    public static final int kVersion = 130;
    public static final int kGetNotifications = 131;
    public static final int kClearNotifications = 132;
    public static final int kPing = 133;
    public static final int kDownloads = 134;
}
