/*
 * A plain stand-in for libmygoapp.so, the app's compiled Go side, which renders, holds the app's
 * state and decides what it does, and is not in this repository. It only lets the project's Java
 * and Kotlin run: start registers the four modules as the Go side does when it starts, every event
 * is logged and left unhandled (null), and a surface gets a handle that nothing draws on.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static const char *const modules[][2] = {
    {"droidnsd", "com.github.valdeno.moho.internal.droidnsd.MygoModule"},
    {"droidscan", "com.github.valdeno.moho.internal.droidscan.MygoModule"},
    {"droidtv", "com.github.valdeno.moho.internal.droidtv.MygoModule"},
    {"droidvpn", "com.github.valdeno.moho.internal.droidvpn.MygoModule"},
};

static jlong last_window;

JNIEXPORT void JNICALL Java_dev_mygo_MyGoNative_start(JNIEnv *env, jclass cls, jobject context) {
    jclass native = (*env)->FindClass(env, "dev/mygo/Native");
    if (native == NULL) return;
    jmethodID init = (*env)->GetStaticMethodID(env, native, "init",
        "(Ljava/lang/String;Ljava/lang/String;J)Ljava/lang/String;");
    if (init == NULL) return;
    for (size_t i = 0; i < sizeof modules / sizeof modules[0]; i++) {
        jstring name = (*env)->NewStringUTF(env, modules[i][0]);
        jstring klass = (*env)->NewStringUTF(env, modules[i][1]);
        jobject err = (*env)->CallStaticObjectMethod(env, native, init, name, klass, (jlong) 0);
        if ((*env)->ExceptionCheck(env)) return;
        if (err != NULL) {
            const char *text = (*env)->GetStringUTFChars(env, (jstring) err, NULL);
            fprintf(stderr, "mygoapp stand-in: init %s: %s\n", modules[i][0], text);
            (*env)->ReleaseStringUTFChars(env, (jstring) err, text);
        }
    }
    fprintf(stderr, "mygoapp stand-in: started\n");
}

JNIEXPORT jbyteArray JNICALL Java_dev_mygo_MyGoNative_event(JNIEnv *env, jclass cls, jbyteArray bytes, jboolean on_main) {
    jsize len = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
    int64_t tag = 0;
    if (len >= 8) {
        jbyte head[8];
        (*env)->GetByteArrayRegion(env, bytes, 0, 8, head);
        for (int i = 7; i >= 0; i--) tag = (tag << 8) | (uint8_t) head[i];
    }
    fprintf(stderr, "mygoapp stand-in: event %lld, %d bytes\n", (long long) tag, (int) len);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_dev_mygo_MyGoNative_nativeWindow(JNIEnv *env, jclass cls, jobject surface) {
    return ++last_window;
}

JNIEXPORT void JNICALL Java_dev_mygo_MyGoNative_releaseNativeWindow(JNIEnv *env, jclass cls, jlong window) {
}

JNIEXPORT void JNICALL Java_dev_mygo_MyGoNative_drain(JNIEnv *env, jclass cls) {
}

JNIEXPORT jbyteArray JNICALL Java_dev_mygo_Native_send(JNIEnv *env, jclass cls, jlong op, jlong handle, jlong arg, jbyteArray payload) {
    jsize len = payload == NULL ? 0 : (*env)->GetArrayLength(env, payload);
    fprintf(stderr, "mygoapp stand-in: send op %lld, handle %lld, arg %lld, %d bytes\n",
        (long long) op, (long long) handle, (long long) arg, (int) len);
    if (op == 1 || op == 5) return NULL;
    return (*env)->NewByteArray(env, 8);
}

JNIEXPORT jobject JNICALL Java_dev_mygo_Native_buffer(JNIEnv *env, jclass cls, jlong addr, jlong len) {
    return (*env)->NewDirectByteBuffer(env, (void *) (intptr_t) addr, len);
}
