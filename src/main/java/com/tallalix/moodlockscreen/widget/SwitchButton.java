/*
 * Draws and animates an on/off switch built from four stacked children: track, overlay, tick mark
 * and ball, added in that order so each draws over the one before. setState jumps straight to a
 * state. toggle runs chained ValueAnimators whose listeners update the children, and the sequence
 * unlocks the switch through onToggleAnimationEnd. The state field, the animating flag and the
 * sizes from onSizeChanged are shared by both paths. onHideAnimationEnd and onToggleAnimationEnd
 * are static and take the button, so the listener objects can drive the next step.
 */
package com.tallalix.moodlockscreen.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tallalix.moodlockscreen.R;

/**
 * The subscription switch: a track, a tick mark, an overlay and a ball. State 0 is on, 1 off.
 * Turning on hides the ball while it runs right and the track fills, then brings it back centred
 * on the coloured track with the tick; turning off moves it back and fades the colour out. Each
 * toggle ends by telling the listener the item id and the new state.
 */
public class SwitchButton extends FrameLayout {
    /**
     * Opaque ARGB colours; Track always paints the off colour in full and fades only the on colour
     * laid over it.
     */
    private static final int COLOR_OFF = 0xFF9E9E9E;
    private static final int COLOR_ON = 0xFF43A047;

    final Track track;
    final Mark mark;
    final View overlay;
    final Ball ball;
    int ballSize;
    int switchWidth;
    /**
     * 0 means on and 1 off, so a new switch starts off.
     */
    int state = 1;
    int itemId;
    OnItemCheckedListener onItemCheckedListener;
    /**
     * Set by toggle and cleared only by onToggleAnimationEnd, so a second tap while an animation
     * runs is ignored; if the sequence never reached its end, the switch would stop responding to
     * toggle.
     */
    private boolean animating = false;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        track = new Track(context);
        addView(track, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new View(context);
        overlay.setBackgroundResource(R.color.ball_show_back);
        overlay.setAlpha(0f);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mark = new Mark(context);
        addView(mark, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ball = new Ball(context);
        ball.setBackgroundResource(R.drawable.ball_bg_trans);
        // The ball starts at 0 by 0 and gets its real size from placeBall once onSizeChanged knows
        // the height.
        addView(ball, new LayoutParams(0, 0));
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener, int itemId) {
        this.onItemCheckedListener = listener;
        this.itemId = itemId;
    }

    /**
     * Shows the state at once, telling no one.
     */
    public void setState(int state) {
        this.state = state;
        boolean on = state == 0;
        track.setColorProgress(on ? 1f : 0f);
        track.setSlideProgress(on ? 1f : 0f);
        // Reset first so a hideProgress left over from an earlier animation does not keep the tick
        // faded when it is shown here.
        mark.reset();
        mark.setShowProgress(on ? 1f : 0f);
        overlay.setAlpha(on ? 1f : 0f);
        ball.setBackgroundResource(on ? R.drawable.ball_bg : R.drawable.ball_bg_trans);
        ball.setVisibility(View.VISIBLE);
        placeBall();
    }

    public void toggle() {
        if (animating) {
            return;
        }
        animating = true;
        // Turning on: a single 150 ms run from 0 to 1; what follows is left to the listeners
        // attached to it.
        if (state == 1) {
            ValueAnimator hide = ValueAnimator.ofFloat(0f, 1f);
            hide.addUpdateListener(new SwitchThumbMoveListener(this));
            hide.addUpdateListener(new SwitchProgressListener(this));
            hide.addListener(new SwitchHideListener(this));
            hide.setDuration(150);
            hide.start();
        } else {
            // Turning off: fade is built but not started here; it is handed to the end listener of
            // back, the 200 ms animation that is started.
            ValueAnimator fade = ValueAnimator.ofFloat(1f, 0f);
            fade.addUpdateListener(new SwitchColorListener(this));
            fade.addUpdateListener(new SwitchProgressListener(this));
            fade.setDuration(200);
            ValueAnimator back = ValueAnimator.ofFloat(0f, 1f);
            back.addUpdateListener(new SwitchLayoutListener(this));
            back.addListener(new SwitchToggleEndListener(this, fade));
            back.setDuration(200);
            back.start();
        }
    }

    static void onHideAnimationEnd(SwitchButton switchButton) {
        // Second phase of turning on, another 150 ms run from 0 to 1, so turning on takes about
        // 300 ms in two steps.
        ValueAnimator show = ValueAnimator.ofFloat(0f, 1f);
        show.addUpdateListener(new SwitchAlphaListener(switchButton));
        show.addUpdateListener(new SwitchColorListener(switchButton));
        show.addListener(new SwitchCheckedEndListener(switchButton));
        show.setDuration(150);
        show.start();
    }

    static void onToggleAnimationEnd(SwitchButton switchButton) {
        switchButton.animating = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ball is a square as tall as the switch, so both sizes are kept for placeBall.
        switchWidth = w;
        ballSize = h;
        placeBall();
    }

    private void placeBall() {
        LayoutParams params = new LayoutParams(ballSize, ballSize);
        // Centres the ball horizontally: a 100 px wide, 40 px tall switch gives a 40 px ball at
        // left margin 30. Before the first layout both sizes are 0 and the ball has no size.
        params.leftMargin = (switchWidth - ballSize) / 2;
        ball.setLayoutParams(params);
    }

    /**
     * The rounded track: its colour runs from off to on, and the on colour fills it from the left
     * as it slides.
     */
    static final class Track extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private float colorProgress;
        private float slideProgress;

        Track(Context context) {
            super(context);
        }

        void setColorProgress(float progress) {
            colorProgress = progress;
            invalidate();
        }

        void setSlideProgress(float progress) {
            slideProgress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = getHeight() / 2f;
            rect.set(0, 0, getWidth(), getHeight());
            paint.setColor(COLOR_OFF);
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setColor(COLOR_ON);
            // The on layer's alpha follows colorProgress, clamped at 0 so a negative value cannot
            // give a negative alpha; 0.5 gives alpha 127.
            paint.setAlpha((int) (255 * Math.max(colorProgress, 0f)));
            // The on layer's width takes the larger of the two progresses, so either the slide or
            // the colour change can fill it; slide 0.2 with colour 0.5 covers half the track.
            rect.right = getWidth() * Math.max(slideProgress, colorProgress);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    /**
     * The tick shown on an on switch: it fades in as it shows and out as it hides.
     */
    static final class Mark extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float showProgress;
        private float hideProgress;

        Mark(Context context) {
            super(context);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(3f);
            paint.setStyle(Paint.Style.STROKE);
        }

        void setShowProgress(float progress) {
            showProgress = progress;
            invalidate();
        }

        void setHideProgress(float progress) {
            hideProgress = progress;
            invalidate();
        }

        void reset() {
            showProgress = 0f;
            hideProgress = 0f;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fully visible only when shown and not hidden; show 1 with hide 0.5 gives alpha 127.
            paint.setAlpha((int) (255 * showProgress * (1f - hideProgress)));
            float h = getHeight();
            // The two strokes form a tick scaled by the height alone, so it sits in the left
            // square of side h whatever the width.
            canvas.drawLine(h * 0.3f, h * 0.5f, h * 0.45f, h * 0.7f, paint);
            canvas.drawLine(h * 0.45f, h * 0.7f, h * 0.75f, h * 0.3f, paint);
        }
    }
}
