/*
 * An ImageButton that animates its image by narrowing it step by step and widening it back, while
 * fading in as a counter of remaining actions runs down. A caller sets the image with setImageID,
 * may set the counts with addRemainActions, and calls refreshBackground while isReady returns
 * true. isReady also scales the bitmap once the view has a nonzero size.
 */
package beit.mikdash.hordus.objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.ImageButton;

@SuppressLint("ResourceAsColor")
public class AnimatedButton extends ImageButton {

	private Bitmap originalBackGround;
	private int currentIndex = 0;
	private int numDevisions;
	private int sign = 1;
	private boolean originalScalled;
	private int startOfRemainActions = 1;
	private int remainAction = 1;

	public AnimatedButton(Context context) {
		super(context);
	}

	/**
	 * When remainActions is zero the counter is still set, but startOfRemainActions keeps its old
	 * value, so the alpha division in refreshBackground never divides by zero.
	 */
	public void addRemainActions(int remainActions, int startIndex, int sign) {
		this.remainAction = remainActions;
		this.currentIndex = startIndex;
		this.sign = sign;
		if (remainActions != 0)
			this.startOfRemainActions = remainActions;
	}

	public void setImageID(int id, int devisions) {
		// the base color will be set to transarent so we can change the opacity
		// of the button backgrounds.
		this.setBackgroundColor(Color.argb(0, 0, 0, 0));
		originalBackGround = BitmapFactory.decodeResource(this.getResources(), id);
		originalScalled = false;
		numDevisions = devisions;
	}

	public void refreshBackground() {

		int width = originalBackGround.getWidth();
		int height = originalBackGround.getHeight();
		Matrix mtx = new Matrix();
		// shrink the width only, height stays unscaled
		mtx.postScale((float) (1 - ((float) currentIndex / numDevisions)), 1);
		Bitmap animationBackgrounds = Bitmap.createBitmap(originalBackGround, 0, 0, width, height, mtx, false);
		this.setImageBitmap(animationBackgrounds);
		// Alpha rises as remainAction falls: with a start of 10, a remainAction of 10 gives 0 and
		// a remainAction of 5 gives 0.5.
		this.setAlpha(1 - ((float) remainAction / startOfRemainActions));

		// Bounces currentIndex between 0 and numDevisions-1. With 4 divisions the index runs
		// 0,1,2,3,2,1,0, giving width scales of 1, 0.75, 0.5, 0.25 and back.
		if (currentIndex >= numDevisions - 1) {
			sign = -1;
		}
		if (currentIndex <= 0) {
			sign = 1;
		}
		currentIndex += sign;

		remainAction--;
	}

	public boolean isReady() {
		boolean res = false;
		// Ready only while actions remain and the view has a nonzero width and height.
		if (remainAction > 0 && getWidth() > 0 && getHeight() > 0) {
			if (!originalScalled) {
				// Scales the image once to a square the size of the view's height, replacing the
				// original bitmap; setImageID resets the flag so a new image is scaled again.
				originalBackGround = Bitmap.createScaledBitmap(originalBackGround, getHeight(), getHeight(), true);
				originalScalled = true;
			}
			res = true;
		}
		return res;
	}

	public int getRemainActions() {
		return remainAction;
	}
}
