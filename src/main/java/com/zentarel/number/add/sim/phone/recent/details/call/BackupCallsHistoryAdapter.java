/*
 * Adapter for call-log backup files, showing one file name per row. Row taps are forwarded to an
 * optional EventListener with the row position.
 */
package com.zentarel.number.add.sim.phone.recent.details.call;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentarel.number.add.sim.phone.recent.details.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per call-log backup file; a row tap goes to the EventListener.
 */
public class BackupCallsHistoryAdapter extends RecyclerView.Adapter<BackupCallsHistoryAdapter.MyFile> {
    private Context context;
    private ArrayList<File> files;
    private EventListener eventListener;

    /**
     * Callback interface for the hosting screen. Only onItemViewClicked is called from this
     * adapter.
     */
    public interface EventListener {
        void onDeleteMember(int position, View view);

        void onItemViewClicked(int position, View view);
    }

    public BackupCallsHistoryAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
    }

    /**
     * Optional. While it is unset, row taps do nothing.
     */
    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public MyFile onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_backup_row_item, parent, false);
        return new MyFile(view);
    }

    @Override
    public void onBindViewHolder(MyFile holder, final int position) {
        holder.tvFileName.setText(files.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventListener != null) {
                    eventListener.onItemViewClicked(position, view);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class MyFile extends RecyclerView.ViewHolder {
        TextView tvFileName;

        public MyFile(View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.tvFileName);
        }
    }
}
