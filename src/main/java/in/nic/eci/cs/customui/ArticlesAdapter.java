/*
 * Binds a list of NewsDetailResponse items to article rows that show a title, a date and a Fresco
 * image, and forwards taps to an OnItemClickListener. onBindViewHolder copies the title,
 * description, image string and first file URL into view tags on both the row and its image. The
 * adapter itself is the click listener for every row and image, so onClick has no holder or
 * position. It rebuilds the callback arguments from the tags of the clicked view alone. The list
 * is held by reference, so callers must notify the adapter after changing it.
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

public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ViewHolder> implements View.OnClickListener{

    /**
     * Backing list, held by reference; getItemCount and onBindViewHolder read it directly, so it
     * must be non-null.
     */
    private List<NewsDetailResponse> mValues;

    /**
     * May be null, in which case onClick ignores every tap.
     */
    private OnItemClickListener mItemClickListener;

    public ArticlesAdapter(List<NewsDetailResponse> list, OnItemClickListener listener) {
        mValues = list;
        this.mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.articles_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // mItem records the bound item on the holder, but onClick never reads it; the tags set
        // below are the only data a tap carries.
        holder.mItem = mValues.get(position);
        holder.text_item_article_title.setText(holder.mItem.getTitle());
        holder.text_item_article_date.setText(holder.mItem.getDate());

        // The image URI is set only for a non-empty image string. Otherwise a reused row is
        // cleared of the earlier article's image.
        if (!TextUtils.isEmpty(holder.mItem.getImage())){
            holder.img_article.setImageURI(Uri.parse(holder.mItem.getImage()));
        } else {
            holder.img_article.setImageURI((Uri) null);
        }

        // Title and description are stored as they are, so a null one makes onClick throw on
        // toString, and its catch drops the tap.
        holder.mView.setTag(R.integer.tag_title, holder.mItem.getTitle());
        holder.mView.setTag(R.integer.tag_desc, holder.mItem.getDescription());

        // Only the first file's URL is used; a null or empty file list, or an empty URL, stores ""
        // so a reused row never keeps an older URL.
        if (holder.mItem.getFiles() != null && holder.mItem.getFiles().size() > 0 && !TextUtils.isEmpty(holder.mItem.getFiles().get(0).getUrl())){
            holder.mView.setTag(R.integer.tag_url, holder.mItem.getFiles().get(0).getUrl());
        }else{
            holder.mView.setTag(R.integer.tag_url, "");
        }
        // The key-less tag holds the image string, which onClick passes on as imgUrl. A null image
        // falls back to "", as the URL tag does.
        holder.mView.setTag(holder.mItem.getImage() == null ? "" : holder.mItem.getImage());

        // The image carries the same four tags as the row because it has its own click listener,
        // and onClick reads tags only from the clicked view.
        holder.img_article.setTag(R.integer.tag_title, holder.mItem.getTitle());
        holder.img_article.setTag(R.integer.tag_desc, holder.mItem.getDescription());
        holder.img_article.setTag(holder.mItem.getImage() == null ? "" : holder.mItem.getImage());

        if (holder.mItem.getFiles() != null && holder.mItem.getFiles().size() > 0 && !TextUtils.isEmpty(holder.mItem.getFiles().get(0).getUrl())){
            holder.img_article.setTag(R.integer.tag_url, holder.mItem.getFiles().get(0).getUrl());
        }else{
            holder.img_article.setTag(R.integer.tag_url, "");
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null){
            // Arguments go in listener order: the clicked view's parent, title, description, the
            // key-less image tag, then the URL tag. Any exception from a null tag or from the
            // listener is swallowed, so a failed tap has no visible effect.
            try {
                mItemClickListener.onItemClick((ViewGroup) v.getParent(), v.getTag(R.integer.tag_title).toString(), v.getTag(R.integer.tag_desc).toString(), v.getTag().toString(), v.getTag(R.integer.tag_url).toString());
            }catch (Exception e){

            }
        }
    }

    /**
     * Looks up the row's subviews once per inflated view and registers the enclosing adapter as
     * click listener on both the row and the image.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final View mView;

        final TextView text_item_article_title;
        final TextView text_item_article_text;
        final TextView text_item_article_date;
        final SimpleDraweeView img_article;

        NewsDetailResponse mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            text_item_article_title = (TextView) view.findViewById(R.id.text_item_article_title);
            text_item_article_text = (TextView) view.findViewById(R.id.text_item_article_text);
            text_item_article_date = (TextView) view.findViewById(R.id.text_item_article_date);
            img_article = (SimpleDraweeView) view.findViewById(R.id.img_article);

            img_article.setOnClickListener(ArticlesAdapter.this);

            mView.setOnClickListener(ArticlesAdapter.this);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + text_item_article_title.getText() + "'";
        }
    }

    /**
     * title, description, imgUrl and url come from the clicked view's tags; imgUrl and url are ""
     * rather than null when the item has none.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, String title, String description,String imgUrl, String url);
    }
}
