package beit.mikdash.hordus.viewers.ARViewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.activities.PreviewActivity;
import beit.mikdash.hordus.interfaces.IActionListener;
import beit.mikdash.hordus.model.StartOverEvent;
import beit.mikdash.hordus.model.StartProgressSpinnerEvent;
import beit.mikdash.hordus.viewers.TourViewer.TourViewRenderer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the Temple over the camera preview: the temple_ models in the AR scene of the engine
 */
public class ARViewRenderer extends TourViewRenderer {

	private static final String DEBUG_TAG = "ARViewRenderer";

	private boolean mTakeScreenShot = false;
	private int mScreenShotW, mScreenShotH;

	public ARViewRenderer(Context context, IActionListener listener) {
		super(context, listener);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!JNIModelsInited()) {
			loadModels(AppParams.TEMPLE_FILE_PREFIX);
		}
		JNIOnSurfaceCreated();
		finishLoadListener.ActionRequest(IActionListener.SUCCESS, "finish");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		JNIOnSurfaceChanged(w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		JNIOnDrawFrame();
		if (mTakeScreenShot) {
			mTakeScreenShot = false;
			SaveScreenShot(gl);
		}
	}

	@Override
	protected void AddModelToScene(byte[]verticies,int verticiesLength,byte[]normals,int normalsLength,byte[]textCoords,int textCoordsLength,Bitmap texture,float viewAngle) {
		addModel(verticies, verticiesLength, normals, normalsLength, textCoords, textCoordsLength, texture, viewAngle);
	}

	/**
	 * The next frame drawn is saved as a JPEG and shown in the preview
	 */
	public void doScreenShot(int w, int h) {
		mScreenShotW = w;
		mScreenShotH = h;
		EventBus.getDefault().post(new StartProgressSpinnerEvent());
		mTakeScreenShot = true;
	}

	private void SaveScreenShot(GL10 gl) {
		int w = mScreenShotW, h = mScreenShotH;
		IntBuffer pixels = IntBuffer.allocate(w * h);
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);

		// GL rows run bottom-up in RGBA, the bitmap's top-down in ARGB
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = pixels.get(y * w + x);
				argb[(h - 1 - y) * w + x] = (p & 0xff00ff00) | ((p << 16) & 0x00ff0000) | ((p >> 16) & 0xff);
			}
		}
		Bitmap bmp = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, "Temple_" + System.currentTimeMillis() + ".jpg");
		boolean bSaved = false;
		try {
			FileOutputStream out = new FileOutputStream(file);
			bSaved = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			bSaved = false;
			Log.e(DEBUG_TAG, e.toString());
		}
		bmp.recycle();

		EventBus.getDefault().post(new StartOverEvent());
		if (!bSaved)
			return;
		Intent intent = new Intent(context, PreviewActivity.class);
		intent.putExtra(PreviewActivity.PREVIEW_URI, file.getAbsolutePath());
		context.startActivity(intent);
	}

	private static native void JNIOnSurfaceCreated();
	private static native void JNIOnSurfaceChanged(int width, int height);
	private static native void JNIOnDrawFrame();
	private static native void addModel(byte[]verticies,int verticiesLength,byte[]normals,int normalsLength,byte[]textCoords,int textCoordsLength,Bitmap texture,float viewAngle);
	private static native boolean JNIModelsInited();
}
