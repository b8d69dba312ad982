/*
 * Wraps another adapter and appends one footer row after its items. Positions below the inner
 * count, and their view creation and binding, pass to the inner adapter; the last position is a
 * footer built in code and drawn from loadState. Callers change the footer with setLoadState. The
 * wrapper does not listen to the inner adapter, so changes to the inner data must be notified on
 * the wrapper.
 */
package com.fenvelin.util;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 给 RecyclerView 适配器加一行底部“加载更多”：1 加载中，2 加载完成，3 没有更多了。
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The inner adapter must not use this view type, or its rows would be built as footers.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;
    private static final int LOADING = 1;
    private static final int LOADING_COMPLETE = 2;
    private static final int LOADING_END = 3;
    private final RecyclerView.Adapter adapter;
    /**
     * Starts as complete, so the footer stays hidden until loading is requested.
     */
    private int loadState = LOADING_COMPLETE;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer's position equals the inner count: with 5 items, positions 0 to 4 go to the
        // inner adapter and 5 is the footer.
        return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        // Footer sizes are given in dp and scaled by display density: a 44 dp row, a 20 dp spinner
        // and an 8 dp gap before the text.
        float dp = parent.getResources().getDisplayMetrics().density;
        LinearLayout footer = new LinearLayout(parent.getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * dp)));
        ProgressBar progress = new ProgressBar(parent.getContext());
        footer.addView(progress, new LinearLayout.LayoutParams((int) (20 * dp), (int) (20 * dp)));
        TextView text = new TextView(parent.getContext());
        text.setTextColor(Color.GRAY);
        text.setTextSize(13);
        text.setPadding((int) (8 * dp), 0, 0, 0);
        footer.addView(text);
        return new FootViewHolder(footer, progress, text);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is chosen by holder class rather than position, so only footer holders get the
        // footer binding.
        if (!(holder instanceof FootViewHolder)) {
            adapter.onBindViewHolder(holder, position);
            return;
        }
        FootViewHolder foot = (FootViewHolder) holder;
        // When loading is complete, INVISIBLE keeps the 44 dp space so the list length does not
        // jump. Loading shows the spinner and text; the end state shows text only.
        foot.itemView.setVisibility(loadState == LOADING_COMPLETE ? View.INVISIBLE : View.VISIBLE);
        foot.progress.setVisibility(loadState == LOADING ? View.VISIBLE : View.GONE);
        foot.text.setText(loadState == LOADING ? "正在加载..." : loadState == LOADING_END ? "没有更多了" : "");
    }

    @Override
    public int getItemCount() {
        // Always one more than the inner count, so an empty inner adapter still shows the footer.
        return adapter.getItemCount() + 1;
    }

    /** 设置底部行状态并刷新列表。 */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    private static class FootViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar progress;
        final TextView text;

        FootViewHolder(View itemView, ProgressBar progress, TextView text) {
            super(itemView);
            this.progress = progress;
            this.text = text;
        }
    }
}
