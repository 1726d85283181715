/*
 * Stand-in for the game's native engine (libsmb2.so), which is not rebuilt here. The pom builds
 * this file with gcc and the JDK's JNI headers into target/native/libsmb2.so.
 *
 * It implements every `native` method the Java sources declare, with plain state and no game:
 * nativeInit marks the game inited, touches keep a down flag per pointer index, the multi-touch
 * and pause flags are kept, the render state moves from 1 (loading) to 0 (ready) once a frame
 * has been rendered, setters keep their arguments, ad and purchase callbacks are accepted and
 * dropped, the sign-in state and remote config values are kept, and queries answer plain defaults
 * (Firebase off, age gate passed). GameScreenTest reads the rest of the state back; RemoteConfigTest
 * reads the kept values and sets the Firebase and age answers.
 */
#include <jni.h>
#include <stdio.h>

#define SHARK_WRAPPER(name)  JNICALL Java_com_calvotor_monkeyball_SharkWrapper_##name
#define SHARK_INTERFACE(name) JNICALL Java_com_calvotor_monkeyball_SharkInterface_##name
#define SHARK_RENDERER(name) JNICALL Java_com_calvotor_monkeyball_SharkRenderer_##name
#define F2F_INTERFACE(name)  JNICALL Java_com_calvotor_f2fextension_f2fextensionInterface_##name
#define F2F_JNI(name)        JNICALL Java_com_calvotor_f2fextension_F2FAndroidJNI_##name

#define MAX_TOUCHES 16
#define BANNER_320X50 0        /* Android_BannerAds.MOPUBVIEWTYPE_320X50 */
#define GRAVITY_BOTTOM_CENTER 81 /* Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL */

/* Game state */
static volatile int game_inited, paused, suspended, using_es2, is_tablet, back_presses;
static volatile int render_state = 1; /* 1 = loading, 0 = ready */
static int width, height;

/* Input state */
static volatile int touch_down[MAX_TOUCHES];
static volatile int multi_touch;
static float accel[3];

/* Objects handed over by Java, kept as global references */
static jobject java_obj, obb_file_name, asset_path, user_path;

/* Play services side: last sign-in state code, the engine's Firebase and age answers, remote config */
static volatile int sega_state = -1, firebase_on = 0, enough_age = 1, iau_from_server = -1;
static jobject iau_config, iau_json; /* a java.util.HashMap of key -> value; the last JSON */

static void keep(JNIEnv *env, jobject *slot, jobject value)
{
    if (*slot) (*env)->DeleteGlobalRef(env, *slot);
    *slot = value ? (*env)->NewGlobalRef(env, value) : NULL;
}

static void set_touch(int index, int down)
{
    if (index >= 0 && index < MAX_TOUCHES) touch_down[index] = down;
}

/* ---- SharkWrapper ---- */
JNIEXPORT void SHARK_WRAPPER(nativeUsingOpenGLES2)(JNIEnv *env, jclass c) { using_es2 = 1; }
JNIEXPORT void SHARK_WRAPPER(nativeInit)(JNIEnv *env, jclass c) { game_inited = 1; }
JNIEXPORT void SHARK_WRAPPER(nativeSetIsTablet)(JNIEnv *env, jclass c, jboolean b) { is_tablet = b; }
JNIEXPORT jboolean SHARK_WRAPPER(nativeIsGameInited)(JNIEnv *env, jclass c) { return game_inited ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT void SHARK_WRAPPER(nativeResumeCurrentState)(JNIEnv *env, jclass c) { suspended = 0; }
JNIEXPORT void SHARK_WRAPPER(nativeSuspendCurrentState)(JNIEnv *env, jclass c) { suspended = 1; }
JNIEXPORT void SHARK_WRAPPER(nativePause)(JNIEnv *env, jclass c) { paused = 1; }
JNIEXPORT void SHARK_WRAPPER(nativeResume)(JNIEnv *env, jclass c) { paused = 0; }
JNIEXPORT void SHARK_WRAPPER(nativeOnBackPressed)(JNIEnv *env, jclass c) { back_presses++; }
JNIEXPORT jint SHARK_WRAPPER(nativeCheckRenderState)(JNIEnv *env, jclass c) { return render_state; }

JNIEXPORT void SHARK_WRAPPER(nativeDone)(JNIEnv *env, jclass c)
{
    game_inited = 0;
    keep(env, &java_obj, NULL);
}

/* ---- SharkRenderer ---- */
/* A new GL context loads again: the state is 1 until the next frame. */
JNIEXPORT void SHARK_RENDERER(nativeOpenGLInit)(JNIEnv *env, jclass c, jboolean es2) { using_es2 = es2; render_state = 1; }
JNIEXPORT void SHARK_RENDERER(nativeResize)(JNIEnv *env, jclass c, jint w, jint h) { width = w; height = h; }
JNIEXPORT void SHARK_RENDERER(nativeForceResize)(JNIEnv *env, jclass c, jint w, jint h) { width = w; height = h; }
JNIEXPORT void SHARK_RENDERER(nativeRender)(JNIEnv *env, jclass c) { render_state = 0; }
JNIEXPORT void SHARK_RENDERER(nativeDoRenderCheck)(JNIEnv *env, jclass c) { }

/* ---- SharkInterface ---- */
JNIEXPORT void SHARK_INTERFACE(SetObbFileName)(JNIEnv *env, jclass c, jstring s) { keep(env, &obb_file_name, s); }
JNIEXPORT void SHARK_INTERFACE(SetAssetPath)(JNIEnv *env, jclass c, jstring s) { keep(env, &asset_path, s); }
JNIEXPORT void SHARK_INTERFACE(SetUserPath)(JNIEnv *env, jclass c, jstring s) { keep(env, &user_path, s); }
JNIEXPORT void SHARK_INTERFACE(SetJavaObj)(JNIEnv *env, jclass c, jobject o) { keep(env, &java_obj, o); }

JNIEXPORT void SHARK_INTERFACE(FeedAccelerometerData)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    accel[0] = x; accel[1] = y; accel[2] = z;
}

JNIEXPORT void SHARK_INTERFACE(ScreenTouchDown)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint i) { set_touch(i, 1); }
JNIEXPORT void SHARK_INTERFACE(ScreenTouchUp)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint i) { set_touch(i, 0); }
JNIEXPORT void SHARK_INTERFACE(ScreenTouchMove)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint i) { }

JNIEXPORT jboolean SHARK_INTERFACE(IsScreenTouchDown)(JNIEnv *env, jclass c, jint i)
{
    return (i >= 0 && i < MAX_TOUCHES && touch_down[i]) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean SHARK_INTERFACE(GetIsMultiTouchEnabled)(JNIEnv *env, jclass c) { return multi_touch ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT void SHARK_INTERFACE(SetMultiTouchEnabled)(JNIEnv *env, jclass c, jboolean b) { multi_touch = b; }

/* Purchase results: accepted and dropped. */
JNIEXPORT void SHARK_INTERFACE(callbackIAP)(JNIEnv *env, jclass c, jint state) { }
JNIEXPORT void SHARK_INTERFACE(setPremiumUserInfo)(JNIEnv *env, jclass c) { }

/* ---- f2fextensionInterface ---- */
/* Ad callbacks: accepted and dropped. */
JNIEXPORT void F2F_INTERFACE(callbackBannerState)(JNIEnv *env, jclass c, jint type, jint state) { }
JNIEXPORT void F2F_INTERFACE(callbackShowBannerAds)(JNIEnv *env, jclass c, jint type, jint percent) { }
JNIEXPORT void F2F_INTERFACE(callbackInterstitialAds)(JNIEnv *env, jclass c, jint type, jint state) { }
JNIEXPORT void F2F_INTERFACE(rewardedVideoAdsCallBack)(JNIEnv *env, jclass c, jint state, jfloat amount, jstring label) { }
JNIEXPORT void F2F_INTERFACE(CallbackGridAds)(JNIEnv *env, jclass c, jint state) { }
JNIEXPORT void F2F_INTERFACE(checkConsentGDPR)(JNIEnv *env, jclass c, jint state) { }

/* Queries: plain defaults. */
JNIEXPORT jboolean F2F_INTERFACE(isConsentCountry)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jboolean F2F_INTERFACE(isEnoughtAge)(JNIEnv *env, jclass c) { return enough_age ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean F2F_INTERFACE(isNotLoadIntsId)(JNIEnv *env, jclass c, jint type) { return JNI_FALSE; }
JNIEXPORT jint F2F_INTERFACE(getSizeBannerType)(JNIEnv *env, jclass c, jint type) { return BANNER_320X50; }
JNIEXPORT jfloat F2F_INTERFACE(getScaleBannerType)(JNIEnv *env, jclass c, jint type) { return 1.0f; }

/* Fields as Android_BannerAds reads them: type, x, y, width, height (dp), scale, gravity. */
JNIEXPORT jintArray F2F_INTERFACE(getBannerInfo)(JNIEnv *env, jclass c, jint type)
{
    const jint info[7] = { BANNER_320X50, 0, 0, 320, 50, 1, GRAVITY_BOTTOM_CENTER };
    jintArray result = (*env)->NewIntArray(env, 7);
    if (result) (*env)->SetIntArrayRegion(env, result, 0, 7, info);
    return result;
}

/* ---- F2FAndroidJNI ---- */
/* Sign-in state and remote config values: kept. */
static void new_config(JNIEnv *env)
{
    jclass map = (*env)->FindClass(env, "java/util/HashMap");
    keep(env, &iau_config, (*env)->NewObject(env, map, (*env)->GetMethodID(env, map, "<init>", "()V")));
}

JNIEXPORT void F2F_JNI(jni_1callback_1SEGA_1State)(JNIEnv *env, jclass c, jint state) { sega_state = state; }

JNIEXPORT void F2F_JNI(onReceiveInfoIAUConfig)(JNIEnv *env, jclass c, jstring key, jstring value)
{
    if (!iau_config) new_config(env);
    (*env)->CallObjectMethod(env, iau_config, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, iau_config),
            "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"), key, value);
}

JNIEXPORT void F2F_JNI(onReceiveInfoIAUJSONConfig)(JNIEnv *env, jclass c, jboolean from_server, jstring json)
{
    iau_from_server = from_server;
    keep(env, &iau_json, json);
}

JNIEXPORT jboolean F2F_JNI(useFirebaseFeature)(JNIEnv *env, jclass c) { return firebase_on ? JNI_TRUE : JNI_FALSE; }

/* The engine's localised strings: a placeholder naming the id. */
JNIEXPORT jstring F2F_JNI(GETSTR)(JNIEnv *env, jclass c, jint id)
{
    char text[32];
    snprintf(text, sizeof text, "text %d", (int) id);
    return (*env)->NewStringUTF(env, text);
}

/* ---- Read-back for the tests: paused, suspended, back presses, accelerometer x y z, size, ES 2 ---- */
JNIEXPORT jfloatArray JNICALL Java_com_calvotor_monkeyball_GameScreenTest_engine(JNIEnv *env, jclass c)
{
    const jfloat state[9] = { paused, suspended, back_presses, accel[0], accel[1], accel[2], width, height, using_es2 };
    jfloatArray result = (*env)->NewFloatArray(env, 9);
    if (result) (*env)->SetFloatArrayRegion(env, result, 0, 9, state);
    return result;
}

/* ---- Read-back for ExpansionFilesTest: the expansion file name the engine was given ---- */
JNIEXPORT jobject JNICALL Java_com_calvotor_f2fextension_ExpansionFilesTest_engineObbFileName(JNIEnv *env, jclass c)
{
    return obb_file_name;
}

/* ---- RemoteConfigTest: sets the Firebase and age answers (forgetting what was kept), reads back ---- */
#define CONFIG_TEST(name) JNICALL Java_com_calvotor_f2fextension_RemoteConfigTest_##name
JNIEXPORT void CONFIG_TEST(engineSet)(JNIEnv *env, jclass c, jboolean firebase, jboolean age)
{
    firebase_on = firebase; enough_age = age; sega_state = iau_from_server = -1;
    new_config(env);
    keep(env, &iau_json, NULL);
}
JNIEXPORT jint CONFIG_TEST(engineSegaState)(JNIEnv *env, jclass c) { return sega_state; }
JNIEXPORT jobject CONFIG_TEST(engineIauConfig)(JNIEnv *env, jclass c) { return iau_config; }
JNIEXPORT jobject CONFIG_TEST(engineIauJson)(JNIEnv *env, jclass c) { return iau_json; }
JNIEXPORT jint CONFIG_TEST(engineIauFromServer)(JNIEnv *env, jclass c) { return iau_from_server; }
