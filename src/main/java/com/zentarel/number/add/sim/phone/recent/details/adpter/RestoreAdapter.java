/*
 * Shows restore entries in a RecyclerView as rows with a name, a number and a circular photo. A
 * placeholder drawable is used when an entry has no bitmap. Rows have no click handling.
 */
package com.zentarel.number.add.sim.phone.recent.details.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentarel.number.add.sim.phone.recent.details.R;
import com.zentarel.number.add.sim.phone.recent.details.model.RestoreModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RestoreAdapter extends RecyclerView.Adapter<RestoreAdapter.MyRestore> {
    private Context context;
    /**
     * The constructor replaces this with the caller's list, so changes the caller makes show up
     * after a data-set change is notified.
     */
    private ArrayList<RestoreModel> list = new ArrayList<>();

    public RestoreAdapter(Context context, ArrayList<RestoreModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyRestore onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.restore_row_item, parent, false);
        return new MyRestore(view);
    }

    /**
     * Every bind sets all three views, so a reused row keeps nothing from its previous entry.
     */
    @Override
    public void onBindViewHolder(MyRestore holder, int position) {
        holder.tvNumber.setText(list.get(position).getNumber());
        holder.tvName.setText(list.get(position).getName());

        // A null bitmap shows the shared placeholder drawable, the same one the contact adapters
        // use.
        if(list.get(position).getBitmap() != null){
            holder.cvImage.setImageBitmap(list.get(position).getBitmap());
        }else{
            holder.cvImage.setImageResource(R.drawable.image);
        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each holder finds the name, number and image views once, when its row is inflated.
     */
    public class MyRestore extends RecyclerView.ViewHolder {
        TextView tvName, tvNumber;
        CircleImageView cvImage;

        public MyRestore(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            cvImage =itemView.findViewById(R.id.cvImage);
        }


    }
}
