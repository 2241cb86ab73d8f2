/*
 * Draws a horizontal seek bar and turns touches into a progress value between 0 and max. The x
 * position of a touch is scaled from the view's width to that range and fed through setProgress,
 * which clamps the value, redraws and tells the listener. A gesture reports its start on down and
 * its stop on up or cancel. setDragging changes only the drawn thickness.
 */
package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.shortplay.internal.UIUtils;

/**
 * A thin seek bar: a track, the played part and a thumb, thicker while dragging. Touches move the
 * progress and are reported as from the user.
 */
public class PSSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress, boolean fromUser);

        void onStartTrackingTouch(PSSeekBar seekBar);

        void onStopTrackingTouch(PSSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;
    private boolean dragging;
    private OnSeekBarChangeListener listener;

    public PSSeekBar(Context context) {
        super(context);
    }

    public void setSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        // max never drops below 1 because touch scaling and drawing divide by it, so setMax(0)
        // gives 1. progress is not re-clamped here and may stay above a smaller max until the next
        // setProgress.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress, boolean fromUser) {
        // Clamped to the range 0 to max. With max 100, setProgress(150) stores and reports 100.
        // The listener hears every call, even when the value is unchanged.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this.progress, fromUser);
        }
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A width of at least 1 keeps the division defined before layout.
        int width = Math.max(1, getWidth());
        // Example: with width 400, max 100 and x 100, the result is round(100*100/400), which is
        // 25. An x past either edge is clamped first, so it gives 0 or max.
        int touched = Math.round(Math.max(0, Math.min(width, event.getX())) * max / (float) width);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                setProgress(touched, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(touched, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(touched, true);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float line = UIUtils.dp2Px(getContext(), dragging ? 4 : 2);
        float played = getWidth() * progress / (float) max;
        paint.setStrokeWidth(line);
        paint.setColor(0x66FFFFFF);
        canvas.drawLine(0, cy, getWidth(), cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(0, cy, played, cy, paint);
        // The thumb radius is twice the line width: 4dp normally and 8dp while dragging.
        canvas.drawCircle(played, cy, line * 2, paint);
    }
}
