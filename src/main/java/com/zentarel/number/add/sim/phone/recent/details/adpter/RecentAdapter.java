/*
 * Shows call-log entries as rows with a call-type icon, the name or number, the duration, the date
 * and the call type as text. Tapping a row opens the dialer with that entry's number. Binding the
 * last row calls OnBottomReachedListener.onBottomReached with that position, so a caller can load
 * more entries. That call is made unconditionally, so setOnBottomReachedListener must be called
 * before the last row is bound.
 */
package com.zentarel.number.add.sim.phone.recent.details.adpter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentarel.number.add.sim.phone.recent.details.R;
import com.zentarel.number.add.sim.phone.recent.details.model.RecentModel;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.MyRecentView> {
    private Context context;
    private ArrayList<RecentModel> list = new ArrayList<>();

    public RecentAdapter(Context context, ArrayList<RecentModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyRecentView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_row_item, parent, false);
        return new MyRecentView(view);
    }

    @Override
    public void onBindViewHolder(MyRecentView holder, final int position) {

        // This guard covers the reads below. With an empty list, getItemCount returns 0 and no row
        // is bound.
        if (list.size() > 0) {

            // Call types are compared case-sensitively; a null or unlisted type sets no icon.
            // A recycled row may still show ivType1 from an incoming call: only Incoming shows it.
            holder.ivType1.setVisibility(View.GONE);
            if (list.get(position).getCallType() != null) {

                // Outgoing and Incoming both put ic_outgoing into ivType; only ivType1 tells them
                // apart.
                if (list.get(position).getCallType().equals("Outgoing")) {
                    holder.ivType.setImageResource(R.drawable.ic_outgoing);
                } else if (list.get(position).getCallType().equals("Incoming")) {
                    // Incoming rows set both image views and make ivType1 visible.
                    holder.ivType.setImageResource(R.drawable.ic_outgoing);
                    holder.ivType1.setImageResource(R.drawable.ic_incoming);
                    holder.ivType1.setVisibility(View.VISIBLE);
                } else if (list.get(position).getCallType().equals("Missed")) {
                    // Missed, Rejected and Voicemail each get their own drawable in ivType, and
                    // ivType1 stays hidden.
                    holder.ivType.setImageResource(R.drawable.ic_misedcall);
                } else if (list.get(position).getCallType().equals("Rejected")) {
                    holder.ivType.setImageResource(R.drawable.ic_rejected);
                } else if (list.get(position).getCallType().equals("Voicemail")) {
                    holder.ivType.setImageResource(R.drawable.ic_voicemail);
                }
            }


            // Show the contact name when known, otherwise the raw number
            if (!list.get(position).getName().equals("")) {
                // The name must be non-null, since equals is called on it; an empty string counts
                // as unknown.
                holder.tvNumber.setText(list.get(position).getName());
            } else {
                holder.tvNumber.setText(list.get(position).getNumber());
            }
            // Duration and date are shown as the model's strings, with no formatting here.
            holder.tvTime.setText(list.get(position).getCallDuration());
            holder.tvDate.setText(list.get(position).getCallDate());
            // tvType shows the raw call-type string, so an unlisted type still appears as text
            // even though it gets no matching icon.
            holder.tvType.setText(list.get(position).getCallType());
        }

        // The number is read at click time, using the position captured at bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + list.get(position).getNumber()));
                context.startActivity(i);
            }
        });

        // For example, with 20 entries, binding position 19 calls onBottomReached(19). It fires
        // again each time that row is bound again, such as after scrolling back to it.
        if (position == list.size() - 1) {
            onBottomReachedListener.onBottomReached(position);
        }
    }

    /**
     * This interface is implemented by the caller to react when the last row is shown.
     */
    public interface OnBottomReachedListener {
        public void onBottomReached(int position);
    }

    /**
     * This field is null until setOnBottomReachedListener is called.
     */
    OnBottomReachedListener onBottomReachedListener;

    public void setOnBottomReachedListener(OnBottomReachedListener bottomReachedListener) {
        onBottomReachedListener = bottomReachedListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each holder looks up its six child views once per inflated row.
     */
    public class MyRecentView extends RecyclerView.ViewHolder {
        ImageView ivType, ivType1;
        TextView tvTime, tvNumber, tvType, tvDate;

        public MyRecentView(View itemView) {
            super(itemView);
            ivType = itemView.findViewById(R.id.ivType);
            ivType1 = itemView.findViewById(R.id.ivType1);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvType = itemView.findViewById(R.id.tvType);
            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }
}
