/*
 * Shows the details of one incident passed in the launching Intent under "ISSUE": a media preview,
 * a status-dependent label set and map marker, highlight flags, reply texts and two image pagers
 * with dot indicators. onCreate reads the incident first, wires the click handlers, loads the
 * preview with Glide, builds the pagers and dots in init, and then requests the map
 * asynchronously. Once the map is ready, onMapReady calls showPageData, which fills the text views
 * and attaches the pager adapters last. Every method reads the shared response field. The page
 * closes itself after a successful reply from RaidActivity, or when a ping answer reports failure.
 */
package in.nic.eci.cs.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.nic.eci.cs.R;
import in.nic.eci.cs.customui.GlideApp;
import in.nic.eci.cs.customui.HelpAdapter;
import in.nic.eci.cs.models.ECIResponse;
import in.nic.eci.cs.models.IncidentResponse;
import in.nic.eci.cs.models.Member;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.ECIApp;
import in.nic.eci.cs.utils.Utility;

/**
 * Acts as the Handler callback for ping answers, the map-ready callback, and the page listener for
 * the first image pager only; the second pager gets its own anonymous listener in init.
 */
public class PostsActivity extends AppCompatActivity implements Handler.Callback,
        OnMapReadyCallback, ViewPager.OnPageChangeListener {
    HelpAdapter adapter;
    HelpAdapter adapterObserver;
    View lin_details_pager;
    View lin_obs_details_pager;
    ViewPager pager_details_fu_images;
    ViewPager pager_details_obs_images;
    /**
     * Incident read from the Intent in setupData; all other methods read it, so setupData must run
     * before any of them.
     */
    private IncidentResponse response;
    private LinearLayout pager_indicator;
    private LinearLayout pager_indicator_obs;
    /**
     * Indicator dots, one ImageView per comma-separated file entry; onPageSelected indexes these
     * arrays by pager position.
     */
    private ImageView[] dots;
    private ImageView[] dotsObs;
    /**
     * Dot counts stay 0 when a file list is empty or reading it throws, which makes the builders
     * show the no-images view instead of a pager.
     */
    private int dotsCount = 0;
    private int dotsCountObs = 0;
    private GoogleMap mMap;
    private ImageView img_no_images, img_no_images_obs;
    LinearLayout viewPagerCountDots;
    private Button button_for_new_reply;
    /**
     * Marker for the device location taken from MenuActivity.mCurrentLocation; showPageData
     * removes the old one before adding a new one.
     */
    private Marker myMarker;
    private View lin_highlights;
    private TextView text_details_ro_status;
    private TextView text_details_ro_datetime;
    private TextView text_details_ro_cit_remarks;
    private TextView text_details_ro_int_remarks;
    private TextView text_details_ro_reports_download;
    private ImageView imgFull;
    private Member member;

    private TextView text_item_issue_fu_report, text_item_issue_obs_report;
    /**
     * Progress loader that handleMessage cancels and clears before looking at the message.
     */
    private ECILoader pd;
    LinearLayout img_no_obs_images;

    /**
     * Request code for the reply screen; onActivityResult compares against it before closing the
     * page.
     */
    public static int REQ_REPORT = 0x4d3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // Must come first, because the media URL read below and every later view method
        // dereference response.
        setupData();
        // Any failure reading the application's member leaves member null and is otherwise
        // ignored.
        try {
            member= ((ECIApp)getApplication()).member;
        }catch (Exception e){

        }
        button_for_new_reply = (Button) findViewById(R.id.button_for_new_reply);
        // Opens RaidActivity with FROM_RAID false and the incident id as a string; its result
        // comes back to onActivityResult under REQ_REPORT, and any exception while starting it
        // shows a retry toast.
        button_for_new_reply.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(this, RaidActivity.class);
                intent.putExtra("FROM_RAID", false);
                intent.putExtra("ID", String.valueOf(response.getIncident_id()));
                startActivityForResult(intent, REQ_REPORT);
            } catch (Exception e) {
                Toast.makeText(this, "Unexpected error occurred. Please retry!", Toast.LENGTH_SHORT).show();

            }

        });

        imgFull = (ImageView) findViewById(R.id.expandedImage);


        // The preview model defaults to the media URL as a Uri, but a URL containing ".mp4" or
        // ".pdf" is swapped for a local icon. For example, ".../clip.mp4" shows the play icon
        // rather than attempting to decode the video.
        Object imageModel = Uri.parse(response.getMedia_url());
        if (response.getMedia_url().contains(".mp4")) {
            imageModel = getResources().getDrawable(R.drawable.ic_vid_play);
        } else if (response.getMedia_url().contains(".pdf")) {
            imageModel = getResources().getDrawable(R.drawable.ic_pdf);
        }


        // Both callbacks resume the postponed enter transition, so it starts whether the load
        // succeeds or fails; returning false leaves Glide to set the image, or its fallback, on
        // imgFull itself.
        GlideApp.with(this).load(imageModel).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                PostsActivity.this.supportStartPostponedEnterTransition();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                PostsActivity.this.supportStartPostponedEnterTransition();

                return false;
            }
        }).placeholder(R.drawable.ic_placeholder).fitCenter().into(imgFull);
        // Tapping the preview uses the same substring tests to pick a viewer: ".mp4" uses a custom
        // VIEW action, ".pdf" uses ACTION_VIEW, and anything else opens GalleryActivity with the
        // URL. The tests run in that order, so a URL containing both markers is treated as video.
        imgFull.setOnClickListener(v -> {


            Intent intent = null;
            if (response.getMedia_url().contains(".mp4")) {
                intent = new Intent("com.google.android.exoplayer.decider.action.VIEW", Uri.parse(response.getMedia_url()));
            } else if (response.getMedia_url().contains(".pdf")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getMedia_url()));
            } else {
                intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("URL", response.getMedia_url());
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can handle the chosen intent, so the user gets a toast instead
                // of a crash.
                Toast.makeText(this, R.string.error_no_app, Toast.LENGTH_SHORT).show();
            }
        });


        lin_highlights = findViewById(R.id.lin_highlights);
        lin_details_pager = findViewById(R.id.lin_details_pager);
        lin_obs_details_pager = findViewById(R.id.lin_obs_details_pager);
        pager_details_fu_images = (ViewPager) findViewById(R.id.pager_details_fu_images);
        text_item_issue_fu_report = ((TextView) findViewById(R.id.text_item_issue_fu_report));
        text_item_issue_obs_report = ((TextView) findViewById(R.id.text_item_issue_obs_report));
        text_details_ro_status = ((TextView) findViewById(R.id.text_details_ro_status));
        text_details_ro_cit_remarks = ((TextView) findViewById(R.id.text_details_ro_cit_remarks));
        text_details_ro_int_remarks = ((TextView) findViewById(R.id.text_details_ro_int_remarks));
        text_details_ro_datetime = ((TextView) findViewById(R.id.text_details_ro_datetime));
        text_details_ro_reports_download = ((TextView) findViewById(R.id.text_details_ro_reports_download));

        text_details_ro_reports_download.setOnClickListener(v -> {
            try {
                Intent intent = null;
                // A tag containing ".pdf" opens in an external viewer. Any other tag, an image
                // report, opens in the gallery. A null tag throws and the click is ignored.
                if (v.getTag().toString().trim().contains(".pdf")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString().trim()));

                } else {
                    intent = new Intent(this, GalleryActivity.class);
                    intent.putExtra("URL", v.getTag().toString().trim());
                }
                startActivity(intent);
            } catch (Exception e) {

            }

        });
        // Same handling as the text link above; showPageData gives both views the same upload-file
        // tag, so either one opens the same report.
        findViewById(R.id.img_details_ro_reports_download).setOnClickListener(v -> {
            try {
                Intent intent = null;
                if (v.getTag().toString().trim().contains(".pdf")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString().trim()));

                } else {
                    intent = new Intent(this, GalleryActivity.class);
                    intent.putExtra("URL", v.getTag().toString().trim());
                }
                startActivity(intent);
            } catch (Exception e) {

            }

        });


        // Runs after the views are found; it builds the pagers and dot rows from response, while
        // the adapters are attached later in setupViewPager.
        init();
        // The map loads asynchronously; the incident fields are filled only when onMapReady fires.
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume with this activity; the answer is handled in handleMessage when
        // it arrives with arg1 equal to Constants.kPing.
        Utility.ping(this, this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a RESULT_OK from the reply screen closes this page; a cancelled reply leaves it
        // open.
        if (REQ_REPORT == requestCode && RESULT_OK == resultCode) {
            finish();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // The loader is dismissed for every message, whatever its kind.
        if (null != pd) {
            pd.cancel();
            pd = null;
        }
        if (Constants.kPing == message.arg1) {

            // Finishes on the UI thread only when the ping answer is an ECIResponse whose success
            // flag is false; any other object, including null, keeps the page open.
            runOnUiThread(() -> {
                if (message.obj instanceof ECIResponse &&
                        !((ECIResponse) message.obj).getSuccess()) {
                    try {
                        finish();
                    } catch (Exception e) {

                    }
                }
            });


        }
        // Every message is reported as handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_about) {
            // The about item is consumed without any action.
            return true;
        }
        // The up arrow closes the page rather than navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the page, with no extra state saved.
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The my-location layer is enabled only if fine location is already granted; no permission
        // request is made here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.setOnMapClickListener(latLng -> {

        });
        // showPageData needs mMap, so it runs here and not in onCreate.
        showPageData();
    }

    private void setupData() {
        response = getIntent().getParcelableExtra("ISSUE");
    }

    /**
     * Fills every incident view from response, places the incident marker and the device marker,
     * and then attaches the pager adapters. It needs a ready map and init having run.
     */
    private void showPageData() {
        button_for_new_reply.setText("Reply to Citizen");
        // Clearing first removes earlier incident markers, so a repeat call does not stack them.
        mMap.clear();
        LatLng loc = new LatLng(Double.valueOf(response.getLocation_lat()), Double.valueOf(response.getLocation_long()));
        // Default marker, kept when the status matches none of the branches below.
        int resId = R.drawable.ic_marker_overdue_1;
        try {
            long delta = ((System.currentTimeMillis()
                    - Constants.sdfDate.parse(response.getAssigned_at()).getTime()) / 1000);
            if (delta < Constants.TIMER_SEC) {
            }
        } catch (Exception e) {

        }
        // Status is matched case-insensitively by substring, and the first branch that matches
        // wins. A status that matches none keeps the overdue marker, the creation date, the "Reply
        // to Citizen" label and the button's current visibility.
        ((TextView) findViewById(R.id.text_item_issue_date)).setText(response.getCreated_at());
        // For example, "Assigned" shows the updated time and the assigned marker, makes the button
        // visible and relabels it "Bypass the Incident", and hides the returning-officer details.
        if (response.getStatus().toLowerCase().contains("assigned")) {
            findViewById(R.id.text_item_issue_status).setBackgroundResource(R.drawable.bg_round_assigned);
            ((TextView) findViewById(R.id.text_item_issue_date)).setText(response.getUpdated_at());
            resId = R.drawable.ic_marker_new_1;
            button_for_new_reply.setVisibility(View.VISIBLE);
            findViewById(R.id.lin_ro_details).setVisibility(View.GONE);
            button_for_new_reply.setText("Bypass the Incident");
        } else if (response.getStatus().toLowerCase().contains("accepted")) {
            findViewById(R.id.text_item_issue_status).setBackgroundResource(R.drawable.bg_round_accepted);
            ((TextView) findViewById(R.id.text_item_issue_date)).setText(response.getUpdated_at());
            resId = R.drawable.ic_marker_accepted_1;
            button_for_new_reply.setVisibility(View.GONE);
            findViewById(R.id.lin_ro_details).setVisibility(View.GONE);
        } else if (response.getStatus().toLowerCase().contains("replied")) {
            findViewById(R.id.text_item_issue_status).setBackgroundResource(R.drawable.bg_round_replied);
            ((TextView) findViewById(R.id.text_item_issue_date)).setText(response.getUpdated_at());
            resId = R.drawable.ic_marker_replied_1;
            button_for_new_reply.setVisibility(View.VISIBLE);
            findViewById(R.id.lin_ro_details).setVisibility(View.GONE);
        } else if (response.getStatus().toLowerCase().contains("rejected")) {
            findViewById(R.id.text_item_issue_status).setBackgroundResource(R.drawable.bg_round_rejected);
            ((TextView) findViewById(R.id.text_item_issue_date)).setText(response.getUpdated_at());
            resId = R.drawable.ic_marker_rejected_1;
            button_for_new_reply.setVisibility(View.VISIBLE);
            findViewById(R.id.lin_ro_details).setVisibility(View.GONE);
        } else if (response.getStatus().toLowerCase().contains("dropped")) {
            findViewById(R.id.text_item_issue_status).setBackgroundResource(R.drawable.bg_round_dropped);
            ((TextView) findViewById(R.id.text_item_issue_date)).setText(response.getUpdated_at());
            resId = R.drawable.ic_marker_dropped_1;
            button_for_new_reply.setVisibility(View.GONE);
            findViewById(R.id.lin_ro_details).setVisibility(View.VISIBLE);
        } else if (response.getStatus().toLowerCase().contains("disposed")) {
            findViewById(R.id.text_item_issue_status).setBackgroundResource(R.drawable.bg_round_disposed);
            ((TextView) findViewById(R.id.text_item_issue_date)).setText(response.getCreated_at());
            resId = R.drawable.ic_marker_disposed_1;
            button_for_new_reply.setVisibility(View.GONE);
            findViewById(R.id.lin_ro_details).setVisibility(View.VISIBLE);
        } else if (response.getStatus().toLowerCase().contains("escalated")) {
            findViewById(R.id.text_item_issue_status).setBackgroundResource(R.drawable.bg_round_escalated);
            ((TextView) findViewById(R.id.text_item_issue_date)).setText(response.getUpdated_at());
            resId = R.drawable.ic_marker_escalated_1;
            button_for_new_reply.setVisibility(View.GONE);
            findViewById(R.id.lin_ro_details).setVisibility(View.VISIBLE);
        }

        // The incident marker is titled with the category, uses the updated time as its snippet
        // and the status icon chosen above.
        mMap.addMarker(new MarkerOptions().position(loc).title(response.getCategory())
                .snippet(response.getUpdated_at())
                .icon(BitmapDescriptorFactory.fromResource(resId)));

        // Tries to center on the device location at zoom 16; any exception, such as no stored
        // location, falls back to centering on the incident location.
        try {
            LatLng latLng = new LatLng(MenuActivity.mCurrentLocation.getLatitude(), MenuActivity.mCurrentLocation.getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
            // The previous device marker is removed only if it exists and is visible, then it is
            // replaced by a new squad-icon marker.
            if (null != myMarker && myMarker.isVisible()) {
                myMarker.remove();
                myMarker = null;
            }
            myMarker = mMap.addMarker(new MarkerOptions().position(latLng).title("")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_squad)));
        } catch (Exception e) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 16.0f));
        }

        ((TextView) findViewById(R.id.text_item_issue_id)).setText("CVIGIL ID : " + String.valueOf(response.getIncident_id()));
        ((TextView) findViewById(R.id.text_item_issue_status)).setText(response.getStatus());
        ((TextView) findViewById(R.id.text_item_issue_category)).setText(response.getCategory());
        ((TextView) findViewById(R.id.text_item_issue_location)).setText(response.getGps_location());
        ((TextView) findViewById(R.id.text_item_issue_desc)).setText(TextUtils.isEmpty(response.getDescription()) ? getResources().getString(R.string.text_desc_not_avail) : response.getDescription());

        // highlighted_by is mapped by substring: "ceo" gives Chief Electoral Officer, "deo" gives
        // District Electoral Officer, and any other non-empty value gives the Commission. "ceo" is
        // tested first, so "ceo,deo" shows the CEO label. An empty value hides the whole highlight
        // block.
        if (!TextUtils.isEmpty(response.getHighlighted_by())) {
            if (response.getHighlighted_by().toLowerCase().contains("ceo")) {
                ((TextView) findViewById(R.id.text_item_issue_highlighted)).setText("Chief Electoral Officer");
            } else {
                if (response.getHighlighted_by().toLowerCase().contains("deo")) {
                    ((TextView) findViewById(R.id.text_item_issue_highlighted)).setText("District Electoral Officer");
                } else {
                    ((TextView) findViewById(R.id.text_item_issue_highlighted)).setText("Election Commission of India");
                }
            }
            ((TextView) findViewById(R.id.text_item_issue_highlighted_at)).setText(response.getHighlighted_at());
            lin_highlights.setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.text_item_issue_highlighted)).setText(R.string.text_no_highlights);
            ((TextView) findViewById(R.id.text_item_issue_highlighted_at)).setText("");
            lin_highlights.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty treats both null and "" as missing, so either one shows the
        // report-unavailable text.
        text_item_issue_fu_report.setText(TextUtils.isEmpty(response.getComplaint_squad_reply()) ? getResources().getString(R.string.text_report_unavailable) : response.getComplaint_squad_reply());
        text_item_issue_obs_report.setText(TextUtils.isEmpty(response.getMonitor_reply()) ? getResources().getString(R.string.text_report_unavailable) : response.getMonitor_reply());

        text_details_ro_status.setText((response.getStatus()));
        text_details_ro_datetime.setText((response.getUpdated_at()));
        text_details_ro_cit_remarks.setText(TextUtils.isEmpty(response.getComplaint_ro_reply()) ? getResources().getString(R.string.text_report_unavailable) : response.getComplaint_ro_reply());
        text_details_ro_int_remarks.setText(TextUtils.isEmpty(response.getComplaint_ro_reply_internal()) ? getResources().getString(R.string.text_report_unavailable) : response.getComplaint_ro_reply_internal());

        // An empty upload path hides both the link and its icon. Otherwise both views get the path
        // as their tag, which their click handlers read.
        if (TextUtils.isEmpty(response.getComplaint_ro_upload_file())) {
            text_details_ro_reports_download.setVisibility(View.GONE);
            findViewById(R.id.img_details_ro_reports_download).setVisibility(View.GONE);
        } else {
            text_details_ro_reports_download.setVisibility(View.VISIBLE);
            findViewById(R.id.img_details_ro_reports_download).setVisibility(View.VISIBLE);
            text_details_ro_reports_download.setTag((response.getComplaint_ro_upload_file()));
            findViewById(R.id.img_details_ro_reports_download).setTag((response.getComplaint_ro_upload_file()));
        }
        // highlights
        try {
            // Each flag is shown when the highlights value contains the enum constant's name. An
            // exception partway through leaves the remaining flags as they were.
            findViewById(R.id.text_highlight_urgent_case).setVisibility(response.getHighlights().contains(Constants.HIGHLIGHTS.URGENT.name()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.text_highlight_vip_case).setVisibility(response.getHighlights().contains(Constants.HIGHLIGHTS.VIP.name()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.text_highlight_early).setVisibility(response.getHighlights().contains(Constants.HIGHLIGHTS.EARLY.name()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.text_highlight_ext).setVisibility(response.getHighlights().contains(Constants.HIGHLIGHTS.EXTENSIVE.name()) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {

        }
        // A count of zero or less shows the off icon and makes the count INVISIBLE, so the layout
        // keeps its space. For example, a count of 3 shows "3" with the on icon.
        if (response.getHighlight_count() <= 0) {
            ((ImageView) findViewById(R.id.fab_highlight_count)).setImageResource(R.drawable.ic_highlight_off);
            findViewById(R.id.text_highlight_count).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) findViewById(R.id.text_highlight_count)).setText(String.valueOf(response.getHighlight_count()));
            ((ImageView) findViewById(R.id.fab_highlight_count)).setImageResource(R.drawable.ic_highlight_on);
            findViewById(R.id.text_highlight_count).setVisibility(View.VISIBLE);
        }

        // Adapters are attached last, after the dot rows built in init already exist.
        setupViewPager();
    }

    /**
     * Handler taking a View, fitting a layout onClick attribute. It builds a navigation URI such
     * as "google.navigation:q=28.6,77.2" from the incident coordinates and limits it to the Google
     * Maps app; if that app is missing, a toast is shown.
     */
    public void ShowMap(View view) {
        Uri gmmIntentUri = Uri.parse("google.navigation:q=".concat(String.valueOf(response.getLocation_lat())).concat(",").concat(String.valueOf(response.getLocation_long())));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both pagers are set up the same way. The second setPageMargin call, 12 px, replaces the
     * dimension-based margin. With padding of 24 and clipToPadding false, the edges of
     * neighbouring pages show, and up to 3 offscreen pages stay loaded.
     */
    private void init() {
        pager_details_fu_images = (ViewPager) findViewById(R.id.pager_details_fu_images);
        pager_details_fu_images.setClipChildren(false);
        pager_details_fu_images.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        pager_details_fu_images.setOffscreenPageLimit(3);
        pager_details_fu_images.addOnPageChangeListener(this);
        pager_details_fu_images.setClipToPadding(false);
        pager_details_fu_images.setPadding(24, 24, 24, 24);
        pager_details_fu_images.setPageMargin(12);
        pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        img_no_images = (ImageView) findViewById(R.id.img_no_images);

        pager_details_obs_images = (ViewPager) findViewById(R.id.pager_details_obs_images);
        pager_details_obs_images.setClipChildren(false);
        pager_details_obs_images.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        pager_details_obs_images.setOffscreenPageLimit(3);
        // Mirrors onPageSelected for the observer pager's own dot array.
        pager_details_obs_images.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // With one dot or none there is nothing to move; otherwise all dots are reset and
                // the one at the selected position is marked.
                if (dotsCountObs > 1) {
                    for (int i = 0; i < dotsCountObs; i++) {
                        dotsObs[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                    }
                    dotsObs[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
                }
            }
        });
        pager_details_obs_images.setClipToPadding(false);
        pager_details_obs_images.setPadding(24, 24, 24, 24);
        pager_details_obs_images.setPageMargin(12);
        pager_indicator_obs = (LinearLayout) findViewById(R.id.obs_viewPagerCountDots);
        img_no_images_obs = (ImageView) findViewById(R.id.img_no_obs_images);

        // Both dot rows are built from response before any adapter exists, so their counts come
        // only from the comma-separated strings.
        setUiPageViewController();
        setObsPageViewController();
    }

    /**
     * Builds the follow-up report dot row with the first dot selected; with no files, it hides the
     * row and the pager and shows the no-images image instead.
     */
    private void setUiPageViewController() {
        try {
            // One dot per comma-separated entry: "a.jpg,b.jpg" gives 2. String.split drops
            // trailing empty entries, so "a,b," also gives 2. An empty string gives 0, and a null
            // list throws, leaving dotsCount at 0, so the no-images view is shown.
            dotsCount = response.getComplaint_reply_upload_file().isEmpty() ? 0 : response.getComplaint_reply_upload_file().split(",").length;
        } catch (Exception e) {

        }
        if (dotsCount > 0) {
            pager_indicator.setVisibility(View.VISIBLE);
            dots = new ImageView[dotsCount];
            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(this);
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each dot gets 4 px of horizontal margin on both sides.
                params.setMargins(4, 0, 4, 0);
                pager_indicator.addView(dots[i], params);
            }
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        } else {
            pager_indicator.setVisibility(View.GONE);
            img_no_images.setVisibility(View.VISIBLE);
            pager_details_fu_images.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setUiPageViewController, but counts and shows the monitor upload list in the
     * observer pager.
     */
    private void setObsPageViewController() {
        try {
            dotsCountObs = response.getMonitor_upload_file().isEmpty() ? 0 : response.getMonitor_upload_file().split(",").length;
        } catch (Exception e) {

        }
        if (dotsCountObs > 0) {
            pager_indicator_obs.setVisibility(View.VISIBLE);
            dotsObs = new ImageView[dotsCountObs];
            for (int i = 0; i < dotsCountObs; i++) {
                dotsObs[i] = new ImageView(this);
                dotsObs[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(4, 0, 4, 0);
                pager_indicator_obs.addView(dotsObs[i], params);
            }
            dotsObs[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        } else {
            pager_indicator_obs.setVisibility(View.GONE);
            img_no_images_obs.setVisibility(View.VISIBLE);
            pager_details_obs_images.setVisibility(View.GONE);
        }
    }

    /**
     * Each HelpAdapter receives the raw comma-separated file string for its pager. Focus then
     * moves to the reply button.
     */
    private void setupViewPager() {
        adapter = new HelpAdapter(this, response.getComplaint_reply_upload_file());
        pager_details_fu_images.setAdapter(adapter);
        adapterObserver = new HelpAdapter(this, response.getMonitor_upload_file());
        pager_details_obs_images.setAdapter(adapterObserver);
        button_for_new_reply.requestFocus();
    }

    /**
     * Required by the page listener interface; scrolling needs no handling.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * For the follow-up pager: resets every dot and marks the one at the selected position, doing
     * nothing with one dot or none.
     */
    @Override
    public void onPageSelected(int position) {
        if (dotsCount > 1) {
            for (int i = 0; i < dotsCount; i++) {
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            }
            dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Takes a View and does nothing, matching the signature of a layout click handler.
     */
    public void Dummy(View view) {

    }
}
