/*
 * A toggle switch drawn on a canvas: a pill-shaped track, green when on and grey when off, with a
 * white round thumb at the matching end. A click flips the state, redraws and notifies the
 * listener. setOn changes the state and redraws without notifying, so code can set the switch
 * without triggering its own change handler.
 */
package com.lanrivik.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击切换并回调OnSwitchStateChangeListener，setOn只改状态不回调
 */
public class ShSwitchView extends View {

    private static final int COLOR_ON = Color.parseColor("#4CD964");
    private static final int COLOR_OFF = Color.parseColor("#CCCCCC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean isOn;
    private OnSwitchStateChangeListener onSwitchStateChangeListener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being clickable lets taps reach performClick.
        setClickable(true);
    }

    public void setOn(boolean on) {
        // Redraws only when the state actually changes.
        if (isOn != on) {
            isOn = on;
            invalidate();
        }
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener onSwitchStateChangeListener) {
        this.onSwitchStateChangeListener = onSwitchStateChangeListener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so the listener receives the new value;
        // super.performClick then runs any ordinary click listener.
        isOn = !isOn;
        invalidate();
        if (onSwitchStateChangeListener != null) {
            onSwitchStateChangeListener.onSwitchStateChange(isOn);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 52 x 32 dp; resolveSize uses an exact spec as given and caps the default
        // under an AT_MOST spec.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A radius of half the height gives the track fully rounded ends.
        float radius = height / 2f;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(isOn ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The thumb is 8 % of the height smaller than the track radius; for example, a 64 px
        // height gives a radius of 32 and a thumb radius of 26.88.
        float thumbRadius = radius - height * 0.08f;
        // The thumb centre sits one radius in from the active end, centred in that end cap.
        float cx = isOn ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
    }

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }
}
