/*
 * Stand-in for the native game (the C++ side of BigFishNativeBridge), built as libcocos2dcpp:
 * each function logs its name through android.util.Log; a completed purchase makes
 * nativeIsPurchased answer true from then on.
 */
#include <jni.h>

static jboolean purchased = JNI_FALSE;

static void log_name(JNIEnv *env, const char *name)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "NativeGame"), (*env)->NewStringUTF(env, name));
}

#define NATIVE_VOID(name) \
	JNIEXPORT void JNICALL Java_com_ralverex_bigfish_BigFishNativeBridge_##name(JNIEnv *env, jclass cls) \
	{ log_name(env, #name); }

NATIVE_VOID(nativeGameAppStart)
NATIVE_VOID(nativeOnPurchaseFailed)
NATIVE_VOID(nativeFocusGain)
NATIVE_VOID(nativeOnMainMenuPressed)
NATIVE_VOID(nativeFocusLost)
NATIVE_VOID(nativeOnISPlashSubscriptionCompleted)

JNIEXPORT void JNICALL Java_com_ralverex_bigfish_BigFishNativeBridge_nativeOnPurchaseCompleted(JNIEnv *env, jclass cls)
{
	log_name(env, "nativeOnPurchaseCompleted");
	purchased = JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ralverex_bigfish_BigFishNativeBridge_nativeIsPurchased(JNIEnv *env, jclass cls)
{
	log_name(env, "nativeIsPurchased");
	return purchased;
}
