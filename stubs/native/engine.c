/*
 * Stand-in for the app's native engine (the C++ camera tracker and the OpenGL
 * renderer of the AR and Tour scenes), which can't be had. It is not the engine:
 * it keeps the values it is handed, counts the models added to each scene,
 * measures the camera frame rate, turns the AR state CALIBRATE into TRACK on
 * the next frame, and draws nothing.
 */
#include <jni.h>
#include <string.h>
#include <time.h>

enum { IDLE, CALIBRATE, TRACK };

#define FRAME_TIMES 16

typedef struct {
	int models;
	int width, height;
	float eye[6];
} scene;

static scene tour_scene, ar_scene;
static float hva, vva, roll, tracker_hfov;
static int frame_w, frame_h, tracker_w, tracker_h;
static float rotation[16], model_pose[16];
static int ar_state = IDLE, has_reference;
static double frame_times[FRAME_TIMES];
static int frames;

static void keep_floats(JNIEnv *env, jfloatArray from, float *to, int max)
{
	jsize n = (*env)->GetArrayLength(env, from);
	(*env)->GetFloatArrayRegion(env, from, 0, n < max ? n : max, to);
}

/* ARFragment */

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_fragments_ARFragment_initJNI(JNIEnv *env, jclass c, jfloat h, jfloat v, jint w, jint hgt, jfloat rollCorrection)
{
	hva = h; vva = v; frame_w = w; frame_h = hgt; roll = rollCorrection;
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_fragments_ARFragment_setSensorTrackerParams(JNIEnv *env, jobject o, jint w, jint h, jfloat hfov)
{
	tracker_w = w; tracker_h = h; tracker_hfov = hfov;
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_fragments_ARFragment_initAlgoUtils(JNIEnv *env, jobject o)
{
	frames = 0;
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_fragments_ARFragment_startOver(JNIEnv *env, jobject o)
{
	ar_state = IDLE;
	has_reference = 0;
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_fragments_ARFragment_cleanupAlgoUtils(JNIEnv *env, jobject o)
{
	has_reference = 0;
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_fragments_ARFragment_updateRotationMatrixJNI(JNIEnv *env, jclass c, jfloatArray matrix)
{
	keep_floats(env, matrix, rotation, 16);
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_fragments_ARFragment_updateRotationMatrixAndS1JNI(JNIEnv *env, jclass c, jfloatArray pose, jfloatArray matrix)
{
	keep_floats(env, pose, model_pose, 16);
	keep_floats(env, matrix, rotation, 16);
}

JNIEXPORT jfloat JNICALL Java_beit_mikdash_hordus_fragments_ARFragment_getCameraFPS(JNIEnv *env, jobject o)
{
	int n = frames < FRAME_TIMES ? frames : FRAME_TIMES;
	double first = frame_times[(frames - n) % FRAME_TIMES];
	double last = frame_times[(frames - 1) % FRAME_TIMES];
	if (n < 2 || last <= first)
		return 0;
	return (float)((n - 1) / (last - first));
}

JNIEXPORT jint JNICALL Java_beit_mikdash_hordus_fragments_ARFragment_getNumCorners(JNIEnv *env, jobject o)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_beit_mikdash_hordus_fragments_ARFragment_getIsPredictionLinear(JNIEnv *env, jobject o)
{
	return JNI_FALSE;
}

/* ARCameraView */

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_camera_ARCameraView_cameraFrameTick(JNIEnv *env, jobject o)
{
	struct timespec now;
	clock_gettime(CLOCK_MONOTONIC, &now);
	frame_times[frames % FRAME_TIMES] = now.tv_sec + now.tv_nsec / 1e9;
	frames++;
}

JNIEXPORT jint JNICALL Java_beit_mikdash_hordus_camera_ARCameraView_updateFrameJNI(JNIEnv *env, jobject o, jbyteArray pixels, jint w, jint h, jboolean doEPIC, jint state)
{
	if (state == CALIBRATE) {
		has_reference = 1; /* this frame becomes the reference */
		state = TRACK;
	}
	ar_state = state;
	return state;
}

/* TourViewRenderer */

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_viewers_TourViewer_TourViewRenderer_JNIOnDestroy(JNIEnv *env, jclass c)
{
	memset(&tour_scene, 0, sizeof tour_scene);
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_viewers_TourViewer_TourViewRenderer_JNIOnDrawFrame(JNIEnv *env, jclass c, jfloat ex, jfloat ey, jfloat ez, jfloat cx, jfloat cy, jfloat cz)
{
	float eye[6] = { ex, ey, ez, cx, cy, cz };
	memcpy(tour_scene.eye, eye, sizeof eye);
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_viewers_TourViewer_TourViewRenderer_JNIOnSurfaceChanged(JNIEnv *env, jclass c, jint w, jint h)
{
	tour_scene.width = w; tour_scene.height = h;
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_viewers_TourViewer_TourViewRenderer_JNISetBackground(JNIEnv *env, jclass c, jobject bitmap)
{
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_viewers_TourViewer_TourViewRenderer_JNIOnSurfaceCreated(JNIEnv *env, jclass c)
{
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_viewers_TourViewer_TourViewRenderer_addModel(JNIEnv *env, jclass c, jbyteArray v, jint vl, jbyteArray n, jint nl, jbyteArray t, jint tl, jobject texture, jfloat viewAngle)
{
	tour_scene.models++;
}

JNIEXPORT jboolean JNICALL Java_beit_mikdash_hordus_viewers_TourViewer_TourViewRenderer_JNIModelsInited(JNIEnv *env, jclass c)
{
	return tour_scene.models > 0;
}

/* ARViewRenderer */

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_viewers_ARViewer_ARViewRenderer_JNIOnSurfaceCreated(JNIEnv *env, jclass c)
{
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_viewers_ARViewer_ARViewRenderer_JNIOnSurfaceChanged(JNIEnv *env, jclass c, jint w, jint h)
{
	ar_scene.width = w; ar_scene.height = h;
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_viewers_ARViewer_ARViewRenderer_JNIOnDrawFrame(JNIEnv *env, jclass c)
{
}

JNIEXPORT void JNICALL Java_beit_mikdash_hordus_viewers_ARViewer_ARViewRenderer_addModel(JNIEnv *env, jclass c, jbyteArray v, jint vl, jbyteArray n, jint nl, jbyteArray t, jint tl, jobject texture, jfloat viewAngle)
{
	ar_scene.models++;
}

JNIEXPORT jboolean JNICALL Java_beit_mikdash_hordus_viewers_ARViewer_ARViewRenderer_JNIModelsInited(JNIEnv *env, jclass c)
{
	return ar_scene.models > 0;
}

/* what the engine holds, for the tests: the models in the Tour scene or in the AR scene */

JNIEXPORT jint JNICALL Java_beit_mikdash_hordus_EngineProbe_ModelCount(JNIEnv *env, jclass c, jboolean tour)
{
	return tour ? tour_scene.models : ar_scene.models;
}
