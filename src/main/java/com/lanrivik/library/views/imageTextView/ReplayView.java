/*
 * Builds a single reply box from item_replay_view outside a list, using the same child views and
 * styling rules as the adapter's rows. All content and style are applied once, inside init, at
 * construction. Only the five-argument constructor supplies flags, tips and content. The other
 * constructors leave them false and null, which gives a day-mode bordered box with no text.
 */
package com.lanrivik.library.views.imageTextView;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivik.library.R;

public class ReplayView extends RelativeLayout {

    private RelativeLayout rlItemReplayRoot;
    private TextView tvReplayContent;
    private TextView tvReplayTips;

    private Context mContext;

    private boolean isNight;
    private boolean isUserBackground;
    private String currTips;
    /**
     * Spannable, so it can carry the clickable link spans enabled in init.
     */
    private SpannableStringBuilder currContent;

    public ReplayView(Context context) {
        super(context);
        init(context);
    }

    public ReplayView(Context context, boolean isNight, boolean isUserBackground, String currTips, SpannableStringBuilder currContent) {
        super(context);
        // These fields must be assigned before init runs, because init reads them to pick colors
        // and text.
        this.isNight = isNight;
        this.isUserBackground = isUserBackground;
        this.currTips = currTips;
        this.currContent = currContent;
        init(context);
    }

    public ReplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with this as the root attaches the layout's views as children of this view.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_replay_view, this);
        rlItemReplayRoot = rootView.findViewById(R.id.rl_item_replay_root);
        tvReplayContent = rootView.findViewById(R.id.tv_replay_content);
        tvReplayTips = rootView.findViewById(R.id.tv_replay_tips);

        // Makes link spans in the content respond to taps.
        tvReplayContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvReplayContent.setHighlightColor(getResources().getColor(R.color.translate_60));

        // User background wins over night mode and also recolors both texts.
        if (isUserBackground) {
            tvReplayContent.setTextColor(mContext.getResources().getColor(R.color.global_aux_black_night));
            tvReplayTips.setTextColor(mContext.getResources().getColor(R.color.global_aux_black_night));
            rlItemReplayRoot.setBackgroundColor(getResources().getColor(R.color.color_user_background));
        }else {
            rlItemReplayRoot.setBackgroundResource(isNight ? R.drawable.bg_border_night : R.drawable.bg_border);
        }

        // There are no setters, so the content and tips cannot be changed after construction.
        tvReplayContent.setText(currContent);
        tvReplayTips.setText(currTips);
    }
}
