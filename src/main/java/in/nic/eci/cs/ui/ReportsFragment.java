/*
 * Shows the incident list for the signed-in user with a row of summary counts, and opens a case or
 * its media when a row is tapped. onCreateView binds the count labels, attaches an
 * IncidentsAdapter to the shared webList and starts a fetch through Utility.fetchIncidents,
 * passing this fragment as the callback. onViewCreated resets the labels to zero. handleMessage
 * takes the result, refills webList on the UI thread and calls showData to recount. A progress
 * loader in pd is shown while a fetch is pending and is dismissed when any callback message
 * arrives.
 */
package in.nic.eci.cs.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Date;

/**
 * Implements Handler.Callback so it can be passed straight to the fetch call. handleMessage does
 * not assume it runs on the main thread, so it posts all list and view work through runOnUiThread.
 */
public class ReportsFragment extends Fragment implements Handler.Callback, IncidentsAdapter.OnTopicClickListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * The adapter holds this same list instance, so it is always changed in place with clear and
     * addAll and never reassigned; each change is followed by notifyDataSetChanged.
     */
    private ArrayList<IncidentResponse> webList = new ArrayList<>();
    private IncidentsAdapter mAdapter;
    /**
     * At most one loader is kept: fetchList cancels any previous one before showing a new one, and
     * handleMessage clears it on the first reply.
     */
    private ECILoader pd;
    private Member member;
    private TextView text_reports_brought;
    private TextView text_reports_new;
    private TextView text_reports_total;
    private TextView text_reports_acted;
    private TextView text_reports_suo;
    private TextView text_reports_total_acted;
    private TextView text_reports_pending;

    public ReportsFragment() {
    }

    /**
     * The column count goes into the arguments Bundle rather than a field so that it survives when
     * the system re-creates the fragment.
     */
    public static ReportsFragment newInstance(int columnCount) {
        ReportsFragment fragment = new ReportsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is null or its application is not an ECIApp, the exception is swallowed
        // and member stays null.
        try {
            member = ((ECIApp) getActivity().getApplication()).member;
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_reports, container, false);
        text_reports_brought = view.findViewById(R.id.text_reports_brought);
        text_reports_new = view.findViewById(R.id.text_reports_new);
        text_reports_total = view.findViewById(R.id.text_reports_total);
        text_reports_acted = view.findViewById(R.id.text_reports_acted);
        text_reports_suo = view.findViewById(R.id.text_reports_suo);
        text_reports_total_acted = view.findViewById(R.id.text_reports_total_acted);
        text_reports_pending = view.findViewById(R.id.text_reports_pending);


        // EmptyRecyclerView shows img_no_data whenever the adapter has no items, so a cleared list
        // shows the no-data image.
        EmptyRecyclerView recyclerView = view.findViewById(R.id.list);
        View emptyView = view.findViewById(R.id.img_no_data);
        recyclerView.setEmptyView(emptyView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new IncidentsAdapter(webList, this);
        recyclerView.setAdapter(mAdapter);
        // Must run after mAdapter is assigned, because fetchList clears the list and notifies
        // through the adapter.
        fetchList();
        // repDate_ has exactly one space, so the split gives the date and time, e.g. "05-03-2019
        // 14:30:00" gives "05-03-2019" and "14:30:00".
        String[] dateParts = Constants.repDate_.format(new Date()).split(" ");
        ((TextView) view.findViewById(R.id.text_reports_date)).setText(dateParts[0]);
        ((TextView) view.findViewById(R.id.text_reports_time)).setText(String.format(getString(R.string.format_as_on), dateParts[1]));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Labels start at zero until showData fills them. The pending label is not set here and
        // keeps its layout text until data arrives.
        text_reports_brought.setText(String.format(getString(R.string.format_reports_brought), 0));
        text_reports_new.setText(String.format(getString(R.string.format_reports_new), 0));
        text_reports_total.setText(String.format(getString(R.string.format_reports_total), 0));
        text_reports_acted.setText(String.format(getString(R.string.format_reports_acted), 0));
        text_reports_suo.setText(String.format(getString(R.string.format_reports_suo), 0));
        text_reports_total_acted.setText(String.format(getString(R.string.format_reports_total_acted), 0));
    }

    /**
     * Starts a reload. The list is emptied first, so stale rows disappear while the loader is up;
     * the reply arrives later in handleMessage.
     */
    private void fetchList() {
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        pd = ECILoader.show(getContext());
        try {
            webList.clear();
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        Utility.fetchIncidents(getContext(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The loader is dismissed for every message, whatever its arg1, and before the detach
        // check, so it never outlives a reply.
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        // When the fragment is detached there is no activity to post to, so the result is dropped
        // and false is returned.
        if (getActivity() == null)
            return false;
        switch (msg.arg1) {
            case Constants.kInvisionGetForumTopics:
                getActivity().runOnUiThread(() -> {
                    try {
                        webList.clear();
                        // An unchecked cast. If msg.obj is null or not a list, the exception is
                        // caught after the clear, so the list stays empty.
                        webList.addAll((ArrayList<IncidentResponse>) msg.obj);
                        showData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sits outside the try, so the adapter is refreshed even when loading failed,
                    // and in that case the empty view appears.
                    mAdapter.notifyDataSetChanged();
                });
                break;
        }
        // Returns true for any arg1, including codes this switch does not handle.
        return true;
    }

    /**
     * Statuses match by lowercase substring, and the first matching group wins.
     * Dropped/disposed/escalated items count only if updated today: a complaint_by containing
     * "fst" adds to suoCount, anything else to solvedCount. Accepted/assigned/replied items add to
     * newCount if updated today, otherwise to broughtForwardCount. Other statuses are ignored. Example:
     * accepted today, assigned yesterday, and disposed today by "FST-1" give new 1, brought 1,
     * total 2, acted 0, suo 1, total acted 1, pending 2.
     */
    private void showData() {
        int broughtForwardCount = 0;
        int newCount = 0;
        int solvedCount = 0;
        int suoCount = 0;
        for (int i = 0; i < webList.size(); i++) {
            // A null status throws here. Because showData is called inside handleMessage's try,
            // counting stops and the labels keep their earlier values.
            String upDate = webList.get(i).getUpdated_at();
            if (webList.get(i).getStatus().toLowerCase().contains("dropped") ||
                    webList.get(i).getStatus().toLowerCase().contains("disposed") ||
                    webList.get(i).getStatus().toLowerCase().contains("escalated")) {
                if (Utility.isDateToday(upDate)) {
                    // The isEmpty check guards against a null complaint_by before toLowerCase is
                    // called.
                    if (!TextUtils.isEmpty(webList.get(i).getComplaint_by()) &&
                            webList.get(i).getComplaint_by().toLowerCase().contains("fst")) {
                        ++suoCount;
                    } else {
                        ++solvedCount;
                    }
                }
            } else {
                if (webList.get(i).getStatus().toLowerCase().contains("accepted") ||
                        webList.get(i).getStatus().toLowerCase().contains("assigned") ||
                        webList.get(i).getStatus().toLowerCase().contains("replied")) {
                    if (Utility.isDateToday(webList.get(i).getUpdated_at()))
                        ++newCount;
                    else
                        ++broughtForwardCount;
                }
            }
        }
        // Total is new plus brought forward, and total acted is acted plus suo.
        text_reports_brought.setText(String.format(getString(R.string.format_reports_brought), broughtForwardCount));
        text_reports_new.setText(String.format(getString(R.string.format_reports_new), newCount));
        text_reports_total.setText(String.format(getString(R.string.format_reports_total), broughtForwardCount + newCount));
        text_reports_acted.setText(String.format(getString(R.string.format_reports_acted), solvedCount));
        text_reports_suo.setText(String.format(getString(R.string.format_reports_suo), suoCount));
        text_reports_total_acted.setText(String.format(getString(R.string.format_reports_total_acted), solvedCount + suoCount));
        // Pending is written as a bare number without a format string, and it always equals the
        // total shown above.
        text_reports_pending.setText(String.valueOf(broughtForwardCount + newCount));
    }

    @Override
    public void onTopicClick(View v, String id, String uri) {
        // A tap on the Drawee thumbnail opens the attachment. Any other tap is treated as a tap on
        // the row, which opens the case.
        if (v instanceof SimpleDraweeView) {
            Intent intent = null;
            // These are substring tests that can match anywhere in the URI, and they run before
            // the .mp4 test. So "clip.mp4?t=jpg" opens the gallery, and "tif" also matches "tiff".
            if (uri.contains("jpg") || uri.contains("jpeg") || uri.contains("png") ||
                    uri.contains("gif") || uri.contains("tif") || uri.contains("bmp")) {
                intent = new Intent(getContext(), GalleryActivity.class);
                intent.putExtra("URL", uri);
            } else if (uri.contains(".mp4"))
                intent = new Intent("com.google.android.exoplayer.decider.action.VIEW", Uri.parse(uri));
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), R.string.error_no_app, Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // A non-numeric id, or a null result from the lookup, throws, and the generic
                // reload toast is shown.
                IncidentResponse item = Utility.searchItem(webList, Long.parseLong(id));
                // Only assigned or accepted cases open for posting. Replied cases are still
                // counted as pending by showData, but here they get the already-updated toast.
                if (item.getStatus().toLowerCase().contains("assigned") ||
                        item.getStatus().toLowerCase().contains("accepted")) {
                    Intent intent = new Intent(getActivity(), PostsActivity.class);
                    // The item is passed as an Intent extra, so IncidentResponse has to be
                    // Serializable or Parcelable for this call to compile.
                    intent.putExtra("ISSUE", item);
                    ActivityCompat.startActivity(getActivity(), intent, null);
                } else {
                    Toast.makeText(getContext(), "The selected case is already updated.", Toast.
                            LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "Some error occurred! Please reload the screen.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
