/*
 * Stand-in for the integrity library's native part (libmisusl.so) that LitmusLine loads. It
 * implements LitmusLine's five natives under their names as declared there, and gives neutral
 * results: nothing found, no message sent to the handlers, no dialog.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_linecorp_mobilesec_litmus_LitmusLine_u7abedvaiobewuwafbvneyhke2vcceuvhaeuayhkeqfenaiobewuwafbvneuvhsssfee4(
        JNIEnv *env, jclass clazz) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_linecorp_mobilesec_litmus_LitmusLine_eueu7abedsssfee32vcafbvneuaiobevneuvhwuweueu7abedvcafbayhkevhayhkeaiobewuw(
        JNIEnv *env, jobject self, jobject context, jobject main, jobject handler, jobject divHandler,
        jint logFlags, jint funcFlag, jstring alert) {
}

JNIEXPORT jint JNICALL Java_com_linecorp_mobilesec_litmus_LitmusLine_ooaeiwaqfencvawedvcafbayhke(
        JNIEnv *env, jobject self, jobject context) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_linecorp_mobilesec_litmus_LitmusLine_aiobevneuvhwuweueu7abedvcafbayhke(
        JNIEnv *env, jclass clazz, jobject context) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_linecorp_mobilesec_litmus_LitmusLine_eueu7abedsssfee32vcafbvneuvhayhkeaiobewuw(
        JNIEnv *env, jclass clazz) {
    return 0;
}
