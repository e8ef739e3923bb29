package beit.mikdash.hordus.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.RelativeLayout;

import beit.mikdash.hordus.AppParams;

import java.util.ArrayList;

/**
 * Container View for all the Landmark Views.
 * Is in charge of displaying all of them and pass the motion Data
 * for them to be rendered properly
 */
public class View2DNew extends RelativeLayout {

	private Context mContext;
	private final static String DEBUG_TAG = "LANDMARKS";
	private ArrayList<LandmarkView> mLandmarkViews;
	private int mCurrentCategory = -1; // No category
	/**
	 * Blocks a nested call while the landmarks are updating. A call that arrives meanwhile is
	 * logged and dropped, not queued.
	 */
	private boolean bWorking = false;
	private boolean mIsInCalibrateMode = false;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public View2DNew(Context context, ArrayList<LandmarkView> mLandmarks) {
		super(context);

		mContext = context;
		mLandmarkViews = mLandmarks ;
		InitViews();
	} // Class Constructor

	private void InitViews() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Each landmark starts GONE until a rotation update places it.
		for (LandmarkView view : mLandmarkViews) {

			addView(view, lp);
			view.setVisibility(GONE);
		}
	}

	/**
	 * Called with a new rotation Matrix so that all Landmark Views
	 * are displayed properly
	 * 
	 * @param rotationMatrix
	 */
	public void SetNewRotationMatrix(float[] rotationMatrix) {
		if (!bWorking) {
			bWorking = true;

			for(LandmarkView landview:mLandmarkViews) {
				landview.setPreviewXY(rotationMatrix,AppParams.CIRCLE_RADIUS);
				UpdateLandmarkViewStatus(landview);
			}
			// Layout is requested once, after every landmark has been moved.
			requestLayout();
			invalidate();
			bWorking = false;
		} else{
			Log.e(DEBUG_TAG, "Skipped Motion Frame");
		}
	}// void SetNewRotationMatrix(float[] rotationMatrix)

	/**
	 * Updates the current view of a Landmark with several checks:
	 * If Landmark is in current category 
	 * If Landmark is in View Frustum
	 * If Landmark is in Current Circle 
	 * 
	 * @param land
	 */
	private void UpdateLandmarkViewStatus(LandmarkView land) {
		
		// Only landmarks in the current category are shown, plus the calibration landmark while in
		// calibrate mode. Inside the circle wins over inside the frustum. Any other landmark is
		// hidden.
		if (land.inCategory(mCurrentCategory)||(mIsInCalibrateMode&&land.GetLandMark().GetId() == AppParams.LANDMARK_CALIBRATION_ID)) {
			
			if (land.getInCircle())
			{
				SetLandmarkViewXY(land, land.getViewX(), land.getViewY(),
						true, true);
				
			} else if (land.getInFrustum()){
				SetLandmarkViewXY(land, land.getViewX(), land.getViewY(),
						false, true);

			} else {
				SetLandmarkViewXY(land, -1, -1,
						false, false);

			}
		} else {
			SetLandmarkViewXY(land, -1, -1,
					false, false);

		}

	}

	
	/**
	 * Sets the X and Y of a LandmarkView in the  Layout of a RelativeLayout
	 * check if View is expanded
	 * @param land  A LandmarkView
	 * @param x  Horizontal Coordinate of Landmark View
	 * @param y	 Vertical Coordinate of Landmark View
	 * @param expand Should Landmark View be Expanded
	 * @param show Should Landmark Be visible
	 */
	public void SetLandmarkViewXY(LandmarkView land, float x, float y,
			boolean expand, boolean show) {
		// isShown is also false when an ancestor is hidden, so VISIBLE may be set again.
		if ((!show)&&land.isShown()) {
			land.setVisibility(GONE);
		}

		if ((show)&&!land.isShown())
			land.setVisibility(VISIBLE);

		// Centres the view on (x, y) using integer half sizes. The size is 0 before the first
		// layout.
		land.setX(x - land.getWidth() / 2);
		land.setY(y - land.getHeight() / 2);

		land.ExpandHover(expand);
		land.invalidate();
	}// void SetLandmarkViewXY(...)

	/**
	 * Set New Category and change all drawings
	 * 
	 * @param catID
	 */
	public void SetCurrentCategory(int catID) {
		mCurrentCategory = catID; // Set New Category

		// Hides every landmark. They reappear on the next SetNewRotationMatrix.
		for(LandmarkView landview:mLandmarkViews) {
		SetLandmarkViewXY(landview, -1, -1,
				false, false);
		}
	}

	public void SetCalibrateMode(boolean calibrate) {
		// Takes effect on the next rotation update.
		mIsInCalibrateMode = calibrate;
		
	}

	public void ResetLandmarks() {
		for(LandmarkView landview:mLandmarkViews) {
		SetLandmarkViewXY(landview, -1, -1,
				false, false);
		}
		
	}

}// End Class View2DNew
