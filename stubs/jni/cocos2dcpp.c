/*
 * Stand-in for the native cocos2d-x game library (libcocos2dcpp.so). It implements the natives that
 * AppToCocos2dx declares and hands each call to Java's System.out as one line:
 *   [engine] response CHANNEL KEY VALUE
 *   [engine] neloInit PROJECT_VERSION PROJECT_NAME SERVER_URL LOG_LEVEL
 *   [engine] neloSetUserId USER_ID
 *   [engine] neloDestroy
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void print_line(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
}

/* Copies a Java string into a new C string ("" for null); the caller frees it. */
static char *copy_string(JNIEnv *env, jstring s) {
    const char *chars;
    char *copy;
    if (s == NULL) {
        return strdup("");
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void print_joined(JNIEnv *env, const char *head, const char **parts, int count) {
    size_t size = strlen(head) + 1;
    char *line;
    int i;
    for (i = 0; i < count; i++) {
        size += strlen(parts[i]) + 1;
    }
    line = malloc(size);
    strcpy(line, head);
    for (i = 0; i < count; i++) {
        strcat(line, " ");
        strcat(line, parts[i]);
    }
    print_line(env, line);
    free(line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_linecocos_cocos2dx_AppToCocos2dx_nativeToAppResponse(
        JNIEnv *env, jclass clazz, jstring key, jstring value, jint responseType) {
    char channel[16];
    char *k = copy_string(env, key);
    char *v = copy_string(env, value);
    const char *parts[3];
    snprintf(channel, sizeof channel, "%d", (int) responseType);
    parts[0] = channel;
    parts[1] = k;
    parts[2] = v;
    print_joined(env, "[engine] response", parts, 3);
    free(k);
    free(v);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_linecocos_cocos2dx_AppToCocos2dx_nativeNeloInit(
        JNIEnv *env, jclass clazz, jstring projectVersion, jstring projectName, jstring serverURL, jint logLevel) {
    char level[16];
    char *version = copy_string(env, projectVersion);
    char *name = copy_string(env, projectName);
    char *url = copy_string(env, serverURL);
    const char *parts[4];
    snprintf(level, sizeof level, "%d", (int) logLevel);
    parts[0] = version;
    parts[1] = name;
    parts[2] = url;
    parts[3] = level;
    print_joined(env, "[engine] neloInit", parts, 4);
    free(version);
    free(name);
    free(url);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_linecocos_cocos2dx_AppToCocos2dx_nativeNeloDestroy(JNIEnv *env, jclass clazz) {
    print_line(env, "[engine] neloDestroy");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_linecocos_cocos2dx_AppToCocos2dx_nativeNeloSetUserId(
        JNIEnv *env, jclass clazz, jstring userId) {
    char *id = copy_string(env, userId);
    const char *parts[1];
    parts[0] = id;
    print_joined(env, "[engine] neloSetUserId", parts, 1);
    free(id);
}
