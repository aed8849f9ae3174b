/*
 * Lays a tinted overlay over a child with id text, and turns setAlpha into control of that
 * overlay's opacity.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;

public class ColorMask extends FrameLayout {

    private TextView textView;
    private View mask;
    public ColorMask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the overlay is created here. Because it is added
        // last, it draws above the text, and it starts fully transparent. With no text child, no
        // overlay exists and setAlpha has no effect.
        textView = (TextView) findViewById(R.id.text);
        if (null != textView) {
            mask = new View(getContext());
            mask.setBackgroundResource(R.color.ball_show_back);
            mask.setAlpha(0f);
            addView(mask);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != textView) {
            // The overlay takes the text's measured size, so it covers the text rather than the
            // whole frame.
            int width=textView.getMeasuredWidth();
            int height=textView.getMeasuredHeight();
            android.widget.FrameLayout.LayoutParams params=new android.widget.FrameLayout.LayoutParams(width,height);
            mask.setLayoutParams(params);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // Only the mask's alpha changes, not this view's
        if (alpha>1||alpha<0) {
            return;
        }
        if (null != mask) {
            mask.setAlpha(alpha);
        }
    }
}
