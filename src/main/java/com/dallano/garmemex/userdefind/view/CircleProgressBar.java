/*
 * Paints a pie-style progress indicator configured from XML: the constructor reads colors, two
 * radii, a start angle and a maximum, and fixes the wedge bounds once, so later setter calls only
 * change what the next onDraw paints. The view hides itself when a draw finds progress exactly at
 * the maximum.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dallano.garmemex.R;

/**
 * Draws a filled outer circle with a wedge on top that sweeps mProgress / maxProgress of a full
 * turn. The two-argument constructor sets up paint and progressRect, which onDraw uses; the
 * other constructors go through it.
 */
public class CircleProgressBar extends View {

	private int innerColor;//内侧圆弧颜色
	private int outerColor;//外侧圆环颜色
	private int innerProgressRadius;//内侧圆弧半径
	private int outerProgressRadius; // 外侧圆环半径
	private float startPosition;//内侧圆弧起始角度
	private float maxProgress; // 最大进度
	private int mProgress; // 当前进度
	private float percent;
	private Paint paint;
	private RectF progressRect;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		// 获取自定义属性
		innerColor = typedArray.getColor(2, 0xFFFFFF00);
		outerColor = typedArray.getColor(3, 0xFF00FFFF);
		innerProgressRadius = typedArray.getDimensionPixelOffset(0, 0);
		outerProgressRadius = typedArray.getDimensionPixelSize(1, 0);
		startPosition = typedArray.getInt(4, 180);
		maxProgress = typedArray.getInt(5, 100);
        int delta = outerProgressRadius - innerProgressRadius;
		// delta centers the inner rect on the outer circle's center: outer 50 and inner 40 give
		// delta 10 and a rect from 10,10 to 90,90, centered at 50.
		progressRect = new RectF(delta,delta,innerProgressRadius*2+delta,delta+innerProgressRadius*2);
		// 创建画笔
		paint = new Paint();
		typedArray.recycle();
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public float getMaxProgress() {
		return maxProgress;
	}

	public float getStartPosition() {
		return startPosition;
	}

	public int getmProgress() {
		return this.mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Float division: 25 of 100 gives 0.25, a 90 degree sweep; a maximum of zero, which
		// setMaxProgress allows, yields NaN or infinity.
		percent = mProgress / maxProgress;
		//绘制外侧圆环
		paint.setAntiAlias(true);
		paint.setColor(outerColor);
		canvas.drawCircle(outerProgressRadius, outerProgressRadius, outerProgressRadius, paint);
		//设置内侧圆弧画笔
		paint.setColor(innerColor);
		Log.i("TAG", "360 * percent  = " + 360 * percent + "  mProgress = " + mProgress + "  maxProgress = " + maxProgress);
		//绘制内侧圆弧,顺时针
		canvas.drawArc(progressRect, startPosition, 360 * percent, true, paint);
        if(percent == 1){
        	CircleProgressBar.this.setVisibility(View.GONE);

        }
	}

	public void setMaxProgress(int _value) {
		if (_value < 0)
			throw new IllegalArgumentException();
		maxProgress = _value;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public void setmProgress(int _value) {
		// No redraw is requested here; the value appears at the next onDraw.
		this.mProgress = _value;
	}

	@Override
	public String toString() {
		return "CircleProgressBar [innerColor=" + innerColor + ", outerColor=" + outerColor + ", innerProgressRadius="
				+ innerProgressRadius + ", outerProgressRadius=" + outerProgressRadius + ", startPosition="
				+ startPosition + ", maxProgress=" + maxProgress + ", mProgress=" + mProgress + ", percent=" + percent
				+ "]";
	}



}
