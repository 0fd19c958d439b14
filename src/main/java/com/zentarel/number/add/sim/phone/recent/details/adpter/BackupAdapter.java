/*
 * Adapter for a list of backup files. Each row shows a file's name next to the count and names
 * taken from the CountNameModel at the same index.
 */
package com.zentarel.number.add.sim.phone.recent.details.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentarel.number.add.sim.phone.recent.details.R;
import com.zentarel.number.add.sim.phone.recent.details.model.CountNameModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Display-only list of .vcf backups: the file name, its contact count and their names.
 */
public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.MyBackup> {
    private Context context;
    private ArrayList<File> files;
    /**
     * Matched by index with files. The row count comes from files, so counts must be at least as
     * long, or binding throws IndexOutOfBoundsException.
     */
    private ArrayList<CountNameModel> counts;

    public BackupAdapter(Context context, ArrayList<File> files, ArrayList<CountNameModel> counts) {
        this.context = context;
        this.files = files;
        this.counts = counts;
    }

    @Override
    public MyBackup onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_row_item, parent, false);
        return new MyBackup(view);
    }

    @Override
    public void onBindViewHolder(MyBackup holder, int position) {
        holder.tvFileName.setText(files.get(position).getName());
        // For example, a count of 3 shows as "3 contacts".
        holder.tvCount.setText(counts.get(position).getCount() + " contacts");
        holder.tvNames.setText(counts.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // The row count is the number of files only; counts does not affect it.
        return files.size();
    }

    public class MyBackup extends RecyclerView.ViewHolder {
        TextView tvFileName, tvCount, tvNames;

        public MyBackup(View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvNames = itemView.findViewById(R.id.tvNames);
        }
    }
}
