/*
 * Shows support topics in a RecyclerView, one row each with status, title, and author name, group
 * and photo. onBindViewHolder writes the topic id, title and first message content onto the row
 * under resource-id keys. Each ViewHolder registers the adapter as its row's click listener, and
 * onClick reads those keyed tags back to call OnTopicClickListener.
 */
package in.nic.eci.cs.customui;

import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.SupportDetailResponse;

import java.util.List;

public class SupportTopicsAdapter extends RecyclerView.Adapter<SupportTopicsAdapter.ViewHolder> implements View.OnClickListener {
    private List<SupportDetailResponse> mValues;
    private OnTopicClickListener mTopicClickListener;

    public interface OnTopicClickListener {
        void onTopicClick(View view, String id, String title, String desc);
    }

    public SupportTopicsAdapter(List<SupportDetailResponse> items, OnTopicClickListener topicClickListener) {
        mValues = items;
        mTopicClickListener = topicClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.support_topics_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // Both branches set the style and text, so a reused row never keeps the previous topic's
        // bold. For example, a topic with new content and status "open" shows "open *".
        if(holder.mItem.isHasNew()) {
            holder.item_topic_post_days.setTypeface(holder.item_topic_post_days.getTypeface(), Typeface.BOLD);
            holder.item_topic_post_days.setText(holder.mItem.getStatus().getInternalName()+" *");
        }
        else {
            holder.item_topic_post_days.setTypeface(holder.item_topic_post_days.getTypeface(), Typeface.NORMAL);
            holder.item_topic_post_days.setText(holder.mItem.getStatus().getInternalName());
        }

        // The title is rendered from HTML.
        holder.item_topic_content.setText(Html.fromHtml(holder.mItem.getTitle()));
        // Produces "name (group name)". A null author or primary group throws here.
        holder.item_topic_author_name.setText(holder.mItem.getFirstMessage().getAuthor().getName() + " (" + holder.mItem.getFirstMessage().getAuthor().getPrimaryGroup().getName() + ")");
        // When the photo URL is null or empty, the image is left as it was, which on a reused row
        // is the earlier topic's photo.
        if (!TextUtils.isEmpty(holder.mItem.getFirstMessage().getAuthor().getPhotoUrl()))
            holder.item_topic_author_image.setImageURI(Uri.parse(holder.mItem.getFirstMessage().getAuthor().getPhotoUrl()));

        // These keyed tags are what onClick reads, so they have to be set on every bind.
        holder.mView.setTag(R.integer.tag_id, holder.mItem.getId());
        holder.mView.setTag(R.integer.tag_title, holder.mItem.getTitle());
        holder.mView.setTag(R.integer.tag_desc, holder.mItem.getFirstMessage().getContent());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onClick(View view) {
        if (null != mTopicClickListener) {
            try {
                // Each tag is turned into a String. A missing tag throws NullPointerException,
                // which is swallowed, so no callback is made.
                mTopicClickListener.onTopicClick(view,
                        view.getTag(R.integer.tag_id).toString(),
                        view.getTag(R.integer.tag_title).toString(),
                        view.getTag(R.integer.tag_desc).toString());
            } catch (Exception e) {
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        TextView item_topic_post_days;
        TextView item_topic_content;

        SimpleDraweeView item_topic_author_image;
        TextView item_topic_author_name;

        SupportDetailResponse mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            item_topic_post_days = (TextView) view.findViewById(R.id.item_topic_post_days);
            item_topic_content = (TextView) view.findViewById(R.id.item_topic_content);
            item_topic_author_image = (SimpleDraweeView) view.findViewById(R.id.item_topic_author_image);
            item_topic_author_name = (TextView) view.findViewById(R.id.item_topic_author_name);
            // The listener is set once per holder when it is created, not on every bind.
            mView.setOnClickListener(SupportTopicsAdapter.this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + item_topic_content.getText() + "'";
        }
    }
}
