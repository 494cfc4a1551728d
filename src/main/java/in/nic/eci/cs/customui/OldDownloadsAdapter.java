/*
 * Supplies rows for a list of NewsDetailResponse items, each showing a title, a screenshot in two
 * image views, a rendered description, the author, and comment and view counts. getView inflates
 * item_flip_downloads only when no recycled view is given, and caches its children in a ViewHolder
 * stored as the view's tag. It also writes item data into view tags: the screenshot URL, the raw
 * description and the first file URL. onClick reads those tags back, sending download-button taps
 * to OnButtonClickListener and row taps to OnItemClickListener.
 */
package in.nic.eci.cs.customui;

import android.content.Context;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.NewsDetailResponse;

import java.util.List;

public class OldDownloadsAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Holds the child views of one row so that reused rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView tv_news_heading_1;
        TextView tv_news_desc;
        TextView item_news_author;
        TextView item_news_date;
        TextView item_news_comments;
        TextView item_news_downloads;
        SimpleDraweeView image_news;
        SimpleDraweeView image_news_child;
        FloatingActionButton item_btn_download;
        RelativeLayout rel_flip_item;
    }

    public interface Callback {
        void onPageRequested(int page);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String heading, String desc, String imageUrl);
    }

    public interface OnButtonClickListener {
        void onButtonClick(View view, String url);
    }

    private OnItemClickListener mItemClickListener;
    private List<NewsDetailResponse> items;
    private LayoutInflater inflater;

    private OnButtonClickListener mButtonClickListener;

    private Callback callback;

    /**
     * The page Callback is not set here and stays null until setCallback is called.
     */
    public OldDownloadsAdapter(Context context, List<NewsDetailResponse> objects, OnItemClickListener onItemClickListener, OnButtonClickListener onButtonClickListener) {
        items = objects;
        inflater = LayoutInflater.from(context);
        mItemClickListener = onItemClickListener;
        mButtonClickListener = onButtonClickListener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the NewsDetailResponse.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // hasStableIds returns true, so each item's id has to stay tied to that item. intValue
        // narrows it to an int, for example Long 42 gives 42.
        return items.get(position).getId().intValue();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OldDownloadsAdapter.ViewHolder holder;
        // A null convertView means a new row: it is inflated and its holder is created and tagged.
        // Otherwise the holder is taken back from the tag, which only works for views this method
        // produced.
        if (convertView == null) {
            holder = new OldDownloadsAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.item_flip_downloads, parent, false);
            holder.tv_news_heading_1 = (TextView) convertView.findViewById(R.id.tv_news_heading_1);
            // If a lookup or cast here fails, the exception is swallowed and the image fields stay
            // null.
            try {
                holder.image_news = (SimpleDraweeView) convertView.findViewById(R.id.image_news);
                holder.image_news_child = (SimpleDraweeView) convertView.findViewById(R.id.image_news_child);
            } catch (Exception e) {
            }
            holder.tv_news_desc = (TextView) convertView.findViewById(R.id.tv_news_desc);
            holder.item_news_author = (TextView) convertView.findViewById(R.id.item_news_author);
            holder.item_news_date = (TextView) convertView.findViewById(R.id.item_news_date);
            holder.item_news_comments = (TextView) convertView.findViewById(R.id.item_news_comments);
            holder.item_news_downloads = (TextView) convertView.findViewById(R.id.item_news_downloads);
            holder.rel_flip_item = (RelativeLayout) convertView.findViewById(R.id.rel_flip_item);
            holder.item_btn_download = (FloatingActionButton) convertView.findViewById(R.id.item_btn_download);

            // Stores the holder so the else branch below can recover it when the view is reused.
            convertView.setTag(holder);
        } else {
            holder = (OldDownloadsAdapter.ViewHolder) convertView.getTag();
        }

        holder.tv_news_heading_1.setText(items.get(position).getTitle());
        // Only the first screenshot is used, and the list must not be empty. When its URL is null,
        // a reused row is cleared of the earlier item's images, and the image tag is "".
        if (items.get(position).getScreenshots().get(0).getUrl() != null) {
            holder.image_news.setImageURI(Uri.parse(items.get(position).getScreenshots().get(0).getUrl()));
            holder.image_news_child.setImageURI(Uri.parse(items.get(position).getScreenshots().get(0).getUrl()));
            holder.image_news.setTag(items.get(position).getScreenshots().get(0).getUrl());
        } else {
            holder.image_news.setImageURI((Uri) null);
            holder.image_news_child.setImageURI((Uri) null);
            holder.image_news.setTag("");
        }

        // The view shows the HTML rendered as styled text, while its tag keeps the raw string that
        // the row click passes on.
        holder.tv_news_desc.setText(Html.fromHtml(items.get(position).getDescription()));
        holder.tv_news_desc.setTag(items.get(position).getDescription());

        holder.item_news_author.setText(items.get(position).getAuthor().getName());
        // The format strings receive the item's comment count and view count.
        holder.item_news_comments.setText(String.format(convertView.getResources().getString(R.string.format_comments), items.get(position).getComments()));
        holder.item_news_downloads.setText(String.format(convertView.getResources().getString(R.string.format_downloads), items.get(position).getViews()));

        // The first file's URL becomes the download target, so every item needs at least one file.
        holder.item_btn_download.setTag(items.get(position).getFiles().get(0).getUrl());
        // One adapter instance listens to both views, and onClick tells them apart by view id.
        holder.item_btn_download.setOnClickListener(this);
        holder.rel_flip_item.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Any other view id is ignored.
        switch (view.getId()) {
            case R.id.item_btn_download:
                if (null != mButtonClickListener) {
                    try {
                        // A missing tag makes toString throw. The exception is swallowed and no
                        // callback is made.
                        mButtonClickListener.onButtonClick(view, view.getTag().toString());
                    } catch (Exception e) {
                    }
                }
                break;

            case R.id.rel_flip_item:
                if (null != mItemClickListener) {
                    try {
                        // Reads heading, raw description and image URL from the row's children. A
                        // row without a screenshot URL passes "" as the image URL.
                        mItemClickListener.onItemClick(view,
                                ((TextView) view.findViewById(R.id.tv_news_heading_1)).getText().toString(),
                                view.findViewById(R.id.tv_news_desc).getTag().toString(),
                                view.findViewById(R.id.image_news).getTag().toString());
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

}
