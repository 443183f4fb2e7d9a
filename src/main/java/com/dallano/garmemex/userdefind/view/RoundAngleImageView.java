/*
 * Draws an ImageView with rounded corners by rendering the normal view into an offscreen ARGB
 * bitmap, erasing the four corner wedges from that bitmap, and then copying the result onto the
 * real canvas. The corner radii are set once during construction, either from layout attributes or
 * from a default of 10 scaled by screen density, and all four corner methods share them. In draw,
 * super.draw must run before the corner methods, because the erasing paint only removes pixels
 * that are already present.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallano.garmemex.R;

public class RoundAngleImageView extends ImageView {

	/**
	 * Horizontal and vertical corner radii in pixels. The starting 10 is treated as dp only when
	 * no attributes are given; otherwise it is the raw pixel fallback for an absent attribute.
	 */
	private int radiusX = 10;
	private int radiusY = 10;
	private Paint cornerPaint;
	private Paint bitmapPaint;

	public RoundAngleImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			// Indexes 0 and 1 read the first two attributes of the RoundAngleImageView styleable,
			// in declared order, keeping the current value when an attribute is absent.
			radiusX = styledAttrs.getDimensionPixelSize(0, radiusX);
			radiusY = styledAttrs.getDimensionPixelSize(1, radiusY);
			styledAttrs.recycle();
		} else {
			// Without XML the default is scaled to the screen, so a density of 3.0 turns 10 into
			// 30 px. The cast truncates, so a density of 1.25 gives 12.
			float density = context.getResources().getDisplayMetrics().density;
			radiusX = (int) (radiusX * density);
			radiusY = (int) (radiusY * density);
		}

		// Punches the corners out of the drawn content
		cornerPaint = new Paint();
		cornerPaint.setColor(0xffffffff);
		cornerPaint.setAntiAlias(true);
		// DST_OUT keeps destination pixels only where the source is transparent, so filling an
		// opaque path clears what lies under it. The white color matters only through its full
		// alpha.
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		bitmapPaint = new Paint();
		bitmapPaint.setXfermode(null);
	}

	/**
	 * Erases the area between the view's top-left point and a quarter ellipse of radii radiusX by
	 * radiusY. With radii of 30 the wedge spans 0 to 30 on both axes.
	 */
	private void drawTopLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, radiusY);
		path.lineTo(0, 0);
		path.lineTo(radiusX, 0);
		// Starting at -90 and sweeping -90 runs counterclockwise from the top of the ellipse
		// bounded by (0,0,2rx,2ry) to its left side, and close() joins it back to the start.
		path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, getHeight() - radiusY);
		path.lineTo(0, getHeight());
		path.lineTo(radiusX, getHeight());
		// Same wedge mirrored to the bottom edge: the arc runs from the ellipse's bottom (90) a
		// further 90 degrees to its left side.
		path.arcTo(new RectF(0, getHeight() - radiusY * 2, radiusX * 2 + 0, getHeight()), 90, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth() - radiusX, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - radiusY);
		// The arc runs from the ellipse's right side (0) clockwise to its bottom (90), closing the
		// bottom-right wedge.
		path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight()), 0, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawTopRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(), radiusY);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - radiusX, 0);
		// The arc runs from the ellipse's top (-90) clockwise to its right side (0), closing the
		// top-right wedge.
		path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2 + 0), -90, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tmpCanvas = new Canvas(bitmap);
		// Children and the image are drawn into the offscreen bitmap so the corner erasing affects
		// only this view's pixels, not whatever is already on the real canvas.
		super.draw(tmpCanvas);
		drawTopLeftCorner(tmpCanvas);
		drawTopRightCorner(tmpCanvas);
		drawBottomLeftCorner(tmpCanvas);
		drawBottomRightCorner(tmpCanvas);
		// The bitmap now has transparent corners and is copied at the origin. It is recycled at
		// once because a fresh one is created on every draw.
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		bitmap.recycle();
	}
}
