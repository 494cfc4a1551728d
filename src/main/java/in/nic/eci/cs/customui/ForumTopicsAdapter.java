/*
 * Shows a list of incident cases in a RecyclerView, where each row gets its age, a countdown to an
 * assignment deadline, a favourite checkbox, its distance from the device, highlight badges and a
 * status marker. Two lists are kept: mValues holds every incident, and mValuesFiltered holds the
 * rows on screen, which the Filter rebuilds from mValues. Binding a row writes its computed
 * distance back into the matching item in mValues, and the filter's distance check reads that
 * field. Favourites live in the shared string MenuActivity.FAVOURITES as "<id>" tokens. Taps reach
 * OnTopicClickListener with the incident that was tapped.
 */
package in.nic.eci.cs.customui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.IncidentResponse;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The adapter is itself the View.OnClickListener, so every row shares one click handler that
 * recovers its row from the view's tag.
 */
public class ForumTopicsAdapter extends RecyclerView.Adapter<ForumTopicsAdapter.ViewHolder> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Filterable {

    /**
     * Full incident list as passed in; each filter run starts from it, and bind updates
     * gps_distance on its items.
     */
    private List<IncidentResponse> mValues;
    /**
     * Rows on screen; it starts as the same list object as mValues and is replaced only in
     * publishResults.
     */
    private List<IncidentResponse> mValuesFiltered;
    /**
     * Either listener may be null; each call site checks before calling.
     */
    private OnTopicClickListener mTopicClickListener;
    private OnTopicCheckListener mTopicCheckListener;

    private Drawable failureDrawable;

    public ForumTopicsAdapter(List<IncidentResponse> items, OnTopicClickListener clickListener, OnTopicCheckListener checkListener) {
        mValues = items;
        mValuesFiltered = items;
        mTopicClickListener = clickListener;
        mTopicCheckListener = checkListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.incident_list_item, parent, false);
        failureDrawable = view.getResources().getDrawable(R.drawable.ic_error_black_96dp);
        DrawableCompat.setTint(failureDrawable, Color.RED);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Holders are marked not recyclable, so each row keeps its own timer and checkbox
        // listener; onViewDetachedFromWindow cancels the timer when the row leaves.
        holder.setIsRecyclable(false);
        holder.mItem = mValuesFiltered.get(position);

        // Utility.getDateDays gives the day count as text; "0" shows posted_today, and any other
        // value, e.g. "3", is put into format_posted_back.
        if("0".equals(Utility.getDateDays(holder.mItem.getCreated_at())))
            holder.text_item_issue_posted_ago.setText(holder.text_item_issue_posted_ago.getResources().getString(R.string.posted_today));
        else
            holder.text_item_issue_posted_ago.setText(String.format(holder.text_item_issue_posted_ago.getResources().getString(R.string.format_posted_back), Utility.getDateDays(holder.mItem.getCreated_at())));

        // Time since assignment in whole seconds is compared with Constants.TIMER_SEC. Example:
        // assigned 250 s ago with a 900 s deadline gives a countdown of (900 - 250) * 1000 =
        // 650000 ms, ticking each second. A null or unparsable assigned_at lands in the empty
        // catch and leaves the timer text untouched.
        try {
            Date assignedAt = Constants.sdfDate.parse(holder.mItem.getAssigned_at());
            long diff = System.currentTimeMillis() - assignedAt.getTime();
            long elapsedSeconds = diff / 1000;
            long deadlineSeconds = Constants.TIMER_SEC;

            // Any earlier countdown on this holder is stopped first, or two timers would write to
            // the same TextView.
            if(holder.timer != null)
                holder.timer.cancel();

            // Once past the deadline, no timer is started and the text reads overdue at once.
            if(elapsedSeconds > deadlineSeconds) {
                holder.text_item_issue_timer.setText(holder.text_item_issue_timer.getResources().getString(R.string.overdue));
            }
            else{
                holder.timer = new CountDownTimer((deadlineSeconds - elapsedSeconds) * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows minutes and leftover seconds, each passed through format_count,
                        // joined by a colon. Example: 125000 ms gives 2 minutes and 125 - 120 = 5
                        // seconds.
                        holder.text_item_issue_timer.setText(String.format(holder.text_item_issue_timer.getResources().getString(R.string.format_count), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)).concat(":").concat(String.format(holder.text_item_issue_timer.getResources().getString(R.string.format_count), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
                    }
                    @Override
                    public void onFinish() {
                        // Runs when the countdown reaches zero while the row is still attached.
                        holder.text_item_issue_timer.setText(holder.text_item_issue_timer.getResources().getString(R.string.overdue));
                    }
                };
                holder.timer.start();
            }
        }
        catch (Exception e) { }

        holder.text_item_issue_id.setText(String.format(holder.text_item_issue_posted_ago.getResources().getString(R.string.format_cvigil_id), holder.mItem.getIncident_id()));
        // FAVOURITES is one string of "<id>" tokens; the brackets stop id 12 from matching inside
        // "<123>".
        holder.check_item_issue_fav.setChecked(in.nic.eci.cs.ui.MenuActivity.FAVOURITES.contains("<" + holder.mItem.getIncident_id() + ">"));
        holder.check_item_issue_fav.setTag(holder.mItem.getIncident_id());
        // The listener is attached after setChecked, so on a new holder, restoring the saved state
        // does not run it.
        holder.check_item_issue_fav.setOnCheckedChangeListener((cb, isChecked) -> {
            String favTag = "<".concat(String.valueOf(holder.mItem.getIncident_id())).concat(">");
            if(isChecked) {
                // Checking appends the token only if it is absent, so no duplicates build up;
                // unchecking removes every copy through replace.
                if(!in.nic.eci.cs.ui.MenuActivity.FAVOURITES.contains(favTag))
                    in.nic.eci.cs.ui.MenuActivity.FAVOURITES = in.nic.eci.cs.ui.MenuActivity.FAVOURITES.concat(favTag);
            }
            else
                in.nic.eci.cs.ui.MenuActivity.FAVOURITES = in.nic.eci.cs.ui.MenuActivity.FAVOURITES.replace(favTag, "");
        });

        holder.text_item_issue_category.setText(holder.mItem.getCategory());

        holder.mItem.getMedia_url().contains("mp4");

        // Distance runs from MenuActivity.mCurrentLocation to the incident's parsed lat/long. A
        // missing location or unparsable coordinate goes to the empty catch and leaves both the
        // distance text and gps_distance unchanged.
        try {
            LatLng currentLatLng = new LatLng(in.nic.eci.cs.ui.MenuActivity.mCurrentLocation.getLatitude(), in.nic.eci.cs.ui.MenuActivity.mCurrentLocation.getLongitude());
            LatLng incidentPosition = new LatLng(Double.parseDouble(holder.mItem.getLocation_lat()), Double.parseDouble(holder.mItem.getLocation_long()));
            String distBtw = Utility.formatDistanceBetween(currentLatLng, incidentPosition);
            holder.text_item_issue_distance.setText(String.format(holder.text_item_issue_distance.getResources().getString(R.string.format_distance), distBtw));

            // Stored under the tag_distance key, so it sits alongside the plain position tag set
            // at the end of bind.
            holder.mView.setTag(R.integer.tag_distance, distBtw);
            // The first word of the distance text becomes gps_distance on the item in mValues
            // found by incident id. Text containing "kilo" is multiplied by 1000, e.g. "3
            // kilometers" stores 3000; other text stores the number as is. A decimal such as "2.5"
            // fails Integer.valueOf, and nothing is stored.
            if(distBtw.contains("kilo")) {
                String valDist = distBtw.split(" ")[0].trim();
                Utility.searchItem((ArrayList) mValues, holder.mItem.getIncident_id()).setGps_distance(Integer.valueOf(valDist) * 1000);
            }
            else {
                String valDist = distBtw.split(" ")[0].trim();
                Utility.searchItem((ArrayList) mValues, holder.mItem.getIncident_id()).setGps_distance(Integer.valueOf(valDist));
            }
        }
        catch (Exception e) { }

        holder.text_item_issue_location.setText(holder.mItem.getGps_location());

        // The landmark is hidden when it is empty or reads "na" in any case after trimming.
        if (TextUtils.isEmpty(holder.mItem.getLocation()) || "na".equalsIgnoreCase(holder.mItem.getLocation().trim())) {
            holder.text_item_issue_landmark.setVisibility(View.GONE);
        }
        else {
            holder.text_item_issue_landmark.setText(holder.mItem.getLocation());
        }

        // The highlighter and time fill format_highlighted; with no highlighter, a fixed
        // no-highlights text is shown.
        if (!TextUtils.isEmpty(holder.mItem.getHighlighted_by())) {
            holder.text_item_issue_highlighted.setText(String.format(holder.text_item_issue_highlighted.getResources().getString(R.string.format_highlighted), holder.mItem.getHighlighted_by(), holder.mItem.getHighlighted_at()));
        } else {
            holder.text_item_issue_highlighted.setText(R.string.text_no_highlights);
        }

        try {
            // Each badge shows when the highlights text contains that enum constant's name. A null
            // highlights value throws on the first check, and the catch leaves all four badges as
            // they were.
            holder.text_highlight_urgent_case.setVisibility(holder.mItem.getHighlights().contains(Constants.HIGHLIGHTS.URGENT.name()) ? View.VISIBLE : View.GONE);
            holder.text_highlight_vip_case.setVisibility(holder.mItem.getHighlights().contains(Constants.HIGHLIGHTS.VIP.name()) ? View.VISIBLE : View.GONE);
            holder.text_highlight_early.setVisibility(holder.mItem.getHighlights().contains(Constants.HIGHLIGHTS.EARLY.name()) ? View.VISIBLE : View.GONE);
            holder.text_highlight_ext.setVisibility(holder.mItem.getHighlights().contains(Constants.HIGHLIGHTS.EXTENSIVE.name()) ? View.VISIBLE : View.GONE);
        }
        catch (Exception e) { }

        // A count of zero or below shows the off icon and hides the number with INVISIBLE, which
        // keeps its space in the layout.
        if (holder.mItem.getHighlight_count() <= 0) {
            holder.fab_highlight_count.setImageResource(R.drawable.ic_highlight_off);
            holder.text_highlight_count.setVisibility(View.INVISIBLE);
        } else {
            holder.text_highlight_count.setText(String.valueOf(holder.mItem.getHighlight_count()));
            holder.fab_highlight_count.setImageResource(R.drawable.ic_highlight_on);
            holder.text_highlight_count.setVisibility(View.VISIBLE);
        }

        // Status is matched by lowercase substring, and the first match in this order wins, so
        // "Reassigned" takes the assigned branch. Assigned and accepted share one marker, and a
        // status matching none keeps the layout's default image.
        if (holder.mItem.getStatus().toLowerCase().contains("new")) {
            holder.img_item_issue_status.setImageResource(R.drawable.ic_marker_new_1);
        } else if (holder.mItem.getStatus().toLowerCase().contains("assigned")) {
            holder.img_item_issue_status.setImageResource(R.drawable.ic_marker_accepted_1);
        } else if (holder.mItem.getStatus().toLowerCase().contains("accepted")) {
            holder.img_item_issue_status.setImageResource(R.drawable.ic_marker_accepted_1);
        } else if (holder.mItem.getStatus().toLowerCase().contains("replied")) {
            holder.img_item_issue_status.setImageResource(R.drawable.ic_marker_replied_1);
        } else if (holder.mItem.getStatus().toLowerCase().contains("rejected")) {
            holder.img_item_issue_status.setImageResource(R.drawable.ic_marker_rejected_1);
        } else if (holder.mItem.getStatus().toLowerCase().contains("dropped")) {
            holder.img_item_issue_status.setImageResource(R.drawable.ic_marker_dropped_1);
        } else if (holder.mItem.getStatus().toLowerCase().contains("disposed")) {
            holder.img_item_issue_status.setImageResource(R.drawable.ic_marker_disposed_1);
        } else if (holder.mItem.getStatus().toLowerCase().contains("escalated")) {
            holder.img_item_issue_status.setImageResource(R.drawable.ic_marker_escalated_1);
        }

        // The adapter position is the plain tag that onClick turns back into an index into
        // mValuesFiltered; publishResults rebinds every row, so the tags follow a new filtered
        // list.
        holder.mView.setTag(position);
        holder.mView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // Only filtered rows are counted, so an empty filter result shows an empty list.
        return mValuesFiltered.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // A row that is never recycled leaves the list for good, so its countdown stops with it.
        if (holder.timer != null)
            holder.timer.cancel();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // An empty or null constraint restores the full list. The result is built apart
                // from mValuesFiltered, which only publishResults replaces, on the UI thread.
                List<IncidentResponse> result;
                if (TextUtils.isEmpty(constraint)) {
                    result = mValues;
                } else {
                    // A constraint with more than three "_" parts and "<"/">" markers is a
                    // structured filter: day range, max distance, categories, image flag, video
                    // flag, statuses. Categories and statuses are lists of "<name>" tokens. Any
                    // other non-empty constraint is matched against status text and case id.
                    String cons[] = constraint.toString().split("_");
                    // Example of the structured form: "1_0_<A>_-_-_<New>" splits into six parts.
                    // Fewer than four parts, or a missing bracket, falls through to the plain
                    // search.
                    if(cons.length > 3 && constraint.toString().contains("<") && constraint.toString().contains(">")){

                        if("0_0_-_-_-_-".contains(constraint.toString())){
                            result = mValues;
                        }
                        else {
                            ArrayList<IncidentResponse> filteredList = new ArrayList<>();
                            // Each row is tested on six flags that start false, and it is kept
                            // only if all six end true; a check that throws leaves its flag false.
                            for (IncidentResponse row : mValues) {
                                boolean day = false;
                                boolean dist = false;
                                boolean catg = false;
                                boolean imag = false;
                                boolean vide = false;
                                boolean stat = false;

                                try {
                                    // Day code in cons[0]: "1" keeps rows with getDateDiff up to
                                    // 15, "2" up to 30, "3" up to 60, "4" up to 60 * 24, and any
                                    // other code keeps all rows. Example: code "2" with a diff of
                                    // 40 gives true on the first line and false on the second.
                                    day = !("1".equals(cons[0]) && Utility.getDateDiff(row.getCreated_at()) > 15);
                                    day = "2".equals(cons[0]) && Utility.getDateDiff(row.getCreated_at()) > 30 ? false : day;
                                    day = "3".equals(cons[0]) && Utility.getDateDiff(row.getCreated_at()) > 60 ? false : day;
                                    day = "4".equals(cons[0]) && Utility.getDateDiff(row.getCreated_at()) > (60 * 24) ? false : day;
                                }
                                catch (Exception e){ day = false; }
                                // A cons[1] of "0" means no distance limit; otherwise gps_distance
                                // must not exceed it, so a limit of 500 drops a row at 3000.
                                // Non-numeric text makes the flag false.
                                try { dist = Integer.parseInt(cons[1]) == 0 ? true : row.getGps_distance() <= Integer.parseInt(cons[1]); }
                                catch (Exception e) { dist = false; }
                                // The row's category must appear as "<category>" inside cons[2]; a
                                // null category makes concat throw, and the flag stays false.
                                try { catg = cons[2].contains("<".concat(row.getCategory()).concat(">")); }
                                catch (Exception e) { }
                                // True whenever cons[3] is anything but "-"; with "-", only rows
                                // whose media_url contains "mp4" pass.
                                try { imag = !"-".equals(cons[3]) || row.getMedia_url().contains("mp4"); }
                                catch (Exception e) { imag = false; }
                                // False only when cons[4] is "-" and media_url contains "mp4";
                                // every other row passes.
                                try { vide = !("-".equals(cons[4]) && row.getMedia_url().contains("mp4")); }
                                catch (Exception e) { vide = false; }
                                // The row's status must appear as "<status>" inside cons[5],
                                // matched with exact case.
                                try { stat = cons[5].contains("<".concat(row.getStatus()).concat(">")); }
                                catch (Exception e) { }
                                try { if(cons[5].contains("<".concat(row.getStatus()).concat(">")) == false) stat = false; }
                                catch (Exception e) { stat = false; }
                                // A row past the assignment deadline is dropped unless cons[5]
                                // holds "<Overdue>", even when its status token matched. An
                                // unparsable assigned_at skips this check and leaves stat as it
                                // was.
                                try { Date assignedAt = Constants.sdfDate.parse(row.getAssigned_at());
                                    long diff = System.currentTimeMillis() - assignedAt.getTime();
                                    long elapsedSeconds = diff / 1000;
                                    long deadlineSeconds = Constants.TIMER_SEC;
                                    if(cons[5].contains("<Overdue>") == false)
                                        if(elapsedSeconds > deadlineSeconds)
                                            stat = false; }
                                catch (Exception e) {  }

                                if (day && dist && catg && imag && vide && stat ) {
                                    filteredList.add(row);
                                }
                            }

                            result = filteredList;
                        }
                    }
                    else {
                        ArrayList<IncidentResponse> filteredList = new ArrayList<>();
                        for (IncidentResponse row : mValues) {
                            // Fallback match: the row's lowercased status must appear anywhere
                            // inside the constraint text, or its incident id must contain the
                            // text (a search by case id). The status keys hold no digits.
                            if (constraint.toString().contains(row.getStatus().toLowerCase())
                                    || String.valueOf(row.getIncident_id()).contains(constraint))
                                filteredList.add(row);
                        }
                        result = filteredList;
                    }
                }
                // Only values is filled in, and that is what publishResults reads.
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Replaces the shown list with the filter result and rebinds every row, which also
                // refreshes the position tags that onClick uses.
                mValuesFiltered = (ArrayList<IncidentResponse>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onClick(View v) {

        if (mTopicClickListener != null) {
            try {
                // Reads the position stored as the row's plain tag in bind and passes the incident
                // at that index of mValuesFiltered. A missing or non-numeric tag, or an
                // out-of-range index, is swallowed, and no callback runs.
                int index = Integer.valueOf(v.getTag().toString());
                mTopicClickListener.onTopicClick(v, mValuesFiltered.get(index));
            } catch (Exception e) { }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (mTopicCheckListener != null) {
            try {
                // Expects the button to carry the keyed tags tag_id and tag_title; if either is
                // absent, toString throws, the catch swallows it, and the listener is not called.
                mTopicCheckListener.onTopicCheck(buttonView,
                        buttonView.getTag(R.integer.tag_id).toString(),
                        buttonView.getTag(R.integer.tag_title).toString(), isChecked);
            } catch (Exception e) { }
        }
    }

    /**
     * Looks up each row's views once, when the holder is created; mItem and timer change with
     * every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final View mView;

        final LinearLayout lin_item_issue_highlighted;
        final TextView text_item_issue_posted_ago;
        final TextView text_item_issue_timer;
        final TextView text_item_issue_id;
        final CheckBox check_item_issue_fav;
        final TextView text_item_issue_category;
        final TextView text_item_issue_distance;
        final TextView text_item_issue_location;
        final TextView text_item_issue_landmark;
        final TextView text_item_issue_highlighted;
        final ImageView img_item_issue_status;

        final TextView text_highlight_urgent_case;
        final TextView text_highlight_vip_case;
        final TextView text_highlight_early;
        final TextView text_highlight_ext;
        final ImageView fab_highlight_count;
        final TextView text_highlight_count;

        IncidentResponse mItem;
        /**
         * Countdown for this row; it is cancelled before bind makes a new one and when the row
         * detaches.
         */
        CountDownTimer timer;

        ViewHolder(View view) {
            super(view);

            mView = view;

            text_item_issue_posted_ago = (TextView) view.findViewById(R.id.text_item_issue_posted_ago);
            text_item_issue_timer = (TextView) view.findViewById(R.id.text_item_issue_timer);
            text_item_issue_id = (TextView) view.findViewById(R.id.text_item_issue_id);
            check_item_issue_fav = (CheckBox) view.findViewById(R.id.check_item_issue_fav);
            text_item_issue_category = (TextView) view.findViewById(R.id.text_item_issue_category);
            text_item_issue_distance = (TextView) view.findViewById(R.id.text_item_issue_distance);
            text_item_issue_location = (TextView) view.findViewById(R.id.text_item_issue_location);
            text_item_issue_landmark = (TextView) view.findViewById(R.id.text_item_issue_landmark);
            text_item_issue_highlighted = (TextView) view.findViewById(R.id.text_item_issue_highlighted);
            text_highlight_urgent_case = (TextView) view.findViewById(R.id.text_highlight_urgent_case);
            text_highlight_vip_case = (TextView) view.findViewById(R.id.text_highlight_vip_case);
            text_highlight_early = (TextView) view.findViewById(R.id.text_highlight_early);
            text_highlight_ext = (TextView) view.findViewById(R.id.text_highlight_ext);
            fab_highlight_count = (ImageView) view.findViewById(R.id.fab_highlight_count);
            text_highlight_count = (TextView) view.findViewById(R.id.text_highlight_count);
            lin_item_issue_highlighted = (LinearLayout) view.findViewById(R.id.lin_item_issue_highlighted);
            img_item_issue_status = (ImageView) view.findViewById(R.id.img_item_issue_status);

        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Receives the tapped row view and the incident shown there.
     */
    public interface OnTopicClickListener {
        void onTopicClick(View view, IncidentResponse incident);
    }

    /**
     * Receives the checkbox, its id and title tags as text, and the new checked state.
     */
    public interface OnTopicCheckListener {
        void onTopicCheck(View view, String id, String title, Boolean isChecked);
    }
}
