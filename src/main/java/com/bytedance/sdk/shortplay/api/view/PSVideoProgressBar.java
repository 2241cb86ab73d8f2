/*
 * A playback progress bar that sits at the bottom of its parent: a PSSeekBar, plus a tip row above
 * it that shows the dragged position and the total time. The whole view stays invisible until
 * setMaxSeconds or setProgressSeconds first gives it data. Each seek bar event is handled here and
 * then passed on to an optional outer listener. While the user drags, updates from playback are
 * ignored and the tip row follows the thumb. On release the tip row hides, and a main-looper
 * Handler clears the seek bar's drag styling one second later.
 */
package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.shortplay.internal.UIUtils;

public class PSVideoProgressBar extends FrameLayout implements Handler.Callback {

    private static final int WHAT_SHOW_DRAG_FALSE = 1;

    /**
     * Runs on the main looper with this view as its callback. Its only message is
     * WHAT_SHOW_DRAG_FALSE, which clears the drag styling after a release.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);

    private PSSeekBar seekBar;
    private LinearLayout dragTipLayout;
    private TextView totalTV;
    private TextView currentTV;
    /**
     * Set from onStartTrackingTouch until onStopTrackingTouch. While it is set, setProgressSeconds
     * drops playback updates so they don't move the thumb under the user's finger.
     */
    private boolean mDragging;

    /**
     * An optional outer listener that may stay null. Each seek bar callback is forwarded to it
     * after the internal handling has run.
     */
    private PSSeekBar.OnSeekBarChangeListener seekBarChangeListener;

    public PSVideoProgressBar(Context context) {
        super(context);
        init();
    }

    public PSVideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PSVideoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Stays invisible until setMaxSeconds or setProgressSeconds first supplies data.
        setVisibility(INVISIBLE);
        //拖动样式显示的部分
        dragTipLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams dragLayoutLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        dragLayoutLP.gravity = Gravity.BOTTOM;
        // The tip row sits 120dp above the bottom edge, clear of the 40dp-high seek bar that is
        // also anchored to the bottom.
        dragLayoutLP.bottomMargin = UIUtils.dp2Px(getContext(), 120);
        dragTipLayout.setGravity(Gravity.CENTER);
        dragTipLayout.setOrientation(LinearLayout.HORIZONTAL);
        dragTipLayout.setVisibility(GONE);
        addView(dragTipLayout, dragLayoutLP);
        currentTV = new TextView(getContext());
        LinearLayout.LayoutParams currentTVLP = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // With zero width and equal weight, the current and total labels split the leftover width
        // evenly. With right and left gravity they sit next to the "|" separator, which stays
        // centred.
        currentTVLP.weight = 1;
        currentTV.setGravity(Gravity.RIGHT);
        currentTV.setTextColor(Color.WHITE);
        currentTV.setTextSize(22);
        dragTipLayout.addView(currentTV, currentTVLP);
        TextView cutOffTV = new TextView(getContext());
        cutOffTV.setPadding(UIUtils.dp2Px(getContext(), 14), 0, UIUtils.dp2Px(getContext(), 14), 0);
        cutOffTV.setText("|");
        int dimTextColor = Color.parseColor("#99FFFFFF");
        cutOffTV.setTextColor(dimTextColor);
        cutOffTV.setTextSize(22);
        LinearLayout.LayoutParams cutOffTVLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        dragTipLayout.addView(cutOffTV, cutOffTVLP);
        totalTV = new TextView(getContext());
        totalTV.setGravity(Gravity.LEFT);
        totalTV.setTextColor(dimTextColor);
        totalTV.setTextSize(22);
        LinearLayout.LayoutParams totalTVLP = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        totalTVLP.weight = 1;
        dragTipLayout.addView(totalTV, totalTVLP);
        //拖动进度条
        seekBar = new PSSeekBar(getContext());
        FrameLayout.LayoutParams seekBarLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dp2Px(getContext(), 40)
        );
        seekBarLP.gravity = Gravity.BOTTOM;
        seekBarLP.leftMargin = seekBarLP.rightMargin = UIUtils.dp2Px(getContext(), 24);
        addView(seekBar, seekBarLP);
        seekBar.setSeekBarChangeListener(new PSSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                // Only changes made by the user refresh the tip text, but the outer listener
                // receives every change.
                if (fromUser) {
                    updateSeekTip(progress);
                }
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onProgressChanged(progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(PSSeekBar seekBar) {
                mDragging = true;
                // A reset still queued from the last release would clear this drag's styling.
                mHandler.removeMessages(WHAT_SHOW_DRAG_FALSE);
                dragTipLayout.setVisibility(VISIBLE);
                // Fills in the tip at once, so it shows the right position before the first move
                // event arrives.
                updateSeekTip(seekBar.getProgress());
                showDragState(true);
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(PSSeekBar seekBar) {
                mDragging = false;
                dragTipLayout.setVisibility(GONE);
                // The drag styling stays for 1000 ms after release. A new drag or detaching the
                // view cancels this message.
                mHandler.sendEmptyMessageDelayed(WHAT_SHOW_DRAG_FALSE, 1000);
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    /**
     * Turns progress in seconds into two parts through UIUtils.second2MS and pads any part below
     * 10 with a leading zero: parts {3, 7} give "03:07" and {12, 45} give "12:45". The second part
     * uses the reversed test but ends up padded the same way. Only the current-position label is
     * written here.
     */
    private void updateSeekTip(long progress) {
        long[] duration = UIUtils.second2MS(progress);
        StringBuilder builder = new StringBuilder();
        if (duration[0] <= 9) {
            builder.append(0);
        }
        builder.append(duration[0]);
        builder.append(":");
        if (duration[1] > 9) {
            builder.append(duration[1]);
        } else {
            builder.append(0);
            builder.append(duration[1]);
        }
        currentTV.setText(builder.toString());
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT_SHOW_DRAG_FALSE) {
            showDragState(false);
        }
        // Returning false lets the Handler's own handleMessage run, which does nothing for a plain
        // Handler.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued reset so it cannot fire after detach, and the message queue no longer
        // holds a reference to this view.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Sets the seek bar's range and writes the total label with the same padding as updateSeekTip,
     * then makes the bar visible.
     */
    public void setMaxSeconds(int max) {
        seekBar.setMax(max);
        long[] duration = UIUtils.second2MS(max);
        StringBuilder builder = new StringBuilder();
        if (duration[0] <= 9) {
            builder.append(0);
        }
        builder.append(duration[0]);
        builder.append(":");
        if (duration[1] > 9) {
            builder.append(duration[1]);
        } else {
            builder.append(0);
            builder.append(duration[1]);
        }
        totalTV.setText(builder.toString());
        if (getVisibility() != VISIBLE)
            setVisibility(VISIBLE);
    }


    public void setProgressSeconds(int progress) {
        if (!mDragging) {
            seekBar.setProgress(progress, false);
            // The first progress update also reveals the bar, even if setMaxSeconds was never
            // called.
            if (getVisibility() != VISIBLE)
                setVisibility(VISIBLE);
        }
    }

    public void setSeekBarChangeListener(PSSeekBar.OnSeekBarChangeListener seekBarChangeListener) {
        this.seekBarChangeListener = seekBarChangeListener;
    }

    /**
     * Called with true when a drag starts and with false by the delayed message. Does nothing
     * while seekBar is null.
     */
    public void showDragState(boolean show) {
        if (seekBar == null) return;
        seekBar.setDragging(show);
    }
}
