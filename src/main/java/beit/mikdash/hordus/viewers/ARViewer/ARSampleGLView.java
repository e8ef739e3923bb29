package beit.mikdash.hordus.viewers.ARViewer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the AR and Tour scenes are drawn on
 */
public class ARSampleGLView extends GLSurfaceView {

	public ARSampleGLView(Context context) {
		super(context);
	}

	/**
	 * Sets up the EGL context and config; a translucent surface lets the camera preview show through
	 */
	public void init(int glVersion, boolean translucent, int depthSize, int stencilSize) {
		if (translucent)
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setEGLContextClientVersion(glVersion);
		if (translucent)
			setEGLConfigChooser(8, 8, 8, 8, depthSize, stencilSize);
		else
			setEGLConfigChooser(5, 6, 5, 0, depthSize, stencilSize);
	}
}
