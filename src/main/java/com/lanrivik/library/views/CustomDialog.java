/*
 * A Dialog whose views are all built in code, in one of three forms picked through static
 * factories: a text confirm box, a confirm box with a single-line input, or a loading box with a
 * spinner and a message. The constructor fixes the type and builds only the matching layout.
 * Setters that touch views missing from that layout return quietly, while setContent works for
 * every type because both layouts create tvContent. The confirm button routes to a ButtonCallback
 * whose default methods just dismiss, and the cancel button always dismisses.
 */
package com.lanrivik.library.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 通用对话框：确认框（可带输入框）和加载框
 */
public class CustomDialog extends Dialog {

    /**
     * The type is fixed at construction; it decides which layout is built and which onPositive
     * overload the confirm button calls.
     */
    private static final int TYPE_CONFIRM = 0;
    private static final int TYPE_INPUT = 1;
    private static final int TYPE_LOADING = 2;

    private int type;
    private TextView tvTitle;
    private TextView tvContent;
    private EditText etInput;
    private TextView tvConfirm;
    private TextView tvCancel;
    /**
     * Stays null until setBtnCallback is called; while it is null, confirm simply dismisses.
     */
    private ButtonCallback btnCallback;

    private CustomDialog(Activity activity, int type) {
        super(activity);
        this.type = type;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(type == TYPE_LOADING ? buildLoadingView() : buildConfirmView());
        Window window = getWindow();
        if (window != null) {
            // Clears the default window background so only the rounded white root is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (type == TYPE_LOADING) {
            // The loading box ignores outside taps, but the back key still cancels it unless
            // setIsCancelable(false) is called.
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 只有文字的确认框
     */
    public static CustomDialog newConfirmInstance(Activity activity) {
        // Without an input field, confirm calls the one-argument onPositive.
        return newConfirmInstance(activity, true);
    }

    /**
     * @param withoutInput false时带输入框，确认时回调onPositive(dialog, editText)
     */
    public static CustomDialog newConfirmInstance(Activity activity, boolean withoutInput) {
        return new CustomDialog(activity, withoutInput ? TYPE_CONFIRM : TYPE_INPUT);
    }

    /**
     * 加载中对话框
     */
    public static CustomDialog newLoadingInstance(Activity activity) {
        return new CustomDialog(activity, TYPE_LOADING);
    }

    private View buildConfirmView() {
        int pad = dp(20);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(roundBackground());
        // A minimum width of 280 dp keeps short messages from producing a narrow box.
        root.setMinimumWidth(dp(280));
        root.setPadding(pad, pad, pad, dp(8));

        tvTitle = new TextView(getContext());
        tvTitle.setTextSize(17);
        tvTitle.setTextColor(Color.parseColor("#222222"));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // Title and content start hidden; setTitle and setContent show them only for non-empty
        // text.
        tvTitle.setVisibility(View.GONE);
        root.addView(tvTitle, matchWrap());

        tvContent = new TextView(getContext());
        tvContent.setTextSize(15);
        tvContent.setTextColor(Color.parseColor("#555555"));
        tvContent.setPadding(0, dp(10), 0, 0);
        tvContent.setVisibility(View.GONE);
        root.addView(tvContent, matchWrap());

        // Only the input type creates etInput; in other types it stays null, which
        // setInputDefaultText checks.
        if (type == TYPE_INPUT) {
            etInput = new EditText(getContext());
            etInput.setSingleLine(true);
            root.addView(etInput, matchWrap());
        }

        LinearLayout buttons = new LinearLayout(getContext());
        // Buttons sit right-aligned, with cancel to the left of confirm.
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        tvCancel = buildButton("取消", Color.parseColor("#888888"));
        tvConfirm = buildButton("确定", Color.parseColor("#1E88E5"));
        buttons.addView(tvCancel);
        buttons.addView(tvConfirm);
        root.addView(buttons, matchWrap());

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a callback is set, confirm does not dismiss on its own and leaves that to
                // the callback. For example, an input callback that overrides onPositive(dialog,
                // editText) can keep the box open while the text is empty.
                if (btnCallback == null) {
                    dismiss();
                } else if (type == TYPE_INPUT) {
                    // Input dialogs call only the two-argument overload, so overriding just the
                    // one-argument form has no effect here and the default dismiss runs.
                    btnCallback.onPositive(CustomDialog.this, etInput);
                } else {
                    btnCallback.onPositive(CustomDialog.this);
                }
            }
        });
        return root;
    }

    private View buildLoadingView() {
        int pad = dp(20);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackground(roundBackground());
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(getContext()), new LinearLayout.LayoutParams(dp(36), dp(36)));
        tvContent = new TextView(getContext());
        tvContent.setTextSize(15);
        tvContent.setTextColor(Color.parseColor("#555555"));
        tvContent.setPadding(dp(12), 0, 0, 0);
        // Default message; setContent or refreshContent replace it.
        tvContent.setText("加载中...");
        root.addView(tvContent);
        return root;
    }

    private TextView buildButton(String text, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(15);
        button.setTextColor(color);
        button.setPadding(dp(16), dp(10), dp(16), dp(10));
        return button;
    }

    private GradientDrawable roundBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(6));
        return background;
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Loading dialogs build no title view, so any title passed in is ignored.
        if (tvTitle == null) {
            return;
        }
        tvTitle.setText(title);
        // Empty or null text hides the title row so it takes no space.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setContent(String content) {
        // Empty or null content hides the text view.
        tvContent.setText(content);
        tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    /**
     * 对话框复用时更新内容
     */
    public void refreshContent(String content) {
        setContent(content);
    }

    public void setInputDefaultText(String text) {
        if (etInput != null) {
            etInput.setText(text);
            // Places the cursor after the default text so typing appends to it.
            etInput.setSelection(etInput.getText().length());
        }
    }

    public void setConfirmBtnText(String text) {
        if (tvConfirm != null) {
            tvConfirm.setText(text);
        }
    }

    public void setCancelBtnText(String text) {
        if (tvCancel != null) {
            tvCancel.setText(text);
        }
    }

    public void setIsCancelable(boolean cancelable) {
        // Applies one flag to both the back key and outside taps.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public void setBtnCallback(ButtonCallback btnCallback) {
        this.btnCallback = btnCallback;
    }

    /**
     * 确认按钮回调，默认实现关闭对话框；带输入框的对话框回调两个参数的版本
     */
    public abstract static class ButtonCallback {

        /**
         * Called by confirm on dialogs without an input field; the default implementation only
         * closes the dialog.
         */
        public void onPositive(CustomDialog dialog) {
            dialog.dismiss();
        }

        public void onPositive(CustomDialog dialog, EditText editText) {
            dialog.dismiss();
        }
    }
}
