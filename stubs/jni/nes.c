/* Stand-in for the native NES core libnes: it emulates nothing and draws nothing. It implements
 * every native method of GL2JNILib and keeps a frame count as the game's state, so that the app's
 * autosave, reset and save/load-state paths run through it. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_com_dalnetec_virtualmachinefornes_GL2JNILib_##name

static long frames;
static int paused;
static int width, height;
static char prefix[4096];
/* The state screen opened last: 1 save, 2 load. */
static int stateScreen;

static void writeCount(const char *name) {
    FILE *f = fopen(name, "w");
    if (f) {
        fprintf(f, "%ld", frames);
        fclose(f);
    }
}

static void readCount(const char *name) {
    FILE *f = fopen(name, "r");
    if (f) {
        if (fscanf(f, "%ld", &frames) != 1)
            frames = 0;
        fclose(f);
    }
}

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jclass cls, jobject am, jfloat density, jint w, jint h,
        jstring filename, jstring autoSaveName, jboolean resetGame, jboolean freshStart) {
    jmethodID dirMethod = (*env)->GetStaticMethodID(env, cls, "getExternalStorageDirectory", "()Ljava/lang/String;");
    jstring dirString = (*env)->CallStaticObjectMethod(env, cls, dirMethod);
    const char *dir = (*env)->GetStringUTFChars(env, dirString, NULL);
    const char *file = (*env)->GetStringUTFChars(env, filename, NULL);
    const char *base = strrchr(file, '/');
    snprintf(prefix, sizeof prefix, "%s/%s", dir, base ? base + 1 : file);
    (*env)->ReleaseStringUTFChars(env, filename, file);
    (*env)->ReleaseStringUTFChars(env, dirString, dir);
    width = w;
    height = h;
    if (freshStart) {
        frames = 0;
        if (!resetGame) {
            const char *autosave = (*env)->GetStringUTFChars(env, autoSaveName, NULL);
            readCount(autosave);
            (*env)->ReleaseStringUTFChars(env, autoSaveName, autosave);
        }
    } else if (resetGame) {
        frames = 0;
    }
}

JNIEXPORT void JNICALL FN(step)(JNIEnv *env, jobject thiz) {
    if (!paused)
        frames++;
}

JNIEXPORT void JNICALL FN(reset)(JNIEnv *env, jclass cls) {
    frames = 0;
}

JNIEXPORT void JNICALL FN(setPause)(JNIEnv *env, jobject thiz, jboolean gamePaused, jstring saveFilename) {
    paused = gamePaused;
    if (paused) {
        const char *name = (*env)->GetStringUTFChars(env, saveFilename, NULL);
        writeCount(name);
        (*env)->ReleaseStringUTFChars(env, saveFilename, name);
    }
}

JNIEXPORT void JNICALL FN(onTouchDown)(JNIEnv *env, jobject thiz, jint x, jint y, jint id) {
}

JNIEXPORT void JNICALL FN(onTouchMove)(JNIEnv *env, jobject thiz, jint x, jint y, jint id) {
}

/* The top eighth of the view holds the save, load and reset buttons, a third of the width each. */
JNIEXPORT void JNICALL FN(onTouchUp)(JNIEnv *env, jobject thiz, jint x, jint y, jint id) {
    if (y >= height / 8)
        return;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    if (x < 2 * width / 3) {
        stateScreen = x < width / 3 ? 1 : 2;
        jmethodID m = (*env)->GetStaticMethodID(env, cls, stateScreen == 1 ? "startSaveStateActivity"
                : "startLoadStateActivity", "(Ljava/lang/String;)V");
        (*env)->CallStaticVoidMethod(env, cls, m, (*env)->NewStringUTF(env, prefix));
    } else {
        (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "showResetDialog", "()V"));
    }
}

JNIEXPORT jboolean JNICALL FN(onKeyUp)(JNIEnv *env, jobject thiz, jint keyCode) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(onKeyDown)(JNIEnv *env, jobject thiz, jint keyCode) {
    return JNI_FALSE;
}

/* Saves to or loads from prefix.fcSLOT, after the save or the load screen. */
JNIEXPORT void JNICALL FN(saveState)(JNIEnv *env, jobject thiz, jstring stateSlot) {
    const char *slot = (*env)->GetStringUTFChars(env, stateSlot, NULL);
    char name[4200];
    snprintf(name, sizeof name, "%s.fc%s", prefix, slot);
    (*env)->ReleaseStringUTFChars(env, stateSlot, slot);
    if (stateScreen == 1)
        writeCount(name);
    else if (stateScreen == 2)
        readCount(name);
}
