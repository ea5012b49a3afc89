/*
 * Builds a bottom-anchored action sheet from plain Android views. Callers first set the title, its
 * visibility and the button labels with a listener, then call create, which reads those fields
 * once to lay out a vertical list of rows. Each button tap dismisses the dialog before reporting
 * its index, and an optional trailing cancel row only dismisses. Setters called after create do
 * not change a dialog that is already built.
 */
package com.lanrivik.library.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项列表
 */
public class ActionSheetDialogBuilder {

    private Context context;
    private String titleMessage;
    private boolean titleVisibility;
    /**
     * Starts empty, so create builds no button rows if setButtons is never called; setButtons must
     * not pass null, because create reads buttons.length.
     */
    private String[] buttons = new String[0];
    private boolean withCancel;
    private ActionSheetDialogOnClickListener listener;

    public ActionSheetDialogBuilder(Context context) {
        this.context = context;
    }

    public void setTitleMessage(String titleMessage) {
        this.titleMessage = titleMessage;
    }

    public void setTitleVisibility(boolean titleVisibility) {
        this.titleVisibility = titleVisibility;
    }

    public void setButtons(String[] buttons, ActionSheetDialogOnClickListener listener) {
        // Same as the three-argument form with no trailing cancel row.
        setButtons(buttons, false, listener);
    }

    /**
     * 点击第i个按钮时回调onClick(dialog, i)并关闭
     *
     * @param withCancel 是否在最后另加一个只关闭列表的“取消”按钮
     */
    public void setButtons(String[] buttons, boolean withCancel, ActionSheetDialogOnClickListener listener) {
        this.buttons = buttons;
        this.withCancel = withCancel;
        this.listener = listener;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));

        // The title row needs both the flag and a non-null message; the flag alone with no message
        // shows nothing.
        if (titleVisibility && titleMessage != null) {
            TextView title = buildItem(titleMessage, Color.parseColor("#888888"));
            title.setTextSize(13);
            root.addView(title, itemParams());
        }
        for (int i = 0; i < buttons.length; i++) {
            // The final copy of the loop index is what the listener captures, so the row for
            // buttons[1] reports which = 1.
            final int which = i;
            TextView item = buildItem(buttons[i], Color.parseColor("#1E88E5"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal happens before the callback, so the listener receives a dialog
                    // that is already closing.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            root.addView(item, itemParams());
        }
        if (withCancel) {
            TextView cancel = buildItem("取消", Color.parseColor("#555555"));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            LinearLayout.LayoutParams params = itemParams();
            // The cancel row gets an extra 8 dp gap above it, on top of the 1 px margin every row
            // has.
            params.topMargin = dp(8);
            root.addView(cancel, params);
        }

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the grey root visible; bottom gravity
            // with full width and wrapped height lays the rows across the bottom edge of the
            // screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private TextView buildItem(String text, int color) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(16);
        item.setTextColor(color);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundColor(Color.WHITE);
        item.setPadding(0, dp(14), 0, dp(14));
        return item;
    }

    private LinearLayout.LayoutParams itemParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This 1 px gap lets the grey root show between the white rows as a thin separator line.
        params.bottomMargin = 1;
        return params;
    }

    private int dp(float value) {
        // Converts dp to pixels, rounding to the nearest pixel; for example, 14 dp at density 1.75
        // is 24.5, and adding 0.5 before truncating gives 25.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * which is the zero-based index into the buttons array; neither the title row nor the cancel
     * row is counted.
     */
    public interface ActionSheetDialogOnClickListener {
        void onClick(Dialog dialog, int which);
    }
}
