/*
 * Stand-in for the fisheye dewarping renderer (the native libraries IMV1 and IVESample that
 * DemoGLSurfaceView loads and DemoRenderer draws through). A renderer is not rebuilt: these entry
 * points take the gestures and sizes and draw nothing (nativeRender reports no frame drawn).
 * build/android-prepare.sh builds libIVESample.so from this file, and an empty libIMV1.so.
 */
#include <jni.h>

#define VIEW(name) JNIEXPORT void JNICALL Java_com_fenvotor_android_controller_activity_IVE_DemoGLSurfaceView_##name

VIEW(nativeActionDown)(JNIEnv *env, jclass cls, jfloat x, jfloat y) {}
VIEW(nativeActionMove)(JNIEnv *env, jclass cls, jfloat vx, jfloat vy) {}
VIEW(nativeActionUp)(JNIEnv *env, jclass cls, jfloat dx, jfloat dy, jfloat speed) {}
VIEW(nativeDone)(JNIEnv *env, jclass cls, jboolean done) {}
VIEW(nativeDoubleTap)(JNIEnv *env, jclass cls, jfloat x, jfloat y) {}
VIEW(nativeEndZoom)(JNIEnv *env, jclass cls) {}
VIEW(nativeSetViewType)(JNIEnv *env, jclass cls, jint viewType) {}
VIEW(nativeSetZoom)(JNIEnv *env, jclass cls, jfloat zoom) {}

JNIEXPORT jboolean JNICALL Java_com_fenvotor_android_controller_activity_IVE_DemoRenderer_nativeRender(JNIEnv *env, jclass cls, jobject image) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_fenvotor_android_controller_activity_IVE_DemoRenderer_nativeResize(JNIEnv *env, jclass cls, jint w, jint h, jboolean resize) {}
