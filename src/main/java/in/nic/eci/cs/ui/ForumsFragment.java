/*
 * Shows the user's incidents as a filterable list and opens an incident's posts when a row is
 * tapped. On each resume it sends a session ping and calls fetchList, which clears the list, shows
 * a loader, detaches the adapter and asks Utility.fetchIncidents to reply to this
 * Handler.Callback. handleMessage keeps the rows that have a known status, a location, a latitude
 * and a category, reattaches the adapter and calls showData to count rows per status and select
 * the pending radio. All narrowing of the list goes through the adapter's Filter, using strings
 * built by the status radios, the search box or the bottom-sheet filter. A failed ping reply logs
 * the user out through the hosting MenuActivity.
 */
package in.nic.eci.cs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.Collections2;

import in.nic.eci.cs.R;
import in.nic.eci.cs.customui.EmptyRecyclerView;
import in.nic.eci.cs.customui.ForumTopicsAdapter;
import in.nic.eci.cs.models.ECIResponse;
import in.nic.eci.cs.models.IncidentResponse;
import in.nic.eci.cs.models.Member;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.ECIApp;
import in.nic.eci.cs.utils.Util;
import in.nic.eci.cs.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class ForumsFragment extends Fragment implements Handler.Callback, ForumTopicsAdapter.OnTopicClickListener, ForumTopicsAdapter.OnTopicCheckListener, View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private Marker myMarker;
    private String filters;
    /**
     * Incidents kept from the last fetch. This same list object is passed to the adapter, emptied
     * by fetchList, appended to by handleMessage, and scanned by the search watcher and showData.
     */
    private ArrayList<IncidentResponse> invisionList = new ArrayList<>();
    private ArrayList<Marker> issueList = new ArrayList<>();
    private ArrayList<Long> selectedList = new ArrayList<>();
    /**
     * Loading indicator for a running fetch. It is set to null after each cancel, so fetchList and
     * handleMessage never cancel the same one twice.
     */
    private ECILoader pd;
    private EmptyRecyclerView recyclerView;
    private RadioButton radio_pending, radio_responded, radio_rejected, radio_dropped, radio_disposed, radio_escalated;
    private ForumTopicsAdapter mAdapter;
    private TextView seekbar_text_filter_timing, seekbar_text_filter_distance, text_search_result_count;
    private View btn_issue_maps;
    /**
     * Bottom sheet holding the search box and filter checkboxes, built once per view. Submit and
     * search hide it rather than dismiss it, so the checkbox state stays until onDestroyView.
     */
    private BottomSheetDialog filter_dialog;
    private SeekBar seekbar_filter_distance;
    private String landmark;
    private Member member;
    private ViewFlipper flipper;
    private Util util = null;
    private EditText edit_search_text;
    private CheckBox check_filter_cat1, check_filter_cat2, check_filter_cat3, check_filter_cat4, check_filter_cat5, check_filter_cat6, check_filter_cat7, check_filter_cat8, check_filter_cat9, check_filter_cat10, check_filter_cat11, check_filter_cat12, check_filter_cat13, check_filter_cat14, check_filter_cat15, check_filter_photo, check_filter_video;
    private CheckBox check_filter_status1, check_filter_status2, check_filter_status3;
    private boolean zoomedIn;

    /**
     * The framework recreates fragments through a public no-argument constructor, so arguments go
     * in through newInstance and not through this constructor.
     */
    public ForumsFragment() {
    }

    @SuppressWarnings("unused")
    public static ForumsFragment newInstance(int columnCount) {
        ForumsFragment fragment = new ForumsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lookup swallows its own exception, so member or util stays null when the activity
        // or context is unavailable, and the fragment is still created.
        try {
            member = ((ECIApp) getActivity().getApplication()).member;
        } catch (Exception e) {
        }
        try {
            util = Util.getInstance(getContext().getApplicationContext());
        } catch (Exception ex) {
        }

        // Without this call onCreateOptionsMenu is never invoked, and the reload action never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forum_topics, container, false);
        // Inflated with no parent because it becomes the dialog's content. Its controls are
        // therefore looked up on content, not on view.
        View content = getLayoutInflater().inflate(R.layout.content_incident_filters, null);
        filter_dialog = new BottomSheetDialog(getContext());
        filter_dialog.setContentView(content);

        // Shows the same dialog instance each time, so its earlier choices are still checked.
        view.findViewById(R.id.btn_issue_filter).setOnClickListener(v -> {
            filter_dialog.show();
        });
        radio_pending = view.findViewById(R.id.radio_pending);
        radio_responded = view.findViewById(R.id.radio_replied);
        radio_rejected = view.findViewById(R.id.radio_rejected);
        radio_dropped = view.findViewById(R.id.radio_dropped);
        radio_disposed = view.findViewById(R.id.radio_disposed);
        radio_escalated = view.findViewById(R.id.radio_escalated);
        recyclerView = view.findViewById(R.id.list);
        // The recycler shows this image in place of rows whenever the adapter reports no items.
        recyclerView.setEmptyView(view.findViewById(R.id.img_no_data));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The fragment is both the click listener and the check listener, so row taps arrive in
        // onTopicClick.
        mAdapter = new ForumTopicsAdapter(invisionList, this, this);
        recyclerView.setAdapter(mAdapter);

        check_filter_cat1 = content.findViewById(R.id.check_filter_cat1);
        check_filter_cat2 = content.findViewById(R.id.check_filter_cat2);
        check_filter_cat3 = content.findViewById(R.id.check_filter_cat3);
        check_filter_cat4 = content.findViewById(R.id.check_filter_cat4);
        check_filter_cat5 = content.findViewById(R.id.check_filter_cat5);
        check_filter_cat6 = content.findViewById(R.id.check_filter_cat6);
        check_filter_cat7 = content.findViewById(R.id.check_filter_cat7);
        check_filter_cat8 = content.findViewById(R.id.check_filter_cat8);
        check_filter_cat9 = content.findViewById(R.id.check_filter_cat9);
        check_filter_cat10 = content.findViewById(R.id.check_filter_cat10);
        check_filter_cat11 = content.findViewById(R.id.check_filter_cat11);
        check_filter_cat12 = content.findViewById(R.id.check_filter_cat12);
        check_filter_cat13 = content.findViewById(R.id.check_filter_cat13);
        check_filter_cat14 = content.findViewById(R.id.check_filter_cat14);
        check_filter_cat15 = content.findViewById(R.id.check_filter_cat15);

        check_filter_photo = content.findViewById(R.id.check_filter_photo);
        check_filter_video = content.findViewById(R.id.check_filter_video);

        check_filter_status1 = content.findViewById(R.id.check_filter_status1);
        check_filter_status2 = content.findViewById(R.id.check_filter_status2);
        check_filter_status3 = content.findViewById(R.id.check_filter_status3);

        text_search_result_count = content.findViewById(R.id.text_search_result_count);
        edit_search_text = content.findViewById(R.id.edit_search_text);
        // Updates a live match count while the user types. It only counts, and the list changes
        // only when the search button is pressed.
        edit_search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matches on the decimal form of the incident id containing the typed text. For
                // example, "12" matches ids 12, 312 and 1203. Collections2.filter returns a view,
                // so size() walks invisionList at the moment it is called.
                Collection<IncidentResponse> list = Collections2.filter(invisionList, incident -> {
                    return String.valueOf(incident.getIncident_id()).contains(s);
                });
                if (list.size() == 0) {
                    text_search_result_count.setText("No results found!");
                } else {
                    text_search_result_count.setText(String.valueOf(list.size()) + " result(s) found! Tap on search.");
                }
                // Every string contains "", so an empty query would count every row. This check
                // blanks the label instead, overriding the text set above.
                if (TextUtils.isEmpty(s)) {
                    text_search_result_count.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Hands the adapter its structured filter: day code and maximum distance ("0", no limit,
        // as the sheet has neither), the checked categories as "<name>" tokens, the photo and
        // video flags ("-" when off) and the checked statuses as "<status>" tokens. Then hides the
        // sheet as the search button does.
        content.findViewById(R.id.btn_filter_submit).setOnClickListener(view1 -> {
            String categories = "";
            for (CheckBox check : new CheckBox[]{check_filter_cat1, check_filter_cat2, check_filter_cat3, check_filter_cat4, check_filter_cat5, check_filter_cat6, check_filter_cat7, check_filter_cat8, check_filter_cat9, check_filter_cat10, check_filter_cat11, check_filter_cat12, check_filter_cat13, check_filter_cat14, check_filter_cat15}) {
                if (check.isChecked()) categories = categories.concat("<" + check.getText() + ">");
            }
            // The first status box stands for two statuses, so it adds two tokens.
            String statuses = (check_filter_status1.isChecked() ? "<New><Assigned>" : "")
                    + (check_filter_status2.isChecked() ? "<Accepted>" : "")
                    + (check_filter_status3.isChecked() ? "<Overdue>" : "");
            // Worked example: with boxes labelled X and Y checked, photo on, video off and only
            // the first status box checked, the adapter receives "0_0_<X><Y>_1_-_<New><Assigned>".
            mAdapter.getFilter().filter("0_0_" + categories + "_" + (check_filter_photo.isChecked() ? "1" : "-")
                    + "_" + (check_filter_video.isChecked() ? "1" : "-") + "_" + statuses);
            filter_dialog.hide();
        });

        content.findViewById(R.id.img_search_btn).setOnClickListener(view1 -> {
            // Passes the raw query text to the adapter's filter, then hides the sheet. The dialog
            // instance is kept and shown again by the filter button, and dismissed with the view.
            mAdapter.getFilter().filter(edit_search_text.getText().toString());
            filter_dialog.hide();
        });

        // Clears the search and re-checks every box. It then runs the submit handler, so the
        // adapter is refiltered with all fifteen category labels, "1_1" for photo and video, and
        // "<New><Assigned><Accepted><Overdue>".
        content.findViewById(R.id.btn_filter_reset).setOnClickListener(view1 -> {
            edit_search_text.setText("");
            text_search_result_count.setText("");
            check_filter_cat1.setChecked(true);
            check_filter_cat2.setChecked(true);
            check_filter_cat3.setChecked(true);
            check_filter_cat4.setChecked(true);
            check_filter_cat5.setChecked(true);
            check_filter_cat6.setChecked(true);
            check_filter_cat7.setChecked(true);
            check_filter_cat8.setChecked(true);
            check_filter_cat9.setChecked(true);
            check_filter_cat10.setChecked(true);
            check_filter_cat11.setChecked(true);
            check_filter_cat12.setChecked(true);
            check_filter_cat13.setChecked(true);
            check_filter_cat14.setChecked(true);
            check_filter_cat15.setChecked(true);

            check_filter_photo.setChecked(true);
            check_filter_video.setChecked(true);

            check_filter_status1.setChecked(true);
            check_filter_status2.setChecked(true);
            check_filter_status3.setChecked(true);
            // callOnClick runs the submit listener at once on this thread, and that listener also
            // hides the sheet.
            content.findViewById(R.id.btn_filter_submit).callOnClick();
        });

        // These listeners fire on uncheck as well as on check. The isChecked guard makes only the
        // newly selected radio send its keyword to the adapter's filter.
        radio_pending.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mAdapter != null && isChecked)
                mAdapter.getFilter().filter("new_assigned_accepted");
        });

        radio_responded.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mAdapter != null && isChecked)
                mAdapter.getFilter().filter("replied");
        });

        radio_rejected.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mAdapter != null && isChecked)
                mAdapter.getFilter().filter("rejected");
        });

        radio_dropped.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mAdapter != null && isChecked)
                mAdapter.getFilter().filter("dropped");
        });

        radio_disposed.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mAdapter != null && isChecked)
                mAdapter.getFilter().filter("disposed");
        });

        radio_escalated.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mAdapter != null && isChecked)
                mAdapter.getFilter().filter("escalated");
        });
        zoomedIn = false;
        return view;
    }

    /**
     * Starts a fresh load. Any earlier loader is cancelled first, so repeated refreshes do not
     * stack indicators.
     */
    private void fetchList() {
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        pd = ECILoader.show(getContext());
        try {
            // Everything is cleared before the request because handleMessage only appends. The
            // catch lets the request go out even if a view step throws.
            invisionList.clear();
            issueList.clear();
            selectedList.clear();
            mAdapter.notifyDataSetChanged();
            // Detached so the emptied list is not drawn while loading. handleMessage attaches the
            // adapter again.
            recyclerView.setAdapter(null);
            btn_issue_maps.setVisibility(View.GONE);
        } catch (Exception ex) {
        }

        // The reply comes back later through handleMessage, with this fragment as the callback.
        Utility.fetchIncidents(getContext(), this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_reload, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu selection is passed on to the activity.
        if (item.getItemId() == R.id.action_refresh) {
            fetchList();
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A null activity means the fragment is detached. The reply is dropped, and false reports
        // it as unhandled.
        if (getActivity() == null) return false;

        if (Constants.kInvisionGetForumTopics == msg.arg1) {
            // Posted to the UI thread because the block changes the adapter and views.
            getActivity().runOnUiThread(() -> {
                try {
                    // If obj is of another type, the cast throws. The outer catch then prints the
                    // trace and skips the rest of the block, including closing the loader.
                    ArrayList<IncidentResponse> list = (ArrayList<IncidentResponse>) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        // Matching is by substring on the lower-cased status, so "Re-assigned"
                        // counts as "assigned". Rows matching none of the eight words are not
                        // shown.
                        if (list.get(i).getStatus().toLowerCase().contains("new") ||
                                list.get(i).getStatus().toLowerCase().contains("assigned") ||
                                list.get(i).getStatus().toLowerCase().contains("accepted") ||
                                list.get(i).getStatus().toLowerCase().contains("rejected") ||
                                list.get(i).getStatus().toLowerCase().contains("replied") ||
                                list.get(i).getStatus().toLowerCase().contains("dropped") ||
                                list.get(i).getStatus().toLowerCase().contains("disposed") ||
                                list.get(i).getStatus().toLowerCase().contains("escalated")) {
                            try {
                                // Rows without a GPS location, latitude or category are left out.
                                // The inner catch means a row whose getters throw is skipped
                                // alone, not the whole batch.
                                if (!TextUtils.isEmpty(list.get(i).getGps_location()) && !TextUtils.isEmpty(list.get(i).getLocation_lat()) && !TextUtils.isEmpty(list.get(i).getCategory())) {
                                    invisionList.add(list.get(i));
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }


                    // Reattaches the adapter that fetchList removed, then redraws it with the rows
                    // just added.
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    // showData filters the new rows to pending items, through radio_pending's
                    // listener when it was not already checked.
                    showData();

                    // The loader is closed only when the whole block succeeds.
                    if (pd != null) {
                        pd.cancel();
                        pd = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } else if (Constants.kPing == msg.arg1) {
            getActivity().runOnUiThread(() -> {
                if (msg.obj instanceof ECIResponse) {
                    ECIResponse response = ((ECIResponse) msg.obj);
                    if (!response.getSuccess()) {
                        try {
                            ((MenuActivity) getActivity()).logout();
                        } catch (Exception ex) {
                        }
                    }
                }
            });
        }
        // Reports every message as handled once an activity is present, including messages with an
        // unknown arg1.
        return true;
    }

    @Override
    public void onTopicClick(View view, IncidentResponse incidentResponse) {
        // A null incident is ignored, so no screen is opened for it.
        if (incidentResponse != null) {
            firePostActivity(view, incidentResponse);
        }
    }

    @Override
    public void onTopicCheck(View item, String id, String color, Boolean isChecked) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sheet's window closes with the view, and taking the adapter off stops the rows'
        // countdowns.
        filter_dialog.dismiss();
        recyclerView.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from PostsActivity, so the session is checked
        // and the list is reloaded each time.
        Utility.ping(getContext(), this);
        fetchList();
    }

    private void showData() {
        // Tallies each row under the first matching branch, so a status containing both "replied"
        // and "rejected" counts as responded. handleMessage keeps only statuses containing one of
        // these eight words, so the six counts add up to the list size.
        int pending = 0, responded = 0, rejected = 0, dropped = 0, disposed = 0, escalated = 0;
        for (int i = 0; i < invisionList.size(); i++) {
            if (invisionList.get(i).getStatus().toLowerCase().contains("replied")) {
                responded++;
            } else if (invisionList.get(i).getStatus().toLowerCase().contains("accepted") ||
                    invisionList.get(i).getStatus().toLowerCase().contains("assigned") ||
                    invisionList.get(i).getStatus().toLowerCase().contains("new")) {
                pending++;
            } else
                if (invisionList.get(i).getStatus().toLowerCase().contains("dropped")) {
                dropped++;
            } else if (invisionList.get(i).getStatus().toLowerCase().contains("disposed")) {
                disposed++;
            } else if (invisionList.get(i).getStatus().toLowerCase().contains("escalated")) {
                escalated++;
            } else if (invisionList.get(i).getStatus().toLowerCase().contains("rejected")) {
                rejected++;
            }
        }

        // Each label is its format string filled with that status's count.
        radio_pending.setText(String.format(getString(R.string.format_dash_pending), pending));
        radio_responded.setText(String.format(getString(R.string.format_dash_responded), responded));
        radio_rejected.setText(String.format(getString(R.string.format_dash_rejected), rejected));
            radio_dropped.setText(String.format(getString(R.string.format_dash_dropped), dropped));
            radio_disposed.setText(String.format(getString(R.string.format_dash_disposed), disposed));
            radio_escalated.setText(String.format(getString(R.string.format_dash_escalated), escalated));
            // A radio already checked fires no listener, so its filter is applied here.
            if (radio_pending.isChecked()) mAdapter.getFilter().filter("new_assigned_accepted");
            else radio_pending.setChecked(true);
    }

    /**
     * Opens PostsActivity with the tapped incident under the "ISSUE" extra. The null options
     * bundle means no scene transition.
     */
    private void firePostActivity(View btn_view, IncidentResponse incidentResponse) {
        Intent intent = new Intent(getActivity(), PostsActivity.class);
        intent.putExtra("ISSUE", incidentResponse);
        ActivityCompat.startActivity(getActivity(), intent, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
