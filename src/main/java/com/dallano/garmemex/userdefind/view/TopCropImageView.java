package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 从顶上缩放的ImageView
 */
public class TopCropImageView extends ImageView {

	Context context;

	public TopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
		this.context = context;
	}

	public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.MATRIX);
		this.context = context;
	}

	/**
	 * Rebuilds the matrix on each frame change. It scales by the larger ratio so the image covers
	 * the view, with the top edge anchored.
	 */
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		if(getDrawable() == null) {
			return super.setFrame(l, t, r, b);
		}
		final Matrix matrix = getImageMatrix();

		float dw = getDrawable().getIntrinsicWidth();
		float dh = getDrawable().getIntrinsicHeight();
		// Uses the new size from l,t,r,b. For example, a 100x200 view with a 50x50 drawable
		// gives s1=2, s2=4 and scale 4; the 200 px wide image shifts left 50 to center.
		float s1 = (r - l) / dw, s2 = (b - t) / dh;
		float _scale = s1 > s2 ? s1 : s2;
		matrix.setScale(_scale, _scale, 0, 0);
		if (_scale == s2) {
			matrix.postTranslate(-(dw * _scale - (r - l)) / 2, 0);
		}
		setImageMatrix(matrix);

		return super.setFrame(l, t, r, b);
	}
}
