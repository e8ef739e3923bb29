/*
 * Draws an overlay over a camera preview. In calibration mode it clears itself and draws a dashed
 * cyan circle with a small red dot at its centre; otherwise it draws the bitmap the ImageView
 * holds. SetCameraParams should come first, because the circle radius and the bitmap choice in
 * both scaling methods read the stored camera width. Widths other than 800 or 640 leave the image
 * as it was.
 */
package beit.mikdash.hordus.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ImageView;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.R;

public class RoundCyanView extends ImageView {

	private int mCamW, mCamH;
	/**
	 * Fraction of the camera width; the drawn radius is mCamW times this, then times
	 * pixel2surface.
	 */
	private float mCircleRadius = AppParams.CIRCLE_RADIUS;
	/**
	 * Stays 0 until SetCameraParams runs, so the circle has zero radius before then.
	 */
	private float pixel2surface = 0.0f;
	private boolean mIsInCalibration = false;
	// To know this view is in Calibration Mode
	
	private Paint mPaint = new Paint();
	private Paint mRedPaint;

	public RoundCyanView(Context context) {
		super(context);
		mPaint.setColor(Color.CYAN);
		// Dashes and gaps of 5 pixels each, with the pattern shifted by 1 pixel.
		DashPathEffect dashPath = new DashPathEffect(new float[] { 5, 5 }, 1);
		mPaint.setPathEffect(dashPath);

		mPaint.setStyle(Paint.Style.STROKE);

		mRedPaint = new Paint();
		mRedPaint.setColor(Color.RED);

		mRedPaint.setStyle(Paint.Style.FILL);

		// Makes sure onDraw is called, so the calibration overlay gets drawn.
		setWillNotDraw(false);
	}

	/**
	 * Receives the parameters for the Camera Preview
	 * @param width
	 * @param height
	 * @param pix2suf  pixel 2 surface ratio
	 */
	public void SetCameraParams(int width, int height, float pix2suf) {
		mCamW = width;
		mCamH = height;
		pixel2surface = pix2suf;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mIsInCalibration) {
			// Wipes earlier pixels so only the circle and dot remain.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			float radius = mCamW * mCircleRadius;
			// With mCamW 640 and pixel2surface 1.5, the radius is 960 times CIRCLE_RADIUS.
			canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, pixel2surface * radius, mPaint);
			canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, 3, mRedPaint);

		} else {
			super.onDraw(canvas);
		}
	}
	
	/**
	 * Tells the View if it has to be in Calibration Mode
	 * @param incal
	 */
	public void SetCalibrationMode(boolean incal){
		// Nothing here calls invalidate, so the change shows only on the next redraw.
		mIsInCalibration = incal;
	}
	public void setScopeScaling() {

		// The layout params must hold explicit pixel sizes, because createScaledBitmap rejects the
		// negative WRAP_CONTENT and MATCH_PARENT values.
		ViewGroup.LayoutParams lp = getLayoutParams();
		int nWidth = lp.width;
		int nHeight = lp.height;

		if (mCamW == 800) {
			Bitmap mOriginalScope = BitmapFactory.decodeResource(getResources(),
					R.drawable.landmarks_scope_800);

			Bitmap mScaledScope = Bitmap.createScaledBitmap(mOriginalScope, nWidth,
					nHeight, true);
			// createScaledBitmap can return the source itself when the size already matches, and
			// recycling it then would leave the view showing a recycled bitmap.
			if (mScaledScope != mOriginalScope)
				mOriginalScope.recycle();

			this.setImageBitmap(mScaledScope);

		} else if (mCamW == 640) {
			Bitmap mOriginalScope = BitmapFactory.decodeResource(getResources(),
					R.drawable.landmarks_scope_640);

			Bitmap mScaledScope =

			Bitmap.createScaledBitmap(mOriginalScope, nWidth, nHeight, true);

			if (mScaledScope != mOriginalScope)
				mOriginalScope.recycle();

			this.setImageBitmap(mScaledScope);

		}

	}
	
	public void setSilouetteScaling() {

		ViewGroup.LayoutParams lp = getLayoutParams();
		int nWidth = lp.width;
		int nHeight = lp.height;

		if (mCamW == 800) {
			Bitmap mOriginalScope = BitmapFactory.decodeResource(getResources(),
					R.drawable.silhouette);

			Bitmap mScaledScope = Bitmap.createScaledBitmap(mOriginalScope, nWidth,
					nHeight, true);
			
			if (mScaledScope != mOriginalScope)
				mOriginalScope.recycle();

			this.setImageBitmap(mScaledScope);

		} else if (mCamW == 640) {
			Bitmap mOriginalScope = BitmapFactory.decodeResource(getResources(),
					R.drawable.silhouette);

			Bitmap mScaledScope =

			Bitmap.createScaledBitmap(mOriginalScope, nWidth, nHeight, true);

			if (mScaledScope != mOriginalScope)
				mOriginalScope.recycle();

			this.setImageBitmap(mScaledScope);

		}

	}
}
