/* Stand-in for the cocos2d-x engine's native side (libcocos2dlua.so): logs each LittleGameHelper callback via android.util.Log, tag "Engine". */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

/* 通过 android.util.Log.i("Engine", msg) 输出，不写 stdout */
static void engine_log(JNIEnv *env, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (n < 0)
        return;
    char *msg = malloc((size_t)n + 1);
    if (msg == NULL)
        return;
    va_start(ap, fmt);
    vsnprintf(msg, (size_t)n + 1, fmt, ap);
    va_end(ap);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log != NULL) {
        jmethodID mid = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
        if (mid != NULL) {
            jstring jtag = (*env)->NewStringUTF(env, "Engine");
            jstring jmsg = (*env)->NewStringUTF(env, msg);
            if (jtag != NULL && jmsg != NULL)
                (*env)->CallStaticIntMethod(env, log, mid, jtag, jmsg);
            (*env)->DeleteLocalRef(env, jtag);
            (*env)->DeleteLocalRef(env, jmsg);
        }
        (*env)->DeleteLocalRef(env, log);
    }
    free(msg);
}

/* jstring -> C 字符串，null 时为 "null" */
static const char *str_get(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return "null";
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    return c != NULL ? c : "null";
}

static void str_release(JNIEnv *env, jstring s, const char *c)
{
    if (s != NULL && c != NULL)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL
Java_cn_zenvomex_littlegame_LittleGameHelper_setCpServerId(JNIEnv *env, jobject thiz, jstring serverId)
{
    const char *s = str_get(env, serverId);
    engine_log(env, "setCpServerId serverId=%s", s);
    str_release(env, serverId, s);
}

JNIEXPORT void JNICALL
Java_cn_zenvomex_littlegame_LittleGameHelper_loginCallback(JNIEnv *env, jobject thiz, jint code,
        jstring uid, jstring sessionId, jstring name, jstring token, jstring message)
{
    const char *u = str_get(env, uid);
    const char *s = str_get(env, sessionId);
    const char *n = str_get(env, name);
    const char *t = str_get(env, token);
    const char *m = str_get(env, message);
    engine_log(env, "loginCallback code=%d uid=%s sessionId=%s name=%s token=%s message=%s",
               (int)code, u, s, n, t, m);
    str_release(env, uid, u);
    str_release(env, sessionId, s);
    str_release(env, name, n);
    str_release(env, token, t);
    str_release(env, message, m);
}

JNIEXPORT void JNICALL
Java_cn_zenvomex_littlegame_LittleGameHelper_paymentCallback(JNIEnv *env, jobject thiz, jint code, jstring func)
{
    const char *f = str_get(env, func);
    engine_log(env, "paymentCallback code=%d message=%s", (int)code, f);
    str_release(env, func, f);
}

JNIEXPORT void JNICALL
Java_cn_zenvomex_littlegame_LittleGameHelper_reLoginCallback(JNIEnv *env, jobject thiz, jint code)
{
    engine_log(env, "reLoginCallback code=%d", (int)code);
}

JNIEXPORT void JNICALL
Java_cn_zenvomex_littlegame_LittleGameHelper_clearSessionCallback(JNIEnv *env, jobject thiz)
{
    engine_log(env, "clearSessionCallback");
}

JNIEXPORT void JNICALL
Java_cn_zenvomex_littlegame_LittleGameHelper_onShareSuccess(JNIEnv *env, jobject thiz)
{
    engine_log(env, "onShareSuccess");
}

JNIEXPORT void JNICALL
Java_cn_zenvomex_littlegame_LittleGameHelper_micCallback(JNIEnv *env, jobject thiz, jstring words)
{
    const char *w = str_get(env, words);
    engine_log(env, "micCallback words=%s", w);
    str_release(env, words, w);
}
