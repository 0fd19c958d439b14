/*
 * Fills a RecyclerView with favourite contacts, using the same row layout as the contact list. The
 * call icon opens the dialer with the number. Tapping the row stores the contact's photo, name and
 * number in Share, sets fev_position and fev_activity, and opens ContactDetailsActivity directly,
 * with no ad step. updateList only replaces the list reference and calls no notify method.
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

import com.zentarel.number.add.sim.phone.recent.details.ContactDetailsActivity;
import com.zentarel.number.add.sim.phone.recent.details.R;
import com.zentarel.number.add.sim.phone.recent.details.model.ContactModel;
import com.zentarel.number.add.sim.phone.recent.details.share.Share;

import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ContactView> {
    private Context context;
    private ArrayList<ContactModel> list = new ArrayList<>();

    public FavoriteAdapter(Context context, ArrayList<ContactModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ContactView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list, parent, false);
        return new ContactView(view);
    }

    @Override
    public void onBindViewHolder(ContactView holder, final int position) {
        // The call icon is reset on each bind, since holders are reused.
        holder.ivContact.setImageResource(R.drawable.ic_call_black_48dp);

        // There is no empty-list guard here, so the position must be valid for the list. A null
        // photo shows the placeholder drawable.
        if (list.get(position).getPhoto() != null) {
            holder.ivPhoto.setImageBitmap(list.get(position).getPhoto());
        } else {
            holder.ivPhoto.setImageResource(R.drawable.image);
        }

        holder.tvName.setText(list.get(position).getName());
        holder.tvNumber.setText(list.get(position).getNumber());

        // The number is read from the list when the icon is tapped, using the position captured at
        // bind time.
        holder.ivContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + list.get(position).getNumber()));
                context.startActivity(i);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from reading the list or starting the activity is printed and
                // swallowed, so a failed tap changes nothing on screen.
                try {
                    Share.user_image = list.get(position).getPhoto();
                    Share.user_name = list.get(position).getName();
                    Share.user_number = list.get(position).getNumber();
                    // This path sets fev_position and fev_activity instead of user_position, which
                    // keeps whatever value it had before.
                    Share.fev_position = position;
                    Share.fev_activity = true;
                    Intent i = new Intent(context, ContactDetailsActivity.class);
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    public void updateList(ArrayList<ContactModel> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ContactView extends RecyclerView.ViewHolder {
        /**
         * The field is typed as ImageView even though the layout is shared with ContactAdapter,
         * which uses CircleImageView. Both work because CircleImageView extends ImageView.
         */
        ImageView ivPhoto;
        ImageView ivContact;
        TextView tvNumber, tvName;

        public ContactView(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            ivContact = itemView.findViewById(R.id.ivContact);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
