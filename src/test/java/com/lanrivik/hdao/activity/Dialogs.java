/*
 * Reads dialog and toast state from Robolectric's shadows. confirm() walks the dialog's view tree
 * itself, while texts() relies on UiFinder for its walk.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: answer the latest dialog, read the shown texts and the latest toast. */
final class Dialogs {
    private Dialogs() {
    }

    /** Types {@code input} (when given) into the latest dialog and taps its confirm button (the last button). */
    static void confirm(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        List<TextView> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        // Every EditText gets the input; Button and EditText are both TextViews, so they are in
        // the list in tree order.
        for (TextView text : texts) {
            if (input != null && text instanceof EditText) {
                text.setText(input);
            }
        }
        // This works only while the confirm button is the last TextView in tree order, for example
        // after a title, a field and a cancel button.
        texts.get(texts.size() - 1).performClick();
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        for (String text : UiFinder.texts(view)) {
            out.append(text).append('\n');
        }
        return out.toString();
    }

    static String toast() {
        // A missing toast text (null) becomes the string "null", so callers can compare with
        // equals without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static void collect(View view, List<TextView> out) {
        // A TextView is collected and not searched further; only ViewGroups are descended.
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
