/*
 * Shows question-and-answer pairs as collapsible rows in a RecyclerView. mExpandedPosition records
 * the single row whose answer is open, or -1 for none. A click on a row flips that value and
 * rebinds all rows, so opening one row closes any other. The icon beside the question toggles only
 * its own row's answer and leaves mExpandedPosition as it is.
 */
package in.nic.eci.cs.customui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.ListModel;

import java.util.List;

public class ListMainAdapter extends RecyclerView.Adapter<ListMainAdapter.MyViewHolder> {
    /**
     * Read by position on each bind. No entry may hold a null question or answer, since both are
     * trimmed.
     */
    public List<ListModel> faqList;
    Context context;
    /**
     * -1 means no row is expanded. Any other value is an adapter position set by a row click.
     */
    private int mExpandedPosition = -1;

    public ListMainAdapter(List<ListModel> faqList, Context context) {
        this.faqList = faqList;
        this.context = context;
    }

    @NonNull
    @Override
    public ListMainAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_child, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final ListModel model = faqList.get(position);
        holder.tvMessage.setText(model.getQuestion().trim());
        // Surrounding whitespace is trimmed from both texts. A null question or answer throws
        // here.
        holder.tv_ans.setText("" + model.getAnswer().trim());
        // The icon's listener is replaced on every bind. It reads the holder's current visibility,
        // not the position.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle changes only this holder's views; no state is stored per position, so a
                // rebind shows the row as mExpandedPosition has it.
                if (holder.mDetailsExpandLayout.getVisibility() == View.GONE) {
                    holder.mDetailsExpandLayout.setVisibility(View.VISIBLE);
                    holder.ivImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_faq_remove));
                    holder.tvMessage.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    holder.mDetailsExpandLayout.setVisibility(View.GONE);
                    holder.ivImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_faq_add));
                    holder.tvMessage.setTextColor(context.getResources().getColor(R.color.black_overlay));
                }
            }
        });
        // The value is captured at bind time. A row click toggles mExpandedPosition between -1 and
        // this position, then rebinds every row. Each bind shows the answer, icon and colour of
        // that state, so a reused holder does not keep another question's expanded answer.
        final boolean isExpanded = position == mExpandedPosition;
        holder.mDetailsExpandLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.ivImage.setImageDrawable(context.getResources().getDrawable(isExpanded ? R.drawable.ic_faq_remove : R.drawable.ic_faq_add));
        holder.tvMessage.setTextColor(context.getResources().getColor(isExpanded ? R.color.black : R.color.black_overlay));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 2 open, tapping row 2 sets -1 and closes it. Tapping row 5
                // instead sets 5, and the rebind closes row 2 and opens row 5.
                mExpandedPosition = isExpanded ? -1 : position;
                // A full rebind is used because two rows can change state at once.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return faqList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvMessage, tv_ans;
        ImageView ivImage;
        View verticalLine;
        LinearLayout mDetailsExpandLayout;


        /**
         * The views are found once per inflated row and reused across binds.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_faq);
            tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
            verticalLine = itemView.findViewById(R.id.vertical_divider);
            tv_ans = (TextView) itemView.findViewById(R.id.tv_ans);
            mDetailsExpandLayout = (LinearLayout) itemView.findViewById(R.id.ll_ans);
        }
    }
}
