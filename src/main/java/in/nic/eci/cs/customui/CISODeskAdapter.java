/*
 * Binds NewsDetailResponse items to rows that show a title and a description rendered from HTML.
 * The list passed to the constructor is held by reference and read on every bind and every count.
 * Each bind writes only the two text views, so everything a row shows comes from its current item.
 */
package in.nic.eci.cs.customui;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.NewsDetailResponse;

import java.util.List;

public class CISODeskAdapter extends RecyclerView.Adapter<CISODeskAdapter.ViewHolder> implements View.OnClickListener{

    /**
     * Held by reference; getItemCount reports its current size, so changes to the list need a
     * notify call to keep the views in step.
     */
    private List<NewsDetailResponse> mValues;

    private OnTopicClickListener mTopicClickListener;

    public CISODeskAdapter(List<NewsDetailResponse> list) {
        mValues = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_cisodesk_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // Both strings are parsed as HTML, so markup and entities show as styled text rather than
        // raw tags, and plain-text line breaks collapse into spaces.
        holder.item_cisodesk_title.setText(Html.fromHtml(holder.mItem.getTitle()));
        holder.item_cisodesk_desc.setText(Html.fromHtml(holder.mItem.getDescription()));

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Finds both text views once per inflated row, so a bind only has to set text; mItem records
     * the item last bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final View mView;

        final TextView item_cisodesk_title;
        final TextView item_cisodesk_desc;

        NewsDetailResponse mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            item_cisodesk_title = (TextView) view.findViewById(R.id.item_cisodesk_title);
            item_cisodesk_desc = (TextView) view.findViewById(R.id.item_cisodesk_desc);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + item_cisodesk_title.getText() + "'";
        }
    }

    public interface OnTopicClickListener{
        void onTopicClick(View view, String title, String message);
    }
}
