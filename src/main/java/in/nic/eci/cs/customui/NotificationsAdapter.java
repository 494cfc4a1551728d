/*
 * Shows notifications in a RecyclerView, one row with a creation date and text per item. mValues
 * holds the full list and mValuesFiltered holds what is displayed, and every bind and count reads
 * the displayed list. getFilter's Filter builds a matching subset off the UI thread.
 * publishResults then swaps it in and calls notifyDataSetChanged.
 */
package in.nic.eci.cs.customui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> implements View.OnClickListener, Filterable {

    private List<Notification> mValues;
    private List<Notification> mValuesFiltered;
    private OnTopicClickListener mTopicClickListener;

    public interface OnTopicClickListener {
        void onTopicClick(View view, String id, String content);
    }

    /**
     * Both fields start as the same list object, so before any filtering the rows are the caller's
     * list.
     */
    public NotificationsAdapter(List<Notification> notifications, OnTopicClickListener topicClickListener) {
        mValues = notifications;
        mValuesFiltered = notifications;
        mTopicClickListener = topicClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notif_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position indexes the filtered list, not mValues.
        holder.mItem = mValuesFiltered.get(position);
        holder.text_item_notif_date.setText(holder.mItem.getCreated_at());
        holder.text_item_notif_content.setText(holder.mItem.getText());
    }

    @Override
    public int getItemCount() {
        return mValuesFiltered.size();
    }

    @Override
    public void onClick(View view) {
        // Reads the tag_id tag and the default tag from the clicked view. If either is missing,
        // the resulting NullPointerException is swallowed and no callback is made.
        if (mTopicClickListener != null) {
            try {
                mTopicClickListener.onTopicClick(view, view.getTag(R.integer.tag_id).toString(), view.getTag().toString());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Notification> result;
                if (charString.isEmpty()) {
                    // Filter runs performFiltering on a worker thread. Only publishResults assigns
                    // the result to mValuesFiltered, on the UI thread, and refreshes.
                    result = mValues;
                } else {
                    // Matching is a case-insensitive substring test on the notification text. For
                    // example, the query "Poll" keeps an item whose text is "polling station
                    // changed".
                    List<Notification> filteredList = new ArrayList<>();
                    for (Notification item : mValues) {
                        if (item.getText().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast needs the result to be an ArrayList. For an empty query the result is
                // mValues itself, so the caller's list must be an ArrayList too.
                mValuesFiltered = (ArrayList<Notification>) filterResults.values;
                notifyDataSetChanged();
            }
        };

    }

    /**
     * Caches the date and content views once per inflated row. mItem holds the notification last
     * bound to the row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView text_item_notif_date;
        final TextView text_item_notif_content;
        Notification mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            text_item_notif_date = mView.findViewById(R.id.text_item_notif_date);
            text_item_notif_content = mView.findViewById(R.id.text_item_notif_content);
        }

        @Override
        public String toString() {
            // Adds the shown date to the default description for debugging output.
            return super.toString() + " '" + text_item_notif_date.getText() + "'";
        }
    }
}
