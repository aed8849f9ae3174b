/*
 * Circular download indicator: a background ring, then an arc whose sweep is progress out of max,
 * plus an optional percentage label. The constructor reads colors, sizes, max, text visibility and
 * style from styled attributes once. setProgress stores the value and triggers a redraw through
 * onDraw.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tallalix.moodlockscreen.AttrIds;

public class DownloadProgressBar extends View {
	private Paint paint = new Paint();
	
	private int progressColor;	//进度条颜色
	private int backgroundColor;
	private int textColor;	//字体颜色
	private float textSize;	//字体大小
	private float strokeWidth;	//进度条画笔宽度
	private int max;	//进度条最大值		
	private boolean showText;	//是否显示文字	
	private int style;	//填充样式  0, 1
	private int progress;	//进度
	
	public DownloadProgressBar(Context context) {
		this(context, null);
	}

	public DownloadProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// 从它获取相关属性信息
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, AttrIds.styleableIds);
		
		// Attributes are read by position in AttrIds.styleableIds, each with the default shown: 0
		// background color, 1 progress color, 2 stroke width, 3 text color, 4 text size, 5 max, 6
		// show text, 7 style.
		backgroundColor = mTypedArray.getColor(0, 0xFFFF0000);
		progressColor = mTypedArray.getColor(1, 0xFF00FF00);
		textColor = mTypedArray.getColor(3, 0xFF00FF00);
		textSize = mTypedArray.getDimension(4, 15);
		strokeWidth = mTypedArray.getDimension(2, 5);
		max = mTypedArray.getInteger(5, 100);
		showText = mTypedArray.getBoolean(6, true);
		style = mTypedArray.getInt(7, 0);
		
		mTypedArray.recycle();	//回收TypedArray, 以标识我们已经完全使用完毕
	}

	public void setProgress(int progress) {
		// The value is stored as given, with no clamping to the range 0 to max.
		this.progress = progress;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//去锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
		// Center and radius come from the width alone, and the circle is drawn at (centre,
		// centre). The radius pulls in by half the stroke so the ring stays inside: for width 100
		// and stroke 5, centre is 50 and radius is 47.
		int centre = getWidth() / 2;	//进度条的圆心
        int radius = (int) (centre - strokeWidth / 2);	//半径

        //画圆
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);	//消除锯齿
        paint.setStrokeJoin(Paint.Join.ROUND);	//适用于Paint.Style.STROKE, 连接线角处圆滑一-些
        canvas.drawCircle(centre, centre, radius, paint);

        Log.e("log", String.valueOf(centre));

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);	//锁定字体
        // Whole percent, truncated: progress 30 of max 200 gives 15%.
        int percent = (int) (((float) progress / (float) max) * 100);	//百分比
        float textWidth = paint.measureText(percent + "%");	//测量文字宽度
        
        //画文字
        if(showText && percent != 0 && style == 0) {
        	// The label appears only in ring style 0 with a nonzero percent. The x position
        	// centers it by its measured width, and the baseline sits half a text size below the
        	// center.
        	canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
        }

        //画进度条
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        
        switch (style) {
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			// The sweep uses integer math and runs clockwise from the 3 o'clock position: progress
			// 30 of 200 sweeps 54 degrees.
			canvas.drawArc(oval, 0, 360 * progress / max, false, paint);
			break;
		case 1:
			// Style 1 draws a filled pie wedge through the center, and is skipped at zero
			// progress.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if(progress != 0) {
				canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
			}
			break;

		default:
			break;
		}
	}
}
