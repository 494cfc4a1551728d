/*
 * Shows news articles fetched from a remote source and opens a tapped one full screen. onAttach
 * calls fetchList, which shows an ECILoader, empties the list and asks Utility.fetchInvisionNews
 * to fetch, passing this fragment as the Handler.Callback. The reply comes back through
 * handleMessage, which filters the results and appends them on the UI thread to invisionList. That
 * list is the same object the ArticlesAdapter built in onCreateView displays, so it is only ever
 * cleared and refilled in place.
 */
package in.nic.eci.cs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.nic.eci.cs.R;
import in.nic.eci.cs.customui.ArticlesAdapter;
import in.nic.eci.cs.customui.EmptyRecyclerView;
import in.nic.eci.cs.models.NewsDetailResponse;
import in.nic.eci.cs.models.NewsResponse;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.Utility;

import java.util.ArrayList;

public class BlogsFragment extends Fragment implements Handler.Callback, ArticlesAdapter.OnItemClickListener {

    /**
     * Key under which newInstance stores the column count in the arguments bundle.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Loader for the fetch in progress; null when nothing is pending.
     */
    private ECILoader progressDialog;

    private ArticlesAdapter mAdapter;

    /**
     * Shared by reference with mAdapter; replacing this object instead of mutating it would leave
     * the adapter showing the old list.
     */
    private ArrayList<NewsDetailResponse> invisionList = new ArrayList<>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BlogsFragment() {
    }

    @SuppressWarnings("unused")
    public static BlogsFragment newInstance(int columnCount) {
        BlogsFragment fragment = new BlogsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View rootView = inflater.inflate(R.layout.content_incident_lists,container, false);

        EmptyRecyclerView mRecyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.list);

        // The no-data image is registered as the list's empty view.
        mRecyclerView.setEmptyView(rootView.findViewById(R.id.img_no_data));
// use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

// specify an adapter
        mAdapter = new ArticlesAdapter(invisionList,this);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fetch starts here, before onCreateView has run, so mAdapter can still be null on the
        // first call.
        fetchList();
    }

    private void fetchList() {

        // Dismisses any earlier loader first so repeated fetches never stack dialogs.
        if(progressDialog != null){ progressDialog.cancel(); progressDialog= null;}
        progressDialog = ECILoader.show(getContext());
        // On the first attach mAdapter is null, so notifyDataSetChanged throws and the catch
        // absorbs it; the list has already been cleared by then.
        try {
            invisionList.clear();
            mAdapter.notifyDataSetChanged();
        }catch(Exception e){}
        Utility.fetchInvisionNews(getContext(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The loader is dismissed for every message, including ones whose arg1 is not
        // kInvisionNews.
        if(progressDialog != null){ progressDialog.cancel(); progressDialog= null;}
        switch (msg.arg1){
            case Constants.kInvisionNews:
                // List and adapter changes are made on the UI thread; if the fragment has no
                // activity any more, the reply is dropped.
                if(getActivity() != null){getActivity().runOnUiThread(() -> {
                    try{
                        if(msg.obj instanceof NewsResponse){
                            // keep only visible entries of category 49
                            for (int i=0; i<((NewsResponse) msg.obj).getResults().size(); i++) {
                                // For example, an entry with hidden false and category id 49 is
                                // kept, while one with hidden true or id 50 is skipped; a null
                                // category throws, ending the loop with the earlier matches kept.
                                if(!((NewsResponse) msg.obj).getResults().get(i).getHidden() && ((NewsResponse) msg.obj).getResults().get(i).getCategory().getId().intValue() == 49) {
                                    invisionList.add(((NewsResponse) msg.obj).getResults().get(i));
                                }
                            }
                        }

                    }catch (Exception e){
                        ;
                    }
                    // Runs even when an entry failed, so the adapter sees what was appended.
                    mAdapter.notifyDataSetChanged();
                });}
                break;
            default:break;
        }
        // Every message is reported as handled.
        return true;
    }

    @Override
    public void onItemClick(View view,String title,String description, String image, String downloadsUrl) {

        // A null or empty title means the tap is ignored.
        if(!TextUtils.isEmpty(title)) {
            Intent intent = new Intent(getActivity(), FullScreenActivity.class);
            intent.putExtra(Constants.EXTRA_TITLE, title);
            intent.putExtra(Constants.EXTRA_DESC, description);
            intent.putExtra(Constants.EXTRA_IS_WEB, true);
            intent.putExtra(Constants.EXTRA_SHOW_DOWNLOADS, false);
            intent.putExtra(Constants.EXTRA_IMAGE, image);
            // Animates the row's img_article view into the next screen under the shared name
            // "image", so each row's layout must contain that id.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view.findViewById(R.id.img_article), "image");
            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        }
    }
}
