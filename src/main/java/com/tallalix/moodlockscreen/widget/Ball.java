/*
 * Clips its children to a centered circle. dispatchDraw draws them normally, then blends a cached
 * circle bitmap over them with DST_IN so only the pixels under the circle survive.
 */
package com.tallalix.moodlockscreen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class Ball extends FrameLayout{
    private Bitmap bitmap;
    private Paint paint;
    public Ball(Context context) {
        super(context);
        initView();
    }

    public Ball(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Ball(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    @SuppressLint("NewApi")
    private void initView() {
        setDrawingCacheEnabled(true);
        // A software layer gives the view its own buffer, so the DST_IN blend removes pixels from
        // this view's drawing rather than from whatever lies behind it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The cached mask is reused only while it matches the current size; after a resize or a
        // detach it is rebuilt.
        if (bitmap!=null && bitmap.getWidth()==getWidth() && bitmap.getHeight()==getHeight()) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            paint.setXfermode(null);
        }else {
            // First pass, or a new size: build the circular mask, then redraw with it
            bitmap=Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888);
            Canvas temp=new Canvas(bitmap);
            // The radius is half the shorter side: a 200 by 100 view gets a circle of radius 50
            // centered at (100, 50). The frame that builds the mask is shown unmasked, and
            // invalidate schedules the masked redraw.
            float radius=Math.min(getWidth(), getHeight())/2f;
            temp.drawCircle(getWidth()/2f, getHeight()/2f, radius, paint);
            invalidate();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Setting the field to null makes the next draw rebuild the mask if the view is attached
        // again.
        if (bitmap!=null) {
            bitmap.recycle();
            bitmap=null;
        }
    }

}
