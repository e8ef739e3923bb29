/*
 * Provides a layout whose text label slides open and shut beside a corner image. The label starts
 * with zero width and transparent text. ExpandHover records the wanted state and runs a short
 * width animation only when that state changes. After an expand finishes, the text turns white 100
 * ms later, and only if the view is still expanded by then. Collapse shrinks the width to zero and
 * keeps the text transparent.
 */
package beit.mikdash.hordus.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beit.mikdash.hordus.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class ExpandingHover extends RelativeLayout 
{
	private Context mContext;
	private boolean mIsExpanded=false;
	private TextView mTxtLabel;
	private ImageView mRightImageView; 
	private View mRoot;
	/**
	 * Length of both the expand and the collapse animation.
	 */
	private static final int ANIMATION_DURATION = 50; // milliseconds
	
	public ExpandingHover(Context context) 
    {
        super(context);
        mContext=context;
        Init();
    }
    public ExpandingHover(Context context, AttributeSet attr) 
    {
        super(context, attr);
        mContext=context;
        Init();
    }
    
    @SuppressWarnings("deprecation")
	private void Init()
    {
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = inflater.inflate(R.layout.expandinghover,this);
		
		mTxtLabel=(TextView)mRoot.findViewById(R.id.txtLabel);
		mRightImageView=(ImageView)mRoot.findViewById(R.id.rightcorner);
		
		//startup
		mTxtLabel.setTextColor(Color.TRANSPARENT);
		// Zero width with transparent text keeps the label out of sight until the first expand.
		mTxtLabel.getLayoutParams().width=0;
		mTxtLabel.requestLayout();
		mTxtLabel.invalidate();
		mRoot.requestLayout();
		mRoot.invalidate();
    }
    @SuppressLint("NewApi") 
    public void ExpandHover(boolean bExpand)
    {
    	// A repeated request for the current state does nothing, so no animation restarts; calling
    	// expand or collapse directly skips this check and leaves mIsExpanded unchanged.
    	if(bExpand!=mIsExpanded)
    	{
    		mIsExpanded=bExpand;
    		if(bExpand)
    			expand();
    		else
    			collapse();
    	}
    }
    public void expand() 
    {
        // Measuring with UNSPECIFIED specs gives the label's natural single width for its text,
        // which is the width the animation grows toward.
        mTxtLabel.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int targetWidth = mTxtLabel.getMeasuredWidth();
        mTxtLabel.getLayoutParams().width = 0; 
        mTxtLabel.setVisibility(View.VISIBLE);
        
        final Animation expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
            	// Width grows in step with time, e.g. a natural width of 200 gives 100 at the
            	// halfway point; the last frame switches to wrap content so later text changes
            	// still size the label.
            	mTxtLabel.getLayoutParams().width = interpolatedTime == 1
                        ? WindowManager.LayoutParams.WRAP_CONTENT
                        : (int)(targetWidth * interpolatedTime);
            	mTxtLabel.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        
        expandAnimation.setDuration(ANIMATION_DURATION);
        // Text stays transparent while the width grows, so partly shown text is never visible.
        mTxtLabel.setTextColor(Color.TRANSPARENT);
        expandAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mRightImageView.setImageResource(R.drawable.right);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Forces a layout pass so the label settles at its wrap-content size.
				mRoot.requestLayout();
				Handler mHandler = new Handler();
				Runnable rTemp=new Runnable() {
					
					@Override
					public void run() {
						// A collapse during the 100 ms delay clears mIsExpanded, which keeps the
						// text from turning white on a label that is closing.
						if(mIsExpanded)
						{
							mTxtLabel.invalidate();
							mTxtLabel.setTextColor(Color.WHITE);
						}
					}
				};
				mHandler.postDelayed(rTemp ,100);
				
			}
		});
        mTxtLabel.startAnimation(expandAnimation);
    }
    public void collapse() 
    {
        // Shrinks from the width of the last measure, which after an expand is the label's shown
        // width.
        final int initialWidth = mTxtLabel.getMeasuredWidth();
        Animation collapseAnimation = new Animation() {
			@Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                 // The last frame sets width zero and transparent text on the label, and lays out
                 // the label and root again.
                 if (interpolatedTime == 1) {
                	 mTxtLabel.setTextColor(Color.TRANSPARENT);
                     mTxtLabel.getLayoutParams().width = 0;
                     mTxtLabel.requestLayout();
                     mTxtLabel.invalidate();
                     mRoot.requestLayout();
                     mRoot.invalidate();
                 } else {
                	 // For example an initial width of 200 at interpolated time 0.25 gives 200 -
                	 // 50 = 150.
                	 mTxtLabel.getLayoutParams().width = initialWidth - (int)(initialWidth * interpolatedTime);
                	 mTxtLabel.requestLayout();
                 }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        collapseAnimation.setDuration(ANIMATION_DURATION);
        collapseAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mTxtLabel.setTextColor(Color.TRANSPARENT);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Sets the same end state again when the animation finishes, so the label ends
				// hidden even if the last frame step did not run.
				mTxtLabel.setTextColor(Color.TRANSPARENT);
		     	mTxtLabel.getLayoutParams().width = 0;
		        mTxtLabel.requestLayout();
		        mTxtLabel.invalidate();
		        mRoot.requestLayout();
		        mRoot.invalidate();
			}
		});
        
        mRightImageView.setImageResource(R.drawable.right);
        mTxtLabel.startAnimation(collapseAnimation);
    }
    public void SetLabelText(String text)
    {
    	mTxtLabel.setText(text);
    }
    /**
     * Returns the state last asked for through ExpandHover, which can differ from what the label
     * shows while an animation is running.
     */
    public boolean ViewIsExpanded()
    {
    	return mIsExpanded;
    }
}
