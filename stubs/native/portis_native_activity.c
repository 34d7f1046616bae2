/*
 * Stand-in for the game engine's native library, libportis_native_activity. The engine itself is
 * not part of this project: this library only exports what the Java side calls, and writes each
 * activity result it gets to the app's log.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_briverex_grandmountain_PortisNativeActivity_nativeOnActivityResult(
        JNIEnv *env, jclass clazz, jobject activity, jint requestCode, jint resultCode, jobject intent)
{
    char line[96];
    snprintf(line, sizeof line, "onActivityResult requestCode=%d resultCode=%d intent=%s",
             (int) requestCode, (int) resultCode, intent == NULL ? "null" : "set");

    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) return;
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    if (info == NULL) return;
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "portisnative"), (*env)->NewStringUTF(env, line));
}
