/*
 * Shows a list of reply entries in a RecyclerView, one item_replay_view row per ReplayViewModel.
 * The constructor fixes the context, the list and two display flags. onCreateViewHolder inflates a
 * row and caches its child views in a ViewHolder. onBindViewHolder then fills that row from the
 * model at its position, and styles it from the flags.
 */
package com.lanrivik.library.views.imageTextView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivik.library.R;

import java.util.List;

public class ReplayAdapter extends RecyclerView.Adapter<ReplayAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, not copied, so callers who change this list must notify the adapter
     * themselves.
     */
    private List<HtmlDataModel.ReplayViewModel> viewModels;
    /**
     * Both flags are set once and apply to every row; isUserBackground takes precedence over
     * isNight.
     */
    private boolean isUserBackground;
    private boolean isNight;

    public ReplayAdapter(Context context, List<HtmlDataModel.ReplayViewModel> viewModels, boolean isUserBackground, boolean isNight) {
        this.context = context;
        this.isUserBackground = isUserBackground;
        this.isNight = isNight;
        this.viewModels = viewModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 关联XML
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_replay_view, parent, false);
        // 创建ViewHolder
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HtmlDataModel.ReplayViewModel model = viewModels.get(position);

        // Lets clickable spans in the content receive taps; without a movement method, link spans
        // render but do nothing.
        holder.tvReplayContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Color shown behind a link while it is pressed.
        holder.tvReplayContent.setHighlightColor(context.getResources().getColor(R.color.translate_60));

        if (isUserBackground) {
            holder.tvReplayContent.setTextColor(context.getResources().getColor(R.color.global_aux_black_owner_background));
            holder.tvReplayTips.setTextColor(context.getResources().getColor(R.color.global_aux_black_owner_background));
            holder.rlItemReplayRoot.setBackgroundResource(R.color.color_user_replay_background);
        }else {
            // Night mode picks bg_border_night over bg_border; text colors are left as the layout
            // defines them.
            holder.rlItemReplayRoot.setBackgroundResource(isNight ? R.drawable.bg_border_night : R.drawable.bg_border);
        }

        holder.tvReplayContent.setText(model.lastContent);
        holder.tvReplayTips.setText(model.replayTips);
    }

    @Override
    public int getItemCount() {
        // Row count follows the current list size, so an empty list shows no rows.
        return viewModels.size();
    }

    /**
     * Holds the looked-up child views so binding does not search the row on every scroll.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlItemReplayRoot;
        TextView tvReplayContent;
        TextView tvReplayTips;

        public ViewHolder(View itemView) {
            super(itemView);
            rlItemReplayRoot = itemView.findViewById(R.id.rl_item_replay_root);
            tvReplayContent = itemView.findViewById(R.id.tv_replay_content);
            tvReplayTips = itemView.findViewById(R.id.tv_replay_tips);
        }
    }
}
