/*
 * Lists downloadable items and opens a tapped item's link in whichever app handles it. onAttach
 * calls fetchList, which shows an ECILoader, empties the list and calls
 * Utility.fetchInvisionDownloads. The reply arrives in handleMessage with arg1 kDownloads, and
 * visible entries of category 1003 are appended on the UI thread to invisionList, which the
 * DownloadsAdapter shares. onCreateView picks a linear or grid layout from the column count and
 * wires two buttons to a ViewFlipper; mode 1 hides the second button and relabels the first.
 */
package in.nic.eci.cs.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import in.nic.eci.cs.R;
import in.nic.eci.cs.customui.DownloadsAdapter;
import in.nic.eci.cs.customui.EmptyRecyclerView;
import in.nic.eci.cs.models.Member;
import in.nic.eci.cs.models.NewsDetailResponse;
import in.nic.eci.cs.models.NewsResponse;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.ECIApp;
import in.nic.eci.cs.utils.Utility;

import java.util.ArrayList;

public class DownloadsFragment extends Fragment implements Handler.Callback, DownloadsAdapter.OnDownloadClickListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_MODE = "arg-mode";
    /**
     * Defaults to 1, so a fragment with no arguments gets a single-column linear list.
     */
    private int mColumnCount = 1;
    private ECILoader progressDialog;

    private DownloadsAdapter mAdapter;

    /**
     * Taken from the application object in onCreate; stays null if that lookup fails.
     */
    private Member member;

    private ArrayList<NewsDetailResponse> invisionList = new ArrayList<>();

    private ViewFlipper flipper;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DownloadsFragment() {
    }

    @SuppressWarnings("unused")
    public static DownloadsFragment newInstance(int columnCount, int mode) {
        DownloadsFragment fragment = new DownloadsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        try{
            // If there is no activity, or the application is not an ECIApp, the exception is
            // swallowed and member stays null.
            member = ((ECIApp)(getActivity().getApplication())).member;
        }catch(Exception e){
            ;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View rootView = inflater.inflate(R.layout.fragment_downloads,container, false);

        flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);

        final LinearLayout signedOutPanel = (LinearLayout) rootView.findViewById(R.id.lin_forums_unauthorized);
        // Clears the task so LoginActivity becomes its new root, then finishes the hosting
        // activity.
        rootView.findViewById(R.id.button_goto_login).setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                if(getActivity() != null) getActivity().finish();});
        // The signed-out panel is always hidden and the restricted list always shown, whatever
        // member holds.
        signedOutPanel.setVisibility(View.GONE);
        rootView.findViewById(R.id.restricted_list).setVisibility(View.VISIBLE);


        Context context = rootView.getContext();
        EmptyRecyclerView mRecyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.list);
        mRecyclerView.setEmptyView(rootView.findViewById(R.id.img_no_data));
// use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager;
        // For example, a column count of 0 or 1 gives a linear list, and 3 gives a grid three
        // columns wide.
        if (mColumnCount <= 1) {
            mLayoutManager = new LinearLayoutManager(context);
        } else {
            mLayoutManager = new GridLayoutManager(context, mColumnCount);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);

// specify an adapter
        mAdapter = new DownloadsAdapter(invisionList,this);
        mRecyclerView.setAdapter(mAdapter);


        // Starts on child 0; the two buttons switch between children 0 and 1.
        flipper.setDisplayedChild(0);
        rootView.findViewById(R.id.button_down_1).setOnClickListener(v -> flipper.setDisplayedChild(0));
        rootView.findViewById(R.id.button_down_2).setOnClickListener(v -> flipper.setDisplayedChild(1));


        // Needs arguments set, as newInstance does. In mode 1 only the first button stays,
        // relabelled as the guide; any other mode keeps both.
        if(1 == getArguments().getInt(ARG_MODE)){
            rootView.findViewById(R.id.button_down_2).setVisibility(View.GONE);
            ((TextView)rootView.findViewById(R.id.button_down_1)).setText(R.string.action_guide);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so fetchList must tolerate a null mAdapter.
        fetchList();

    }

    private void fetchList() {

        // Cancels any earlier loader so only one is ever showing.
        if(progressDialog != null){ progressDialog.cancel(); progressDialog= null;}
        progressDialog = ECILoader.show(getContext());
        // A null adapter on the first attach makes notify throw; the catch keeps the fetch going,
        // and the list is already empty.
        try {
            invisionList.clear();
            mAdapter.notifyDataSetChanged();
        }catch(Exception e){}
        Utility.fetchInvisionDownloads(getContext(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any reply, whatever its arg1, ends the loading state.
        if(progressDialog != null){ progressDialog.cancel(); progressDialog= null;}
        switch (msg.arg1){
            case Constants.kDownloads:
                // If the fragment was detached before the reply came back, the result is dropped.
                if (getActivity() == null)
                    return false;
                getActivity().runOnUiThread(() -> {
                    try{
                        if(msg.obj instanceof NewsResponse){
                            // keep only visible entries of category 1003
                            for (int i=0; i<((NewsResponse) msg.obj).getResults().size(); i++) {
                                // For example, an entry with hidden false and category id 1003 is
                                // added, but one with id 49 or with hidden true is skipped; a
                                // failure on one entry stops the loop and keeps what was already
                                // added.
                                if(!((NewsResponse) msg.obj).getResults().get(i).getHidden() && ((NewsResponse) msg.obj).getResults().get(i).getCategory().getId().intValue() == 1003) {
                                    invisionList.add(((NewsResponse) msg.obj).getResults().get(i));
                                }
                            }
                        }

                    }catch (Exception e){
                        ;
                    }
                    // Runs even when an entry failed, so the adapter sees what was appended.
                    mAdapter.notifyDataSetChanged();
                });
                break;
            default:break;
        }
        // Returns true for every message other than a kDownloads reply that arrives after
        // detaching.
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDownloadClick(View itemView,String link) {

        // An empty or null link is ignored; otherwise the parsed URI goes out in an ACTION_VIEW
        // intent, so the system chooses the app.
        if(!TextUtils.isEmpty(link)) {
            Uri webpage = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            ActivityCompat.startActivity(getActivity(),intent,null);
        }
    }
}
