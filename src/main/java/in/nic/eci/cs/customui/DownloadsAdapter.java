/*
 * Binds NewsDetailResponse items to download rows that show the first screenshot and the title,
 * and reports taps on either one with the first file's URL. During bind the URL is stored as the
 * plain tag of both clickable views. onClick, shared by every row, reads that tag back and passes
 * it to the OnDownloadClickListener.
 */
package in.nic.eci.cs.customui;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.NewsDetailResponse;

import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> implements View.OnClickListener{

    private List<NewsDetailResponse> mValues;

    /**
     * May be null, in which case taps are ignored.
     */
    private OnDownloadClickListener mDownloadClickListener;

    public DownloadsAdapter(List<NewsDetailResponse> list, OnDownloadClickListener listener) {
        mValues = list;

        this.mDownloadClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_downloads_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // Screenshots and files are read without null checks, so every item must supply non-null
        // lists. Without a screenshot or a file URL, a reused row is cleared of the earlier
        // item's image and URL tags. A click on a row without a URL ends in the catch of onClick.
        if (holder.mItem.getScreenshots().size() > 0 && !TextUtils.isEmpty(holder.mItem.getScreenshots().get(0).getUrl())){
            holder.item_downloads_image.setImageURI(Uri.parse(holder.mItem.getScreenshots().get(0).getUrl()));
        } else {
            holder.item_downloads_image.setImageURI((Uri) null);
        }

        // The image and the title both carry the URL tag, as both are click targets.
        if (holder.mItem.getFiles().size() > 0 && !TextUtils.isEmpty(holder.mItem.getFiles().get(0).getUrl())){
            holder.item_downloads_image.setTag(holder.mItem.getFiles().get(0).getUrl());
            holder.item_downloads_title.setTag(holder.mItem.getFiles().get(0).getUrl());
        } else {
            holder.item_downloads_image.setTag(null);
            holder.item_downloads_title.setTag(null);
        }

        // Selecting the title lets it scroll when the layout gives it marquee ellipsizing.
        holder.item_downloads_title.setText(mValues.get(position).getTitle());
        holder.item_downloads_title.setSelected(true);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onClick(View v) {
        if (mDownloadClickListener != null){
            // The view passed back is the tapped image or title, not the whole row. Any exception,
            // including one thrown by the listener itself, is swallowed here.
            try {
                mDownloadClickListener.onDownloadClick(v, v.getTag().toString());
            }catch (Exception e){

            }
        }
    }

    /**
     * Finds the image and title once per inflated row and makes the adapter their shared click
     * listener, so the tag is the only link from a tap back to its item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final View mView;

        final SimpleDraweeView item_downloads_image;
        final TextView item_downloads_title;

        NewsDetailResponse mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            item_downloads_image = (SimpleDraweeView) view.findViewById(R.id.item_downloads_image);
            item_downloads_title = (TextView) view.findViewById(R.id.item_downloads_title);

            item_downloads_image.setOnClickListener(DownloadsAdapter.this);
            item_downloads_title.setOnClickListener(DownloadsAdapter.this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + item_downloads_title.getText() + "'";
        }
    }

    /**
     * url is the first file URL of the tapped item and is never empty, since bind stores a null
     * tag instead of an empty URL.
     */
    public interface OnDownloadClickListener{
        void onDownloadClick(View view, String url);
    }
}
