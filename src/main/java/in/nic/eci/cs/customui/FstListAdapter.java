/*
 * Lists FstItem entries in a RecyclerView with their team id, name and coordinates, and each row
 * has a transfer button. Bind stores the team id as the button's tag, and a press reports that id
 * to OnTransferClickListener with a null old_fst. The Filter only switches between the full list,
 * for an empty constraint, and the current list otherwise.
 */
package in.nic.eci.cs.customui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.FstItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter's own onClick expects the clicked view to carry both a keyed tag_id tag and a plain
 * tag.
 */
public class FstListAdapter extends RecyclerView.Adapter<FstListAdapter.ViewHolder>
        implements View.OnClickListener, Filterable {

    /**
     * mValues is the full list; mValuesFiltered is what is shown, and it starts as the same list
     * object.
     */
    private List<FstItem> mValues;
    private List<FstItem> mValuesFiltered;
    /**
     * May be null; both click paths check it before calling.
     */
    private OnTransferClickListener mTransferClickListener;

    public FstListAdapter(List<FstItem> items, OnTransferClickListener listener) {
        mValues = items;
        mValuesFiltered = items;
        mTransferClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fst_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValuesFiltered.get(position);

        holder.text_fst_id.setText("FST Id: "+String.valueOf(holder.mItem.getFs_team_id()));
        holder.text_fst_name.setText(holder.mItem.getFs_team_name());
        holder.text_fst_lat.setText(holder.mItem.getFlying_latitude());
        holder.text_fst_long.setText(holder.mItem.getFlying_longitude());
        // The team id is stored as the button's plain tag, so the holder's click handler reports
        // the team currently bound to this row.
        holder.button_item_fst_xfer.setTag(holder.mItem.getFs_team_id());
    }

    @Override
    public int getItemCount() {
        return mValuesFiltered.size();
    }

    @Override
    public void onClick(final View v) {
        if (mTransferClickListener != null) {
            try {
                // Passes the keyed tag_id tag as id and the plain tag as old_fst; a missing tag_id
                // throws, the catch swallows it, and no callback runs.
                mTransferClickListener.onTransferClick(v, v.getTag(R.integer.tag_id).toString(), v.getTag().toString());
            }
            catch (Exception e) { }
        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty constraint restores the full list. A non-empty one returns the current
                // filtered list unchanged. Only publishResults assigns mValuesFiltered, on the UI
                // thread.
                List<FstItem> result = mValuesFiltered;
                if (constraint.toString().isEmpty()) {
                    result = mValues;
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Swaps the shown list and rebinds every row.
                mValuesFiltered = (ArrayList<FstItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * old_fst is null when the call comes from a row's transfer button.
     */
    public interface OnTransferClickListener {
        void onTransferClick(View view, String id, String old_fst);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;

        final TextView text_fst_id;
        final TextView text_fst_name;
        final TextView text_fst_lat;
        final TextView text_fst_long;
        final Button button_item_fst_xfer;

        FstItem mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            text_fst_id = (TextView) view.findViewById(R.id.text_item_fst_id);
            text_fst_name = (TextView) view.findViewById(R.id.text_item_fst_name);
            text_fst_lat = (TextView) view.findViewById(R.id.text_item_fst_lat);
            text_fst_long = (TextView) view.findViewById(R.id.text_item_fst_long);
            button_item_fst_xfer = (Button) view.findViewById(R.id.button_item_fst_xfer);
            // Set once per holder, it reads the tag at click time, so a rebound holder reports its
            // new team; it passes null as old_fst.
            button_item_fst_xfer.setOnClickListener(v -> {
                if (mTransferClickListener != null) {
                    mTransferClickListener.onTransferClick(v, v.getTag().toString(), null);
                }
            });

        }

        @Override
        public String toString() {
            // Appends a quoted empty string to the default holder text.
            return super.toString() + " ''";
        }
    }
}
