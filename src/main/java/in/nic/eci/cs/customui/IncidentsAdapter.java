/*
 * Binds a list of incident reports to RecyclerView cards and narrows that list with a text filter.
 * Two lists are kept. mValues holds every item and mValuesFiltered holds what is shown.
 * getItemCount and onBindViewHolder read only the filtered list, and the filter swaps it and then
 * redraws. Each card shows the id, location, category, texts, dates, a media thumbnail and a
 * status button coloured by status. The thumbnail, the status button and the card root all carry
 * the media URL, incident id and status as tags and route clicks to one handler, which passes the
 * id and URL to the listener given at construction.
 */
package in.nic.eci.cs.customui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.IncidentResponse;

import java.util.ArrayList;
import java.util.List;

public class IncidentsAdapter
        extends RecyclerView.Adapter<IncidentsAdapter.ViewHolder> implements View.OnClickListener, Filterable {

    /**
     * The full source list. The filter always searches this list, never the subset on screen, so
     * successive queries do not narrow each other.
     */
    private List<IncidentResponse> mValues;
    /**
     * Starts as the same list object as mValues, so the unfiltered adapter shows every item.
     */
    private List<IncidentResponse> mValuesFiltered;
    private OnTopicClickListener mTopicClickListener;

    /**
     * Shared by all cards. Each onCreateViewHolder replaces it with a freshly loaded, red-tinted
     * drawable, which later binds use as the thumbnail's failure image.
     */
    private Drawable failureDrawable;

    public IncidentsAdapter(List<IncidentResponse> items, OnTopicClickListener listener) {
        mValues = items;
        mValuesFiltered = items;
        mTopicClickListener = listener;
    }

    @Override
    public IncidentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.incidents_list_item, parent, false);

        failureDrawable = view.getResources().getDrawable(R.drawable.ic_error_black_96dp);
        DrawableCompat.setTint(failureDrawable, Color.RED);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValuesFiltered.get(position);
        // A reused holder may have been left on another flipper child, so every bind returns it to
        // the first child.
        holder.mFlipper.setDisplayedChild(0);
        holder.text_item_issue_id.setText(String.format(holder.text_item_issue_id.getResources().getString(R.string.format_cvigil_id), holder.mItem.getIncident_id()));
        // Both an empty value and the literal "NA" count as no location.
        holder.text_item_issue_location.setText(
                (TextUtils.isEmpty(holder.mItem.getGps_location()) || "NA".equals(holder.mItem.getGps_location())) ? "Location Unavailable" : holder.mItem.getGps_location());
        holder.text_item_issue_cat.setText(holder.mItem.getCategory());
        holder.text_item_issue_desc.setText(
                (TextUtils.isEmpty(holder.mItem.getDescription())) ? "Description Unavailable" : holder.mItem.getDescription());
        // trim() makes a reply of only whitespace count as missing. The description and RO reply
        // are checked only for being empty.
        holder.text_item_issue_reply.setText(
                (!TextUtils.isEmpty(holder.mItem.getComplaint_squad_reply())
                        && holder.mItem.getComplaint_squad_reply().trim().length() != 0) ? holder.mItem.getComplaint_squad_reply() : "Field Unit Reply Unavailable");
        holder.text_item_issue_date.setText(holder.mItem.getCreated_at());
        holder.text_item_ro_date.setText(holder.mItem.getUpdated_at());
        holder.text_item_ro_reply.setText((TextUtils.isEmpty(holder.mItem.getComplaint_ro_reply())) ? "NOT YET REPLIED" : holder.mItem.getComplaint_ro_reply());

        // Only the first of several comma-separated media URLs is shown as the thumbnail
        String media_url = holder.mItem.getMedia_url();
        if (media_url.contains(",")) {
            // Example: "a.jpg,b.mp4" keeps "a.jpg", so a mixed list shows an image thumbnail even
            // when later entries are videos.
            media_url = media_url.split(",")[0];
        }
        // The icon type is chosen by substring of the first URL, and .mp4 is tested before .pdf.
        if (media_url.contains(".mp4")) {
            holder.img_issue_static_map.setImageResource(R.drawable.ic_vid_play);
        } else if (media_url.contains(".pdf")) {
            holder.img_issue_static_map.setImageResource(R.drawable.ic_pdf);
        } else {
            // Fresco decodes the image scaled down toward 200 by 250 pixels, which keeps list
            // thumbnails small in memory.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(media_url))
                    .setResizeOptions(new ResizeOptions(200, 250))
                    .build();

            // Passing the old controller lets Fresco reuse it for a recycled view instead of
            // creating a new one.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.img_issue_static_map.getController())
                    .setImageRequest(imageRequest)
                    .build();

            holder.img_issue_static_map.setController(controller);
            ProgressBarDrawable pbarDrawable = new ProgressBarDrawable();
            pbarDrawable.setColor(Color.parseColor("#49ACE1"));
            pbarDrawable.setBackgroundColor(Color.parseColor("#28303A"));
            pbarDrawable.setRadius(3);
            // The progress bar and failure image are set on every bind of an image thumbnail.
            // failureDrawable is the one from the latest onCreateViewHolder.
            holder.img_issue_static_map.getHierarchy().setProgressBarImage(pbarDrawable);
            holder.img_issue_static_map.getHierarchy().setFailureImage(failureDrawable, ScalingUtils.ScaleType.CENTER);
        }

        // The plain tag keeps the full, unsplit URL list, not just the thumbnail URL, and onClick
        // passes it on unchanged.
        holder.img_issue_static_map.setTag(holder.mItem.getMedia_url());
        holder.img_issue_static_map.setTag(R.integer.tag_id, holder.mItem.getIncident_id());
        holder.img_issue_static_map.setTag(R.integer.tag_title, holder.mItem.getStatus());

        // The first matching substring wins. Example: "Rejected" gets the dark overlay colour and
        // "Replied" gets cyan. A status containing both "replied" and "overdue" is cyan, because
        // "replied" is tested first. Anything that matches none of these is blue.
        if (holder.mItem.getStatus().toLowerCase().contains("dropped")||holder.mItem.getStatus().toLowerCase().contains("rejected")) {
            holder.button_issue_status.setBackgroundColor(holder.button_issue_status.getResources().getColor(R.color.black_overlay));
        } else if (holder.mItem.getStatus().toLowerCase().contains("disposed")) {
            holder.button_issue_status.setBackgroundColor(holder.button_issue_status.getResources().getColor(R.color.colorGreen));
        } else if (holder.mItem.getStatus().toLowerCase().contains("replied")) {
            holder.button_issue_status.setBackgroundColor(holder.button_issue_status.getResources().getColor(R.color.colorCyan));
        } else if (holder.mItem.getStatus().toLowerCase().contains("overdue")) {
            holder.button_issue_status.setBackgroundColor(holder.button_issue_status.getResources().getColor(R.color.colorRed));
        } else {
            holder.button_issue_status.setBackgroundColor(holder.button_issue_status.getResources().getColor(R.color.colorBlue));
        }
        holder.button_issue_status.setText(holder.mItem.getStatus());

        // The card root and status button get the same three tags as the thumbnail, so a click on
        // any of the three views yields the same id and URL in onClick.
        holder.mView.setTag(holder.mItem.getMedia_url());
        holder.mView.setTag(R.integer.tag_id, holder.mItem.getIncident_id());
        holder.mView.setTag(R.integer.tag_title, holder.mItem.getStatus());
        holder.button_issue_status.setTag(holder.mItem.getMedia_url());
        holder.button_issue_status.setTag(R.integer.tag_id, holder.mItem.getIncident_id());
        holder.button_issue_status.setTag(R.integer.tag_title, holder.mItem.getStatus());

    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the number of rows shrinks with the query.
        return mValuesFiltered.size();
    }

    @Override
    public void onClick(View v) {
        // With a null listener, clicks do nothing. A view missing either tag throws, and the catch
        // drops that click.
        if (null != mTopicClickListener) {
            try {
                // The incident id goes in as the id argument and the media URL list as the url
                // argument.
                mTopicClickListener.onTopicClick(v, v.getTag(R.integer.tag_id).toString(), v.getTag().toString());
            }catch (Exception e){

            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread. charSequence must not be null, since toString is called
                // on it directly.
                String charString = charSequence.toString();
                // An empty query restores the full list. The result is built apart from
                // mValuesFiltered, which only publishResults replaces, on the UI thread.
                List<IncidentResponse> result;
                if (charString.isEmpty()) {
                    result = mValues;
                } else {
                    List<IncidentResponse> filteredList = new ArrayList<>();
                    // Each row is tested on its own. A row whose compared field is null throws
                    // inside the try and is left out of the result.
                    for (IncidentResponse row : mValues) {
                        // Queries mentioning "fst" match the complainant, all others match the status
                        try {
                            if (charString.toLowerCase().contains("fst")) {
                                // The match is a case-insensitive substring test on the whole
                                // query, "fst" included. Example: the query "FST-2" matches the
                                // complainant "fst-2 north".
                                if (row.getComplaint_by().toLowerCase().contains(charString.toLowerCase())) {
                                    filteredList.add(row);
                                }
                            } else {
                                if (row.getStatus().toLowerCase().contains(charString.toLowerCase())) {
                                    filteredList.add(row);
                                }
                            }
                        }catch (Exception e){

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
                // Runs on the UI thread. Replacing the list reference and calling
                // notifyDataSetChanged redraws every row against the new subset.
                mValuesFiltered = (ArrayList<IncidentResponse>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Called only from onClick above, with the clicked view and the values of its tags.
     */
    public interface OnTopicClickListener {
        /**
         * IncidentsAdapter passes the incident id as id and the unsplit media URL list as url.
         */
        public void onTopicClick(View view, String id, String url);
    }

    /**
     * Holds each card's child views, found once per inflated layout so that binds do not look them
     * up again. mItem is reassigned on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ViewFlipper mFlipper;
        final TextView text_item_issue_id;
        final TextView text_item_issue_location;
        final TextView text_item_issue_cat;
        final TextView text_item_issue_desc;
        final TextView text_item_issue_date;
        final SimpleDraweeView img_issue_static_map;
        final Button button_issue_status;
        final TextView text_item_issue_reply;
        final SimpleDraweeView img_issue_reply;
        final TextView text_item_ro_date;
        final TextView text_item_ro_reply;
        final Button button_ro_back;

        IncidentResponse mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mFlipper = (ViewFlipper) mView.findViewById(R.id.item_flipper);
            text_item_issue_id = (TextView) mView.findViewById(R.id.text_item_issue_id);
            text_item_issue_location = (TextView) mView.findViewById(R.id.text_item_issue_location);
            text_item_issue_cat = (TextView) mView.findViewById(R.id.text_item_issue_cat);
            text_item_issue_desc = (TextView) mView.findViewById(R.id.text_item_issue_desc);
            text_item_issue_date = (TextView) mView.findViewById(R.id.text_item_issue_date);
            img_issue_static_map = (SimpleDraweeView) mView.findViewById(R.id.img_issue_static_map);
            button_issue_status = (Button) mView.findViewById(R.id.button_issue_status);
            text_item_issue_reply = (TextView) mView.findViewById(R.id.text_item_issue_reply);
            img_issue_reply = (SimpleDraweeView) mView.findViewById(R.id.img_issue_reply);
            text_item_ro_date = (TextView) mView.findViewById(R.id.text_item_ro_date);
            text_item_ro_reply = (TextView) mView.findViewById(R.id.text_item_ro_reply);
            button_ro_back = (Button) mView.findViewById(R.id.button_ro_back);
            // Listeners are set once here, not on each bind. The adapter's onClick tells cards
            // apart by the tags that each bind refreshes.
            img_issue_static_map.setOnClickListener(IncidentsAdapter.this);
            button_issue_status.setOnClickListener(IncidentsAdapter.this);
            mView.setOnClickListener(IncidentsAdapter.this);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + text_item_issue_cat.getText() + "'";
        }
    }
}
