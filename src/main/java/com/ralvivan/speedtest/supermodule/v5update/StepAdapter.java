/*
 * Feeds a RecyclerView with update step lines, each showing its text plus either a result icon or
 * a spinner. StepDialog passes in the same list object it edits, so after each change setSteps
 * only has to call notifyDataSetChanged for the rows to redraw.
 */
package com.ralvivan.speedtest.supermodule.v5update;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivan.speedtest.R;

import java.util.List;

/**
 * 超级模块升级步骤
 */
public class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepViewHolder> {

    private List<StepItem> steps;

    private Context context;

    public StepAdapter(Context context, List<StepItem> steps) {
        this.context = context;
        this.steps = steps;
    }

    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_step, parent, false);
        return new StepViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StepViewHolder holder, int position) {
        // An icon other than -1 shows that image, and progress other than -1 shows the spinner.
        // Because the progress check runs second, the spinner wins when both are set.
        holder.content.setText(steps.get(position).text);
        if (steps.get(position).icon != -1) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.icon.setImageResource(steps.get(position).icon);
        }
        if (steps.get(position).progress != -1) {
            holder.icon.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_small2));
        }
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    /**
     * Swaps the list reference and redraws every row; StepDialog calls it with its own list after
     * each edit.
     */
    public void setSteps(List<StepItem> steps) {
        this.steps = steps;
        notifyDataSetChanged();
    }

    public static class StepViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final ProgressBar progress;
        public final TextView content;

        public StepViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imageView_ok);
            content = view.findViewById(R.id.textView_content);
            progress = view.findViewById(R.id.progress_wait);
        }
    }
}
