/*
 * Fetches the same downloads as DownloadsFragment, keeping visible entries of category 1003, but
 * displays them through ArticlesAdapter in a single linear list. onAttach starts fetchList, which
 * shows a loader, clears invisionList and calls Utility.fetchInvisionDownloads. handleMessage then
 * appends the matches on the UI thread to that same list, which the adapter shares. A tapped item
 * opens FullScreenActivity in web mode with its downloads URL and the downloads section enabled.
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
import android.widget.TextView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.customui.ArticlesAdapter;
import in.nic.eci.cs.customui.EmptyRecyclerView;
import in.nic.eci.cs.models.NewsDetailResponse;
import in.nic.eci.cs.models.NewsResponse;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.Utility;

import java.util.ArrayList;

public class DownloadsFragmentNew extends Fragment implements Handler.Callback, ArticlesAdapter.OnItemClickListener {

    /**
     * Key under which newInstance stores the column count; the layout here is always linear.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private ECILoader progressDialog;


    private ArticlesAdapter mAdapter;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<NewsDetailResponse> invisionList = new ArrayList<>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DownloadsFragmentNew() {
    }

    @SuppressWarnings("unused")
    public static DownloadsFragmentNew newInstance(int columnCount) {
        DownloadsFragmentNew fragment = new DownloadsFragmentNew();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // Reuses the downloads layout; its second button is hidden and the first is relabelled
        // below, and no click handlers are wired to them here.
        View rootView = inflater.inflate(R.layout.fragment_downloads,container, false);


        EmptyRecyclerView mRecyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.list);
        mRecyclerView.setEmptyView(rootView.findViewById(R.id.img_no_data));
// use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

// specify an adapter
        mAdapter = new ArticlesAdapter(invisionList,this);
        mRecyclerView.setAdapter(mAdapter);

        rootView.findViewById(R.id.button_down_2).setVisibility(View.GONE);
        ((TextView)rootView.findViewById(R.id.button_down_1)).setText(R.string.action_guide);


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetches before the view exists, so mAdapter is still null the first time fetchList runs.
        fetchList();

    }

    private void fetchList() {

        // Drops any loader from an earlier fetch before showing a new one.
        if(progressDialog != null){ progressDialog.cancel(); progressDialog= null;}
        progressDialog = ECILoader.show(getContext());
        // The first call hits a null adapter and throws; the catch lets the fetch continue with
        // the list already cleared.
        try {
            invisionList.clear();
            mAdapter.notifyDataSetChanged();
        }catch(Exception e){}
        Utility.fetchInvisionDownloads(getContext(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The loader closes on every reply, including ones with an unexpected arg1.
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
                                // For example, hidden false with category id 1003 is kept, while
                                // hidden true or any other id is skipped; an exception ends the
                                // loop but keeps earlier matches.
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
        // Reports every message as handled, except a kDownloads reply that arrives after
        // detaching.
        return true;
    }

    @Override
    public void onItemClick(View view,String title,String description, String image, String downloadsUrl) {

        // Taps on items with an empty or null title do nothing.
        if(!TextUtils.isEmpty(title)) {
            Intent intent = new Intent(getActivity(), FullScreenActivity.class);
            intent.putExtra(Constants.EXTRA_TITLE, title);
            intent.putExtra(Constants.EXTRA_DESC, description);
            intent.putExtra(Constants.EXTRA_IS_WEB, true);
            // Unlike BlogsFragment, this enables the downloads section and passes the item's
            // downloads URL along.
            intent.putExtra(Constants.EXTRA_SHOW_DOWNLOADS, true);
            intent.putExtra(Constants.EXTRA_DOWNLOADS, downloadsUrl);
            intent.putExtra(Constants.EXTRA_IMAGE, image);
            // The row must contain img_article, which becomes the shared element named "image".
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view.findViewById(R.id.img_article), "image");
            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        }
    }
}
