/*
 * Shows a decoded image file full-screen with zoom support and offers three actions on that file:
 * share it through a chooser, hand it to the media scanner, or delete it. The file path arrives as
 * a string extra under PREVIEW_URI in onCreate and is kept in sFilePath, which every button
 * handler reads. Save and delete close the screen afterwards, while share leaves it open.
 */
package beit.mikdash.hordus.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.R;

import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

public class PreviewActivity  extends Activity implements View.OnClickListener{
	
	private static final String DEBUG_TAG = null;
	public static final String PREVIEW_URI = "PREVIEW_URI";
	private ImageButton mBtnShare;
	private ImageButton mBtnDelete;
	private ImageButton mBtnSave;
	private String sFilePath;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, AppParams.BUGSENSE_ID);

		setContentView(R.layout.activity_preview_image);
		ImageViewTouch pictureToView = (ImageViewTouch) findViewById(R.id.question_image);
		// The extra holds a plain file path rather than a URI string, since it is passed straight
		// to decodeFile and to new File(...); an intent with no extras bundle would throw here.
		sFilePath = getIntent().getExtras().getString(PREVIEW_URI);
		Bitmap image = BitmapFactory.decodeFile(sFilePath);                
        // decodeFile returns null when the file is missing or not a decodable image; the view is
        // then left empty while the buttons still act on the path.
        if (image != null){
        	  pictureToView.setImageBitmap(image, new Matrix(), -1, -1);
        }
        mBtnShare = (ImageButton) findViewById(R.id.btnShare);
        mBtnDelete = (ImageButton) findViewById(R.id.btnDelete);
        mBtnSave = (ImageButton) findViewById(R.id.btnSave);
        
        mBtnShare.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        
    }
	
	@Override
    protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		BugSenseHandler.closeSession(this);
		
	 }

	@Override
    protected void onStart() {
		EasyTracker.getInstance().activityStart(this);
		super.onStart();
		
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnShare:{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sFilePath)));
				startActivity(Intent.createChooser(intent, "Share The Temple"));				
				break;
			}
			case R.id.btnSave:{
				// Let the media scanner pick up the saved image
				this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(sFilePath))));
				finish();
				break;
				}
			case R.id.btnDelete:{
				try{
					File fToDelete = new File(sFilePath);
					// The boolean result of delete is not checked, so the screen closes below
					// whether or not the file was removed.
					fToDelete.delete();
				}catch (Exception e)
				{
					Log.e(DEBUG_TAG, e.toString());
				}
			}
				finish();

		}
	}
}
