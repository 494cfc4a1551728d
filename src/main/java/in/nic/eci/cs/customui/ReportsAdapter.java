/*
 * Lists incidents in a RecyclerView with id, category and status per row. It keeps the full list
 * in mValues and the displayed list in mValuesFiltered, and binding and counting use only the
 * displayed list. The Filter picks the field to match from the query itself: a query containing
 * "fst" is matched against complaint_by, and any other query is matched against status.
 * publishResults swaps in the result and calls notifyDataSetChanged.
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
import in.nic.eci.cs.models.IncidentResponse;

import java.util.ArrayList;
import java.util.List;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ViewHolder> implements View.OnClickListener, Filterable {

    private List<IncidentResponse> mValues;
    private List<IncidentResponse> mValuesFiltered;
    private OnTopicClickListener mTopicClickListener;

    public interface OnTopicClickListener {
        void onTopicClick(View view, String id, String content);
    }

    public ReportsAdapter(List<IncidentResponse> reports, OnTopicClickListener topicClickListener) {
        mValues = reports;
        // Both fields start as the caller's list, so no filter is in effect until one is
        // published.
        mValuesFiltered = reports;
        mTopicClickListener = topicClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reports_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValuesFiltered.get(position);
        // The id goes through String.valueOf because setText with an int would look it up as a
        // string resource.
        holder.text_item_report_id.setText(String.valueOf(holder.mItem.getIncident_id()));
        holder.text_item_report_type.setText((holder.mItem.getCategory()));
        holder.text_item_report_action.setText(holder.mItem.getStatus());
    }

    @Override
    public int getItemCount() {
        return mValuesFiltered.size();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // The result is built apart from mValuesFiltered, which only publishResults
                // replaces, on the UI thread.
                List<IncidentResponse> result;
                // An empty query restores the full list.
                if (charString.isEmpty()) {
                    result = mValues;
                } else {
                    List<IncidentResponse> filteredList = new ArrayList<>();
                    for (IncidentResponse item : mValues) {
                        try {
                            // For example, the query "FST-12" lowercases to "fst-12", which
                            // contains "fst", so items whose complaint_by contains "fst-12" are
                            // kept. The query "pending" instead keeps items whose status contains
                            // "pending".
                            if(charString.toLowerCase().contains("fst")) {
                                if (item.getComplaint_by().toLowerCase().contains(charString.toLowerCase())) {
                                    filteredList.add(item);
                                }
                            }
                            else{
                                if (item.getStatus().toLowerCase().contains(charString.toLowerCase())) {
                                    filteredList.add(item);
                                }
                            }
                        } catch (Exception e) {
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
                // The cast needs the result to be an ArrayList, which for an empty query means the
                // caller's list must be one.
                mValuesFiltered = (ArrayList<IncidentResponse>) filterResults.values;
                notifyDataSetChanged();
            }
        };

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Caches the three row text views. mItem holds the incident last bound to the row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView text_item_report_id;
        final TextView text_item_report_type;
        final TextView text_item_report_action;

        IncidentResponse mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            text_item_report_id = mView.findViewById(R.id.text_item_report_id);
            text_item_report_type = mView.findViewById(R.id.text_item_report_type);
            text_item_report_action = mView.findViewById(R.id.text_item_report_action);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + text_item_report_id.getText() + "'";
        }
    }
}
