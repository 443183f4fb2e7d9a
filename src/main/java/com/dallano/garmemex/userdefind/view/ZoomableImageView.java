/*
 * Shows a drawable through an image matrix, fitted and centred whenever the view is measured, with
 * pinch zoom, a double-tap zoom toggle and one-finger drag. onTouchEvent feeds every event to a
 * scale detector and a double-tap detector, tracks a small DRAG/ZOOM state itself, and pushes
 * drawMatrix to the view after each event. Every change goes through scaleAt or dragTo, and both
 * end in fixTranslation. That step keeps the image against the view edges using the fitted size,
 * contentWidth and contentHeight, times currentScale. currentScale measures zoom relative to the
 * fitted size, so 1 means fitted.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView{
	    // variables for managing the view
	    private Matrix drawMatrix; //支持平移、缩放的图像矩阵
	    private ScaleGestureDetector scaleDetector;
	    private GestureDetector gestureDetector;
	  
	    private int viewWidth;
	    private int viewHeight;
	    /**
	     * Bounds for currentScale, not for the matrix's absolute scale; they multiply the fit
	     * scale.
	     */
	    private float maxScale = 6.0f;
	    private float minScale = 1.0f;
	    /**
	     * Size of the fitted image in view pixels, set by fitImage. Multiplied by currentScale it
	     * gives the on-screen size.
	     */
	    private float contentWidth; 
	    private float contentHeight;
	    /**
	     * Reused buffer for reading the matrix in fixTranslation.
	     */
	    private float[] matrixValues = new float[9];
	    /**
	     * DRAG lets ACTION_MOVE pan. ZOOM, set when a pinch starts, blocks panning until the next
	     * ACTION_DOWN.
	     */
	    private TouchState touchState;
	    /**
	     * Point of the previous down or move event, used for drag deltas.
	     */
	    private PointF lastTouch = new PointF();
	    private float currentScale = 1.0f;

	   
	    public ZoomableImageView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        setUp(context);
	    }

	    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        setUp(context);
	    }

	   
	  //双击在适应大小与最大缩放之间切换
	    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onDoubleTap(MotionEvent event) {
	            // A pinch that ends at exactly 1 counts as not zoomed, so the next double-tap
	            // zooms in.
	            if (isZoomed()) {
	                fitImage();
	                currentScale = 1.0f;
	                touchState = TouchState.INIT;
	            } else {
	                // Starting from currentScale 1, the factor maxScale lands exactly on the
	                // maximum (1 * 6 = 6), zooming about the tapped point.
	                scaleAt(event.getX(), event.getY(), maxScale);
	            }
	            return true;
	        }
	    }

	    /**
	     * 控制最大小缩放比例
	     */
	    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	        @Override
	        public boolean onScale(ScaleGestureDetector detector) {
	            // getScaleFactor is the change since the previous scale event, so scaleAt
	            // multiplies it into currentScale rather than assigning it.
	            scaleAt(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
	            return true;
	        }

	        @Override
	        public boolean onScaleBegin(ScaleGestureDetector detector) {
	            // Marking ZOOM stops the one-finger drag code in onTouchEvent from moving the
	            // image during the pinch.
	            touchState = TouchState.ZOOM; //手势开始,置为缩放状态
	            return true;
	        }
	    }

	    /**
	     * 适应图片大小
	     */
	    private void fitImage() {
	      
	        // For example, a 1080 x 1920 view showing a 540 x 540 image gives min(2, 3.56) = 2, so
	        // the image becomes 1080 x 1080.
	        float scale = getScaleForDrawable(); //获取图片在控件中的缩放比例

	        // setScale replaces the whole matrix, discarding any earlier zoom and pan.
	        drawMatrix.setScale(scale, scale);
	        // dx holds the vertical margin and dy the horizontal one, so postTranslate takes them
	        // as (dy, dx). In the example dy = 0 and dx = 420, and contentWidth and contentHeight
	        // both come out as 1080.
	        float dx = ( viewHeight - getDrawable().getIntrinsicHeight() * scale ) / 2;
	        float dy = ( viewWidth - getDrawable().getIntrinsicWidth() * scale ) / 2; 
	        drawMatrix.postTranslate(dy, dx); //移动到中间位置
	        contentWidth = viewWidth - 2 * dy;
	        contentHeight = viewHeight - 2 * dx;
	        setImageMatrix(drawMatrix);
	    }
	    
	    /**
	     * 缩放
	     * focusX：焦点x位置，focusY：焦点y位置，scale：缩放倍数
	     * @param focusX
	     * @param focusY
	     * @param scale
	     */
	    private void scaleAt(float focusX, float focusY, float scale) {
	        // Clamps the factor so currentScale stays within the bounds. For example, at 5 a pinch
	        // factor of 1.5 gives 7.5, which exceeds 6, so currentScale becomes 6 and the applied
	        // factor becomes 6 / 5 = 1.2.
	        float oldScale = currentScale;
	        currentScale *= scale;
	        if (currentScale > maxScale) {
	            currentScale = maxScale;
	            scale = maxScale / oldScale;
	        } else if (currentScale < minScale) {
	            currentScale = minScale;
	            scale = minScale / oldScale;
	        }
	        // While either side of the scaled image still fits the view, scaling pivots on the
	        // view centre rather than the fingers, which keeps a small image centred.
	        if (isContentSmallerThanView()) {
	            drawMatrix.postScale(scale, scale, viewWidth / 2f, viewHeight / 2f);
	        } else {
	            drawMatrix.postScale(scale, scale, focusX, focusY);
	        }
	        fixTranslation();
	    }

		 /**
		     * 平移
		     * endCoor：终点坐标
		     * @param endCoor
		     */
		    private void dragTo(PointF endCoor) {
		        // Delta since the previous move event. An axis on which the scaled image fits the
		        // view gets no movement.
		        float dX = endCoor.x - lastTouch.x;
		        float dY = endCoor.y - lastTouch.y;
		        dX = clampTranslation(dX, viewWidth, contentWidth * currentScale);
		        dY = clampTranslation(dY, viewHeight, contentHeight * currentScale);
		        drawMatrix.postTranslate(dX, dY);
		        fixTranslation();
		    }
		    
	    /**
	     * 获取平移校正量
	     * translation；平移量，或者是平移前的控件图片的原坐标，containerSize：容器长宽度，contentSize：图片长宽度
	     * @param translation
	     * @param containerSize
	     * @param contentSize
	     * @return
	     */
	    private float getTranslationCorrection(float translation, float containerSize, float contentSize) {
	        // The allowed range is [0, container - content] when the content fits, otherwise
	        // [container - content, 0], so no gap opens at either edge. For example, content 2160
	        // in a 1080 view allows -1080 to 0, and a translation of -1200 gets a correction of
	        // 120. Content 540 allows 0 to 540, and a translation of 600 gets -60.
	        float minTranslation = 0;
	        float maxTranslation = 0;
	        if (contentSize <= containerSize) {
	            maxTranslation = containerSize - contentSize;
	        } else {
	            minTranslation = containerSize - contentSize;
	        }
	        float correction = 0;
	        if (translation < minTranslation) {
	            correction = minTranslation - translation;
	        } else if (translation > maxTranslation) {
	            correction = maxTranslation - translation;
	        }
	        return correction;
	    }

	    /**
	     * 校正平移量
	     */
	    private void fixTranslation() {
	        // With only scale and translation in the matrix, MTRANS_X and MTRANS_Y give the
	        // image's top-left corner in view coordinates.
	        drawMatrix.getValues(matrixValues);
	        float translationX = matrixValues[Matrix.MTRANS_X];
	        float translationY = matrixValues[Matrix.MTRANS_Y];

	        float fixTransX = getTranslationCorrection(translationX, viewWidth, contentWidth * currentScale);
	        float fixTransY = getTranslationCorrection(translationY, viewHeight, contentHeight * currentScale);
	        drawMatrix.postTranslate(fixTransX, fixTransY);
	    }
	    
	    /**
	     * 限制平移量
	     * delta：平移量，imageSize：控件长或者宽，contentSize：缩放后图片长宽度
	     * @param delta
	     * @param imageSize
	     * @param contentSize
	     * @return
	     */
	    private float clampTranslation(float delta, float imageSize, float contentSize) {
	        // When the content is larger, delta passes unchanged and fixTranslation afterwards
	        // trims any overshoot.
	        if (contentSize <= imageSize) {
	            delta = 0;
	        } 
	        return delta;
	    }

	    //判断图片有效性
	    private boolean isDrawableReady() {
	        // Zero intrinsic sizes would divide by zero in getScaleForDrawable.
	        return getDrawable() != null
	                && getDrawable().getIntrinsicWidth() != 0
	                && getDrawable().getIntrinsicHeight() != 0;
	    }

	    //判断缩放后的图片是否不大于控件
	    private boolean isContentSmallerThanView() {
	        // True if either scaled side is no larger than the view.
	        return contentWidth * currentScale <= viewWidth || contentHeight * currentScale <= viewHeight;
	    }

	    //获取图片缩放标记
	    private boolean isZoomed() {
	        return currentScale != 1.0f;
	    }

	    //获取图片的缩放比例
	    private float getScaleForDrawable() {
	        return Math.min(
	                (float) viewWidth / getDrawable().getIntrinsicWidth(),
	                (float) viewHeight / getDrawable().getIntrinsicHeight()
	        );
	    }

	    private void setUp(Context context) {
	        super.setClickable(false);
	        drawMatrix = new Matrix();
	        touchState = TouchState.INIT;
	        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	        gestureDetector = new GestureDetector(context, new DoubleTapListener());
	        // The MATRIX scale type makes the view draw with the matrix passed to setImageMatrix;
	        // other scale types ignore it.
	        setScaleType(ScaleType.MATRIX);
	    }


	    public float getMaxScale() {
	        return maxScale;
	    }

	    public void setMaxScale(float maxScale) {
	        this.maxScale = maxScale;
	    }
	    public float getMinScale() {
	        return minScale;
	    }

	    public void setMinScale(float minScale) {
	        this.minScale = minScale;
	    }

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        // Uses the spec sizes rather than the measured dimensions.
	        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
	        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
	        // Each measure pass refits the image and resets currentScale, so a relayout drops any
	        // zoom and pan.
	        if (isDrawableReady()) {
	            fitImage();
	            currentScale = 1.0f;
	        }
	    }

	    private enum TouchState {
	        INIT,
	        DRAG,
	        ZOOM
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Both detectors see every event before the switch, so a starting pinch sets ZOOM
	        // before ACTION_MOVE checks the state.
	        scaleDetector.onTouchEvent(event);
	        gestureDetector.onTouchEvent(event);
	        PointF curr = new PointF(event.getX(), event.getY());
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                lastTouch.set(curr);
	                touchState = TouchState.DRAG;
	                break;
	            case MotionEvent.ACTION_MOVE:
	                if (touchState == TouchState.DRAG) {
	                    dragTo(curr);
	                    lastTouch.set(curr);
	                }
	                break;
	            case MotionEvent.ACTION_UP:
	                touchState = TouchState.INIT;
	                break;
	            // A lifted second finger ends the drag, so the finger still down does not pan
	            // until a new ACTION_DOWN.
	            case MotionEvent.ACTION_POINTER_UP:
	                touchState = TouchState.INIT;
	                break;
	            default:
	                break;
	        }

	        setImageMatrix(drawMatrix);
	        invalidate();
	        // Returning true keeps the rest of the gesture coming to this view, which both
	        // detectors need.
	        return true;

	    }
	}
