/*
 * Builds one ViewPager page per IncidentResponse, showing its category, description, location, a
 * colour-coded status line, highlight details, highlight badges and a highlight counter. Each page
 * is inflated fresh in instantiateItem and attached to the container, and the inflated View itself
 * is returned as the page key. isViewFromObject therefore compares by identity, and destroyItem
 * detaches that same view. The constructor casts the Context to OnItemClickListener, so the
 * hosting context has to implement that interface.
 */
package in.nic.eci.cs.customui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.IncidentResponse;
import in.nic.eci.cs.utils.Constants;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {

    private ArrayList<IncidentResponse> listItems = new ArrayList<>();
    private Context context;
    private OnItemClickListener onItemClickListener;

    /**
     * The list reference is stored as given, so the caller and this adapter share one list. If the
     * context does not implement OnItemClickListener, the cast throws ClassCastException and no
     * adapter is built.
     */
    public MyPagerAdapter(Context context, ArrayList<IncidentResponse> incidents, int item_pos) {
        this.context = context;
        this.listItems = incidents;
        this.onItemClickListener = (OnItemClickListener) context;
    }

    // interface to send callbacks... Activity must implement
    public interface OnItemClickListener {
        void onItemClick(View view, IncidentResponse incident);
    }

    @Override
    public int getCount() {
        // The page count is read from the shared list each time it is asked for.
        return listItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // The page is inflated without a parent and only attached by container.addView further
        // down.
        view = inflater.inflate(R.layout.content_digilib, null);

        ((TextView) view.findViewById(R.id.text_topic_title)).setText(listItems.get(position).getCategory());
        ((TextView) view.findViewById(R.id.text_topic_desc)).setText(TextUtils.isEmpty(listItems.get(position).getDescription()) ? view.getResources().getString(R.string.text_desc_not_avail) : listItems.get(position).getDescription());
        ((TextView) view.findViewById(R.id.text_item_issue_status)).setText(listItems.get(position).getStatus());
        ((TextView) view.findViewById(R.id.text_topic_location)).setText(listItems.get(position).getGps_location());


        // The status text set just above is overwritten here. The "assigned" test runs first, so a
        // status containing both words counts as assigned. Any status matching neither word, for
        // example "Closed", gets the overdue format in red. For example, "Accepted" lowercases to
        // "accepted" and gets the purple line with the incident id and updated_at. A null status
        // throws NullPointerException here.
        if(listItems.get(position).getStatus().toLowerCase().contains("assigned")){
            ((TextView) view.findViewById(R.id.text_item_issue_status)).setText(String.format(context.getString(R.string.format_assigned_at), listItems.get(position).getIncident_id(), listItems.get(position).getAssigned_at()));
            view.findViewById(R.id.text_item_issue_status).setBackgroundColor(container.getResources().getColor(R.color.colorBlue));
        }
        else if(listItems.get(position).getStatus().toLowerCase().contains("accepted")){
            //assigned and accepted
            ((TextView) view.findViewById(R.id.text_item_issue_status)).setText(String.format(context.getString(R.string.format_accepted_at), listItems.get(position).getIncident_id(), listItems.get(position).getUpdated_at()));
            view.findViewById(R.id.text_item_issue_status).setBackgroundColor(container.getResources().getColor(R.color.colorPurple));
        }
        else{
            //assigned and expired
            ((TextView) view.findViewById(R.id.text_item_issue_status)).setText(String.format(context.getString(R.string.format_overdue_at), listItems.get(position).getIncident_id(), listItems.get(position).getAssigned_at()));
            view.findViewById(R.id.text_item_issue_status).setBackgroundColor(container.getResources().getColor(R.color.colorRed));
        }


        // A null or empty highlighted_by shows the fixed no-highlights text. Otherwise the format
        // receives the name and highlighted_at.
        if(!TextUtils.isEmpty(listItems.get(position).getHighlighted_by()))
            ((TextView) view.findViewById(R.id.text_item_issue_highlighted)).setText(String.format(view.findViewById(R.id.text_item_issue_highlighted).getResources().getString(R.string.format_highlighted), listItems.get(position).getHighlighted_by(), listItems.get(position).getHighlighted_at()));
        else
            ((TextView) view.findViewById(R.id.text_item_issue_highlighted)).setText(R.string.text_no_highlights);


        // Each badge is visible only when the highlights contain that constant's name, for example
        // "URGENT", and is GONE otherwise. An exception, such as from null highlights, is
        // swallowed, leaving this badge and the ones after it at their layout defaults.
        try {
            view.findViewById(R.id.text_highlight_urgent_case).setVisibility(listItems.get(position).getHighlights().contains(Constants.HIGHLIGHTS.URGENT.name()) ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.text_highlight_vip_case).setVisibility(listItems.get(position).getHighlights().contains(Constants.HIGHLIGHTS.VIP.name()) ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.text_highlight_early).setVisibility(listItems.get(position).getHighlights().contains(Constants.HIGHLIGHTS.EARLY.name()) ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.text_highlight_ext).setVisibility(listItems.get(position).getHighlights().contains(Constants.HIGHLIGHTS.EXTENSIVE.name()) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }

        // A count of zero or below shows the off icon and hides the number with INVISIBLE, so its
        // space is kept. For a count of 3, the text reads "3" beside the on icon.
        if (listItems.get(position).getHighlight_count() <= 0) {
            ((ImageView) view.findViewById(R.id.fab_highlight_count)).setImageResource(R.drawable.ic_highlight_off);
            view.findViewById(R.id.text_highlight_count).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.text_highlight_count)).setText(String.valueOf(listItems.get(position).getHighlight_count()));
            ((ImageView) view.findViewById(R.id.fab_highlight_count)).setImageResource(R.drawable.ic_highlight_on);
            view.findViewById(R.id.text_highlight_count).setVisibility(View.VISIBLE);
        }

        // ViewPager expects the page to be added to the container before its key is returned.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

}
