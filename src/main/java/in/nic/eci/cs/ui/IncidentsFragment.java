/*
 * Shows a dashboard of incidents fetched over the network and lets the user drill into them.
 * fetchList starts the request and handleMessage receives the result, keeping every incident whose
 * status does not contain "new" in webList. From there showTotal or showToday copies all of
 * webList, or only today's entries, into dashboardList, and showData tallies those entries by
 * status to fill the summary labels and progress bars. The flipper's first child is the summary
 * page and its second is the list; a status tile filters the list by keyword and shows it, and
 * taps on list rows come back through onTopicClick.
 */
package in.nic.eci.cs.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.drawee.view.SimpleDraweeView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.customui.EmptyRecyclerView;
import in.nic.eci.cs.customui.IncidentsAdapter;
import in.nic.eci.cs.models.IncidentResponse;
import in.nic.eci.cs.models.Member;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.ECIApp;
import in.nic.eci.cs.utils.Utility;

import java.util.ArrayList;

public class IncidentsFragment extends Fragment implements Handler.Callback, IncidentsAdapter.OnTopicClickListener {
    private static final String ARG_COLUMN_COUNT = "column-count";
    private ProgressBar dashboard_progress_bar_overall;
    private ProgressBar dashboard_progress_bar;
    private TextView text_dashboard_raided;
    private TextView text_dashboard_escalated;
    private TextView text_dashboard_disposed;
    private TextView text_dashboard_dropped;
    private TextView text_dashboard_responded;
    private TextView text_dashboard_accepted;
    private TextView text_dashboard_overall;
    private TextView text_dashboard;
    private TextView text_dashboard_received;
    private ViewFlipper flipper_dashboard;
    private IncidentsAdapter mAdapter;
    /**
     * Progress loader shown while a fetch is running; fetchList and handleMessage both cancel it
     * and set it to null before going on, so at most one is on screen.
     */
    private ECILoader pd;
    private Member member;
    /**
     * Every fetched incident except those whose status contains "new"; showTotal, showToday and
     * the lookup in onTopicClick all read from this list.
     */
    private ArrayList<IncidentResponse> webList = new ArrayList<>();
    /**
     * The subset currently counted and listed; the adapter is built over it, so it is cleared and
     * refilled in place, never replaced, and each refill is followed by notifyDataSetChanged.
     */
    private ArrayList<IncidentResponse> dashboardList = new ArrayList<>();
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public IncidentsFragment() {
    }

    @SuppressWarnings("unused")
    public static IncidentsFragment newInstance(int columnCount) {
        IncidentsFragment fragment = new IncidentsFragment();
        Bundle args = new Bundle();
        // The column count only travels in the arguments bundle, which the framework hands back to
        // the fragment when it is recreated.
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the activity is missing or its application is not an ECIApp, the exception is
            // swallowed and member stays null.
            member = ((ECIApp) getActivity().getApplication()).member;
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dashboard, container, false);

        flipper_dashboard = (ViewFlipper) view.findViewById(R.id.flipper_dashboard);

        text_dashboard_received = (TextView) view.findViewById(R.id.text_dashboard_received);
        text_dashboard_accepted = (TextView) view.findViewById(R.id.text_dashboard_accepted);
        text_dashboard_responded = (TextView) view.findViewById(R.id.text_dashboard_responded);
        text_dashboard_dropped = (TextView) view.findViewById(R.id.text_dashboard_dropped);
        text_dashboard_disposed = (TextView) view.findViewById(R.id.text_dashboard_disposed);
        text_dashboard_escalated = (TextView) view.findViewById(R.id.text_dashboard_escalated);
        text_dashboard_raided = (TextView) view.findViewById(R.id.text_dashboard_raided);
        dashboard_progress_bar = (ProgressBar) view.findViewById(R.id.dashboard_progress_bar);
        dashboard_progress_bar_overall = (ProgressBar) view.findViewById(R.id.dashboard_progress_bar_overall);
        text_dashboard = (TextView) view.findViewById(R.id.text_dashboard);
        text_dashboard_overall = (TextView) view.findViewById(R.id.text_dashboard_overall);
        // Tapping a summary label switches between the today and total views; each call rebuilds
        // dashboardList and recounts every tile.
        text_dashboard.setOnClickListener(v -> showToday());
        text_dashboard_overall.setOnClickListener(v -> showTotal());
        // Child 0 of the flipper is the summary page and child 1 is the incident list.
        view.findViewById(R.id.btn_dashboard_go).setOnClickListener(v -> flipper_dashboard.setDisplayedChild(1));
        view.findViewById(R.id.btn_dashboard_back).setOnClickListener(v -> {
            flipper_dashboard.setDisplayedChild(0);
            // An empty filter string clears any status filter left by a tile, so the next plain
            // "go" shows the whole list.
            mAdapter.getFilter().filter("");
        });

        EmptyRecyclerView list = (EmptyRecyclerView) view.findViewById(R.id.list);
        list.setEmptyView(view.findViewById(R.id.img_no_data));
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created before fetchList runs, because fetchList calls
        // notifyDataSetChanged on it.
        mAdapter = new IncidentsAdapter(dashboardList, this);
        list.setAdapter(mAdapter);

        view.findViewById(R.id.lin_dash_received).setOnClickListener(v -> {
            // Each tile sends a lowercase status keyword to the adapter's filter; the keywords are
            // the same substrings that showData uses to count its tiles, so the list a tile opens
            // matches the number it shows.
            mAdapter.getFilter().filter("assigned");
            flipper_dashboard.setDisplayedChild(1);
        });
        view.findViewById(R.id.lin_dash_accepted).setOnClickListener(v -> {
            mAdapter.getFilter().filter("accepted");
            flipper_dashboard.setDisplayedChild(1);
        });
        view.findViewById(R.id.lin_dash_responded).setOnClickListener(v -> {
            mAdapter.getFilter().filter("replied");
            flipper_dashboard.setDisplayedChild(1);
        });
        view.findViewById(R.id.lin_dash_dropped).setOnClickListener(v -> {
            mAdapter.getFilter().filter("dropped");
            flipper_dashboard.setDisplayedChild(1);
        });
        view.findViewById(R.id.lin_dash_disposed).setOnClickListener(v -> {
            mAdapter.getFilter().filter("disposed");
            flipper_dashboard.setDisplayedChild(1);
        });
        view.findViewById(R.id.lin_dash_escalated).setOnClickListener(v -> {
            mAdapter.getFilter().filter("escalated");
            flipper_dashboard.setDisplayedChild(1);
        });
        view.findViewById(R.id.lin_dash_raid).setOnClickListener(v -> {
            // The raid tile filters on "fst", which is the complaint_by marker that showData
            // counts for this tile.
            mAdapter.getFilter().filter("fst");
            flipper_dashboard.setDisplayedChild(1);
        });
        fetchList();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Sets each label to its zero-count format before any data arrives, and clears both bars.
        text_dashboard.setText(String.format(getString(R.string.format_dash_overall_daily), 0, 0));
        text_dashboard_overall.setText(String.format(getString(R.string.format_dash_overall_total), 0, 0));
        text_dashboard_responded.setText(String.format(getString(R.string.format_dash_responded), 0));
        text_dashboard_dropped.setText(String.format(getString(R.string.format_dash_dropped), 0));
        text_dashboard_disposed.setText(String.format(getString(R.string.format_dash_disposed), 0));
        text_dashboard_escalated.setText(String.format(getString(R.string.format_dash_escalated), 0));
        dashboard_progress_bar.setProgress(0);
        dashboard_progress_bar_overall.setProgress(0);
    }

    /**
     * Returns false when it has just moved from the list back to the summary, which means the back
     * press was used; true means the summary was already showing.
     */
    public boolean goBack() {
        if (flipper_dashboard.getDisplayedChild() != 0) {
            flipper_dashboard.setDisplayedChild(0);
            return false;
        }
        return true;
    }

    private void fetchList() {
        // A loader left over from an earlier call is cancelled first, so repeated fetches do not
        // stack loaders.
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        pd = ECILoader.show(getContext());
        try {
            // Both lists are emptied before the request because handleMessage only appends to
            // webList; without this, a refetch would count incidents twice.
            dashboardList.clear();
            webList.clear();
            mAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        // The fragment passes itself as the Handler.Callback, so the result arrives in
        // handleMessage.
        Utility.fetchIncidents(getContext(), this);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // The loader is dismissed for any message, even one whose arg1 does not match the fetch
        // code.
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        // 107: result of the incidents fetch. Once the fragment is detached, it is dropped.
        if (Constants.kInvisionGetForumTopics == msg.arg1 && getActivity() != null) {
            // The list and the views are changed on the UI thread, since the callback may run
            // elsewhere.
            getActivity().runOnUiThread(() -> {
                try {
                    for (int i = 0; i < ((ArrayList<IncidentResponse>) msg.obj).size(); i++) {
                        // A null list or status throws; the exception is caught and printed, and
                        // the entries after it are not added.
                        if (!((ArrayList<IncidentResponse>) msg.obj).get(i).getStatus().toLowerCase().contains("new")) {
                            webList.add(((ArrayList<IncidentResponse>) msg.obj).get(i));
                        }
                    }
                    // showTotal runs first so the overall label and bar get their numbers;
                    // showToday runs last, so dashboardList ends up holding today's entries and
                    // the daily label is the highlighted one.
                    showTotal();
                    showToday();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing fails, so the list shows whatever was added before the
                // error.
                mAdapter.notifyDataSetChanged();
            });
        }
        return true;
    }

    private void showTotal() {
        try {
            // Copies all of webList unfiltered; showData(true) then fills in the overall label and
            // bar.
            dashboardList.clear();
            dashboardList.addAll(webList);
            showData(true);
            mAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the fetched incidents updated today and recounts the summary for the daily view.
     */
    private void showToday() {
        try {
            dashboardList.clear();
            for (int i = 0; i < webList.size(); i++) {
                // An entry is kept only when its updated_at value passes Utility.isDateToday.
                if (Utility.isDateToday(webList.get(i).getUpdated_at())) {
                    dashboardList.add(webList.get(i));
                }
            }
            showData(false);
            mAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    private void showData(boolean total) {
        int received = 0;
        int accepted = 0;
        int responded = 0;
        int dropped = 0;
        int disposed = 0;
        int disposed_fst = 0;
        int escalated = 0;
        int escalated_fst = 0;
        int fst = 0;

        // The first status substring that matches decides the tile, checked in this order:
        // replied, accepted, assigned, dropped, disposed, escalated. A status that contains none
        // of these is counted nowhere.
        for (int i = 0; i < dashboardList.size(); i++) {
            if (dashboardList.get(i).getStatus().toLowerCase().contains("replied")) {
                if (!TextUtils.isEmpty(dashboardList.get(i).getComplaint_by())) {
                    if (dashboardList.get(i).getComplaint_by().toLowerCase().contains("fst")) {
                        fst++;
                    }
                }
                responded++;
            } else if (dashboardList.get(i).getStatus().toLowerCase().contains("accepted")) {
                accepted++;
            } else if (dashboardList.get(i).getStatus().toLowerCase().contains("assigned")) {
                received++;
            } else if (dashboardList.get(i).getStatus().toLowerCase().contains("dropped")) {
                dropped++;
            } else if (dashboardList.get(i).getStatus().toLowerCase().contains("disposed")) {
                if (!TextUtils.isEmpty(dashboardList.get(i).getComplaint_by())) {
                    if (dashboardList.get(i).getComplaint_by().toLowerCase().contains("fst")) {
                        disposed_fst++;
                    }
                }
                disposed++;
            } else if (dashboardList.get(i).getStatus().toLowerCase().contains("escalated")) {
                if (!TextUtils.isEmpty(dashboardList.get(i).getComplaint_by())) {
                    if (dashboardList.get(i).getComplaint_by().toLowerCase().contains("fst")) {
                        escalated_fst++;
                    }
                }
                escalated++;
            }
        }
        // The sum covers only the six counted tiles, so incidents with an unmatched status do not
        // change the percentage.
        int sum = received + accepted + responded + dropped + disposed + escalated;

        int progress = 0;

        try {
            // Integer arithmetic: with received 3, accepted 1 and sum 8, 400 / 8 = 50. With sum 0
            // the division throws ArithmeticException, the catch ignores it, and progress stays 0.
            progress = Math.round((received + accepted) * 100 / sum);
        } catch (Exception e) {

        }

        if (total) {
            // Only the first 16 characters of the total text get the highlight color; the daily
            // branch colors 14 characters of its own format.
            SpannableString text = new SpannableString(String.format(getString(R.string.format_dash_overall_total), sum, progress));
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#ed2499")), 0, 16, 0);
            text_dashboard_overall.setText(text);
            if (sum != 0) {
                // The bar shows the share that is no longer pending: with received 1, accepted 0
                // and sum 3, 100 / 3 = 33 and the bar is set to 67. When sum is 0 the bar keeps
                // its previous value.
                dashboard_progress_bar_overall.setProgress(100 - Math.round((received + accepted) * 100 / sum));
            }
            // toString drops the spans on the other label, so its old highlight is removed before
            // the second color is applied to its opening characters.
            text = new SpannableString(text_dashboard.getText().toString());
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#2672f1")), 0, 14, 0);
            text_dashboard.setText(text);
        } else {
            SpannableString text = new SpannableString(String.format(getString(R.string.format_dash_overall_daily), sum, progress));
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#ed2499")), 0, 14, 0);
            text_dashboard.setText(text);
            if (sum != 0) {
                dashboard_progress_bar.setProgress(100 - Math.round((received + accepted) * 100 / sum));
            }

            text = new SpannableString(text_dashboard_overall.getText().toString());
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#2672f1")), 0, 16, 0);
            text_dashboard_overall.setText(text);
        }
        text_dashboard_received.setText(String.format(getString(R.string.format_dash_received), received));
        text_dashboard_accepted.setText(String.format(getString(R.string.format_dash_accepted), accepted));
        text_dashboard_responded.setText(String.format(getString(R.string.format_dash_responded), responded));
        text_dashboard_dropped.setText(String.format(getString(R.string.format_dash_dropped), dropped));
        text_dashboard_disposed.setText(String.format(getString(R.string.format_dash_disposed), disposed));
        text_dashboard_escalated.setText(String.format(getString(R.string.format_dash_escalated), escalated));
        // The raid tile counts the replied, disposed and escalated incidents that an FST filed.
        text_dashboard_raided.setText(String.format(getString(R.string.format_dash_raided), fst + disposed_fst + escalated_fst));
    }

    @Override
    public void onTopicClick(View simpleDraweeView, String id, String url) {
        // A tap on the row's image view opens the media at url; a tap anywhere else is taken as a
        // request to open the incident with the given id.
        if (simpleDraweeView instanceof SimpleDraweeView) {
            Intent intentGoto;
            // These are plain substring checks anywhere in the url, so "x.png" goes to the
            // gallery, "x.mp4" to the video action and "x.pdf" to a generic view.
            if (!url.contains("jpg") && !url.contains("jpeg") && !url.contains("png") && !url.contains("gif") && !url.contains("tif") && !url.contains("bmp")) {
                if (url.contains(".mp4")) {
                    // MP4 links use a custom intent action; if no installed activity handles it,
                    // the catch below shows a toast instead.
                    intentGoto = new Intent("com.google.android.exoplayer.decider.action.VIEW", Uri.parse(url));
                } else {
                    intentGoto = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            } else {
                // Image links open in GalleryActivity, which receives the address under the "URL"
                // extra.
                intentGoto = new Intent(getContext(), GalleryActivity.class);
                intentGoto.putExtra("URL", url);
            }
            try {
                startActivity(intentGoto);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), R.string.error_no_app, Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // The id is parsed as a long and looked up in webList; a bad number, or a lookup
                // that returns null, throws and ends up in the generic error toast.
                IncidentResponse incident = Utility.searchItem(webList, Long.parseLong(id));
                // Only incidents that are still assigned or accepted open PostsActivity with the
                // incident as the "ISSUE" extra; any other status only shows a toast.
                if (incident.getStatus().toLowerCase().contains("assigned") || (incident.getStatus().toLowerCase().contains("accepted"))) {
                    Intent intent = new Intent(getActivity(), PostsActivity.class);
                    intent.putExtra("ISSUE", incident);
                    ActivityCompat.startActivity(getActivity(), intent, null);
                } else {
                    Toast.makeText(getContext(), "The selected case is already updated.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "Some error occurred! Please reload the screen.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
