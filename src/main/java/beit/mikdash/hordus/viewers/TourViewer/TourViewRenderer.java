/*
 * Loads the tour's 3D models from raw resources and draws them through native calls. When the
 * native side reports no models loaded, onSurfaceCreated groups raw resource fields by a shared
 * name and hands each complete group (vertices, normals, texture coordinates, texture image) to
 * the native scene, reporting progress to the application as it goes. It then sets a 128x128
 * background, runs native surface setup and notifies the listener. Each frame draws with the
 * camera eye and center points last stored by setPosition.
 */
package beit.mikdash.hordus.viewers.TourViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.BeitMikdashApplication;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.interfaces.IActionListener;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the GLSurfaceView renderer callbacks by forwarding them to native code, with model
 * and background loading done once at surface creation.
 */
public class TourViewRenderer implements GLSurfaceView.Renderer {
	
	// CONSTS
	
	private static final int 		TEXTURE_WIDTH =1024;
	/**
	 * Every model texture is rescaled to this size before it is handed to native code, whatever
	 * its source size.
	 */
	private static final int 		TEXTURE_HEIGHT =1024;
	
	// IMPLAMENTATION
	
	protected Context 				context=null;
    private String 					DEBUG_TAG = "TourViewRenderer";
    private long 					startTime;
    private long 					endTime;
     
    protected IActionListener          finishLoadListener=null;
    
    /**
     * Camera eye and look-at point used on every frame; they are all zero until setPosition is
     * first called.
     */
    private float eyeX;
    private float eyeY;
    private float eyeZ;
    
    private float centerX;
    private float centerY;
    private float centerZ;
    
    private float nCounter=0f;
    private float nDeltaSum=0f;
    private float nAvgDrawTime=0f;
    
    public TourViewRenderer(Context context,IActionListener listener)
    {
    	this.context=context;
    	finishLoadListener=listener;
    }
    
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		// Models are loaded only when the native side reports that none are loaded yet, so a
		// recreated surface does not load them again.
		if(!JNIModelsInited()){
			loadModels(AppParams.CUBE_FILE_PREFIX);
		}
		
		Bitmap bg = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.viewer_bg); 
 		// Draws the decoded background into a new ARGB_8888 bitmap so native code gets that pixel
 		// format whatever format the decoder picked.
 		Bitmap nb = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
 		Canvas cbackground = new Canvas(nb);
 		cbackground.drawBitmap(bg, 0, 0, null);
 		nb = Bitmap.createScaledBitmap(nb, 128, 128, true);
 		
 		// The background is set before native surface setup runs on the next line.
 		TourViewRenderer.JNISetBackground(nb);
	
        JNIOnSurfaceCreated();
        
        // Fires only after models, background and native setup are done; the listener gets action
        // 0 with the text "finish".
        finishLoadListener.ActionRequest(0, "finish");
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		TourViewRenderer.JNIOnSurfaceChanged(w, h);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Passes the six camera values exactly as setPosition last stored them.
		TourViewRenderer.JNIOnDrawFrame(eyeX,eyeY,eyeZ,centerX,centerY,centerZ);
	}
	
	public void setPosition(float eyex,float eyey,float eyez,float centerx,float centery,float centerz)
	{
		eyeX=eyex;
		eyeY=eyey;
		eyeZ=eyez;
		centerX=centerx;
		centerY=centery;
		centerZ=centerz;
	}
	
	/**
	 * Reads a raw resource into a byte array sized from available(), using a single read call.
	 */
	private byte[] getBufferFromFile(int resource) throws Exception {
		
		InputStream is;
		
		is = context.getResources().openRawResource(resource);
    	
		byte[] ans = new byte[is.available()];
		
		is.read(ans);
		
		is.close();
		
		return ans;
	}
	

	/**
	 * Runs two passes over the raw resource fields. The first builds a list of distinct model
	 * names and the second collects each name's four resource ids and loads the model. Any
	 * exception stops the remaining loading and is only logged.
	 */
	public void loadModels(String prefix) {
		try {
			// Reflection on R.raw gives each raw resource as a static int field whose name is the
			// resource name.
			Field[] fields = R.raw.class.getFields();
			
			Vector<String> names = new Vector<String>();
			
			for (int i = 0; i < fields.length; ++i) {
				
				// Progress during the first pass; for example the 3rd of 12 fields reports 25, and
				// the second pass starts counting again from its own start.
				BeitMikdashApplication.SetPrecentage(Math.round(((float)(i+1)/fields.length)*100));
				
				if (fields[i].getName().contains(prefix)) {
					
					// The model name is every part before the last underscore, joined without
					// separators, so a field named "a_b_normals" yields "ab".
					String[] temp = fields[i].getName().split("_");
					
					String name = "";
					
					for (int k = 0; k < temp.length - 1; ++k) {
						name += temp[k];
					}
					
					boolean bFound = false;
					
					for (int j = 0 ; j < names.size(); ++j) {
						if (name.equals(names.elementAt(j))) {
							bFound = true;
							break;
						}
					}
					
					// The names vector keeps each model name only once, however many resources
					// share it.
					if (!bFound) {
						System.out.println("modeldbg1: name = " + name);
						names.add(name);
					}
				}	
			}
			
			String VERTICIES = "verticies"; 
			String NORMALS = "normals"; 
			String TEXTCOORDS = "textcoords"; 
			String TEXTURE = "texture"; 
			
			String name = null;
			int nIndex=1;
			int nCount=names.size();
			
			// Second pass checks every field, not only those that contain the prefix, and matches
			// them by derived name.
			for (String n : names) {
				// FOR EVERY OBJECT IN THE GIVEN DIR
				
				BeitMikdashApplication.SetPrecentage(Math.round(((float)(nIndex)/nCount)*100));
				nIndex++;
				
				int ivertices = 0;
				int inormals = 0;
				int itextcoords = 0;
				int itexture = 0;
				
				for (Field f : fields) {
					
					String[] temp = f.getName().split("_");
					
					name = "";
					
					for (int k = 0; k < temp.length - 1; ++k) {
						name += temp[k];
					}
					
					if (name.equals(n)) {
						String type = VERTICIES;
						// A field whose name ends with the type word gives its id for that slot;
						// if several fields match, the last one wins.
						if (f.getName().length() >= type.length() && 
								f.getName().substring(f.getName().length() - type.length()).equals(type)) {
							// Reading the static field gives the resource id; the argument is
							// ignored for static fields.
							ivertices = f.getInt(f);
						}
						type = NORMALS;
						if (f.getName().length() >= type.length() && 
								f.getName().substring(f.getName().length() - type.length()).equals(type)) {
							inormals = f.getInt(f);
						}
						type = TEXTCOORDS;
						if (f.getName().length() >= type.length() && 
								f.getName().substring(f.getName().length() - type.length()).equals(type)) {
							itextcoords = f.getInt(f);
						}
						type = TEXTURE;
						if (f.getName().length() >= type.length() && 
								f.getName().substring(f.getName().length() - type.length()).equals(type)) {
							itexture = f.getInt(f);
						}
					}
				}
		    
				// A model is loaded only when all four ids were found; zero means a slot never
				// matched, and such a group is skipped without a log line.
				if (ivertices != 0 && inormals != 0 && itextcoords != 0 && itexture != 0) {
				
					boolean success = loadModel(ivertices, inormals, itextcoords, itexture);
					
					if (success) {
						System.out.println("modeldbg1: load "+ n +" sucsess");
					} else {
						System.out.println("modeldbg1: load "+ n +" unsucsess");
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("modeldbg1: " + e.toString());
		}
	}
	
	/**
	 * load model by id's
	 * @param ivertices - verticies id
	 * @param inormals - normals id
	 * @param itextcoords - text coords id
	 * @param itexture - texture id
	 * @return if successed
	 */
	private boolean loadModel(int ivertices, int inormals, int itextcoords, int itexture) {
		boolean success = false;
		try{
    	// LOAD BUFFERS
		byte[] bufVerticies = getBufferFromFile(ivertices);
		
		// The byte with the largest absolute value is found only for the log line below and does
		// not change what is loaded.
		int max = 0;
		
		for (int i = 0; i < bufVerticies.length; ++i) {
			if (Math.abs(bufVerticies[i]) > Math.abs(max)) {
				max = bufVerticies[i];
			}
		}
		
		System.out.println("modeldbg1 : max of bufVerticies = " + max + " bufVerticies.length = " + bufVerticies.length);
		
		byte[] bufNormals = getBufferFromFile(inormals);
		byte[] bufTextCords = getBufferFromFile(itextcoords);		
		// Every model is added with the same view angle.
		float viewAngle=60.0f;
		
		 Bitmap bit = BitmapFactory.decodeResource(this.context.getResources(), itexture);
		 // Any texture image is stretched to 1024x1024 whatever its original aspect ratio.
		 bit = Bitmap.createScaledBitmap(bit, TEXTURE_WIDTH, TEXTURE_HEIGHT, true);
		 
         AddModelToScene(bufVerticies, bufVerticies.length, bufNormals, bufNormals.length, bufTextCords, bufTextCords.length, bit, viewAngle);
         success=true;
         // The bitmap is recycled right after the native call returns, so native code must not
         // keep it past that call.
         bit.recycle();
	    
	        } catch(Exception e){
	        	success=false;
	        	e.printStackTrace();
	        }
	        return success;
	}
	/**
	 * Protected so a subclass can change how a model reaches the scene; here it forwards straight
	 * to the native addModel.
	 */
	protected void AddModelToScene(byte[]verticies,int verticiesLength,byte[]normals,int normalsLength,byte[]textCoords,int textCoordsLength,Bitmap texture,float viewAngle) {
		addModel(verticies, verticiesLength, normals, normalsLength, textCoords, textCoordsLength, texture, viewAngle);
	}
	public static native void JNIOnDestroy();
	private static native void JNIOnDrawFrame(float eyex,float eyey,float eyez,float centerx,float centery,float centerz);
	private static native void JNIOnSurfaceChanged(int width, int height);
	private static native void JNISetBackground(Bitmap b);
	private static native void JNIOnSurfaceCreated();
	private static native void addModel(byte[]verticies,int verticiesLength,byte[]normals,int normalsLength,byte[]textCoords,int textCoordsLength,Bitmap texture,float viewAngle);
	/**
	 * Reports whether native code already holds the models, which lets onSurfaceCreated skip
	 * loading them.
	 */
	private static native boolean JNIModelsInited();
 
}
