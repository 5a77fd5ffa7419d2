/* Stand-in for the game's native core (libgl2jni), which can't be had here. It draws nothing and
   plays no game: it keeps the state that the Java side hands in and reads back, and prints one
   line to standard error for each input and each step of its life. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define FN(name) JNICALL Java_com_selrenia_gdjh_GL2JNILib_##name

#define SAVE_FORMAT "coins=%d;danxia=%d;xuechao=%d;maxscore=%d;allscore=%d;playcount=%d;" \
                    "tiaozhan=%d;unlockgame=%d;buycoins=%d;"

static int coins, commandType, bigDanXia, xueChaoLevel, today, paused, sceneInited, frameIndex;
static int maxScore, allScore, playCount, unlockTiaoZhan, unlockGame, buyCoins;
static char phoneKey[128];

/* Prints through System.err, so that a run and its tests see the lines in order with Java's own. */
static void Log(JNIEnv *env, const char *format, ...)
{
    char line[512] = "gl2jni: ";
    va_list args;
    va_start(args, format);
    vsnprintf(line + strlen(line), sizeof line - strlen(line), format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID errField = (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;");
    jobject err = (*env)->GetStaticObjectField(env, system, errField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void FN(init)(JNIEnv *env, jclass c, jint width, jint height, jobject asset)
{
    Log(env, "init %dx%d", width, height);
}

JNIEXPORT void FN(step)(JNIEnv *env, jclass c, jint deltaTime) { frameIndex++; }

JNIEXPORT void FN(touchBegin)(JNIEnv *env, jclass c, jint x, jint y) { Log(env, "touchBegin %d %d", x, y); }
JNIEXPORT void FN(touchEnd)(JNIEnv *env, jclass c, jint x, jint y) { Log(env, "touchEnd %d %d", x, y); }
JNIEXPORT void FN(touchMove)(JNIEnv *env, jclass c, jint x, jint y) { Log(env, "touchMove %d %d", x, y); }
JNIEXPORT void FN(touchCancel)(JNIEnv *env, jclass c, jint x, jint y) { Log(env, "touchCancel %d %d", x, y); }

JNIEXPORT void FN(SetAccel)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    Log(env, "SetAccel %f %f %f", x, y, z);
}

JNIEXPORT jboolean FN(IsSceneInited)(JNIEnv *env, jclass c) { return sceneInited ? JNI_TRUE : JNI_FALSE; }

JNIEXPORT void FN(SceneInit)(JNIEnv *env, jclass c)
{
    sceneInited = 1;
    Log(env, "SceneInit");
}

JNIEXPORT void FN(SetNToday)(JNIEnv *env, jclass c, jint nToday) { today = nToday; }

JNIEXPORT void FN(SetThreadPause)(JNIEnv *env, jclass c)
{
    paused = 1;
    Log(env, "SetThreadPause");
}

JNIEXPORT void FN(SetPause)(JNIEnv *env, jclass c, jint nPause)
{
    paused = nPause;
    Log(env, "SetPause %d", nPause);
}

JNIEXPORT jint FN(GetDrawFrameIndex)(JNIEnv *env, jclass c) { return frameIndex; }
JNIEXPORT jint FN(GetCommandType)(JNIEnv *env, jclass c) { return commandType; }
JNIEXPORT void FN(SetCommandType)(JNIEnv *env, jclass c, jint n) { commandType = n; }
JNIEXPORT jint FN(GetCoins)(JNIEnv *env, jclass c) { return coins; }
JNIEXPORT void FN(SetCoins)(JNIEnv *env, jclass c, jint n) { coins = n; }
JNIEXPORT jint FN(GetMaxScore)(JNIEnv *env, jclass c) { return maxScore; }
JNIEXPORT jint FN(GetAllScore)(JNIEnv *env, jclass c) { return allScore; }
JNIEXPORT jint FN(GetPlayCount)(JNIEnv *env, jclass c) { return playCount; }
JNIEXPORT jint FN(GetUnlockTiaoZhan)(JNIEnv *env, jclass c) { return unlockTiaoZhan; }
JNIEXPORT jint FN(GetUnlockGame)(JNIEnv *env, jclass c) { return unlockGame; }
JNIEXPORT jint FN(GetBigDanXia)(JNIEnv *env, jclass c) { return bigDanXia; }
JNIEXPORT void FN(SetBigDanXia)(JNIEnv *env, jclass c, jint n) { bigDanXia = n; }
JNIEXPORT jint FN(GetXueChaoLevel)(JNIEnv *env, jclass c) { return xueChaoLevel; }
JNIEXPORT void FN(SetXueChaoLevel)(JNIEnv *env, jclass c, jint n) { xueChaoLevel = n; }
JNIEXPORT jint FN(GetBuyCoins)(JNIEnv *env, jclass c) { return buyCoins; }

JNIEXPORT void FN(SetPhoneKey)(JNIEnv *env, jclass c, jstring strPhoneKey)
{
    const char *key = (*env)->GetStringUTFChars(env, strPhoneKey, NULL);
    snprintf(phoneKey, sizeof phoneKey, "%s", key);
    (*env)->ReleaseStringUTFChars(env, strPhoneKey, key);
}

/* The progress, then the phone key and the day it was saved. */
JNIEXPORT jstring FN(GetSaveString)(JNIEnv *env, jclass c)
{
    char save[512];
    snprintf(save, sizeof save, SAVE_FORMAT "phonekey=%s;today=%d", coins, bigDanXia, xueChaoLevel,
             maxScore, allScore, playCount, unlockTiaoZhan, unlockGame, buyCoins, phoneKey, today);
    return (*env)->NewStringUTF(env, save);
}

/* Takes the progress back from a save string; one that doesn't read changes nothing. */
JNIEXPORT void FN(SetSaveString)(JNIEnv *env, jclass c, jstring strInfo)
{
    const char *save = (*env)->GetStringUTFChars(env, strInfo, NULL);
    int v[9];
    if (sscanf(save, SAVE_FORMAT, &v[0], &v[1], &v[2], &v[3], &v[4], &v[5], &v[6], &v[7], &v[8]) == 9) {
        coins = v[0]; bigDanXia = v[1]; xueChaoLevel = v[2]; maxScore = v[3]; allScore = v[4];
        playCount = v[5]; unlockTiaoZhan = v[6]; unlockGame = v[7]; buyCoins = v[8];
    }
    Log(env, "SetSaveString %s", save);
    (*env)->ReleaseStringUTFChars(env, strInfo, save);
}
