/*
 * Stand-in for the app's native libconvertcore (an ffmpeg build): this JNI library runs the ffmpeg
 * program that the machine has with LibNativeHandler's argv, follows its stderr for the input's
 * "Duration:" and the latest "time=", and hands them to LibNativeHandler's progress fields.
 */
#include <jni.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>
#include <fcntl.h>

extern char **environ;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pid_t child = 0;
static int duration[3], elapsed[3];

static int get_int_field(JNIEnv *env, jobject thiz, const char *name) {
    return (*env)->GetIntField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), name, "I"));
}

static void set_int_field(JNIEnv *env, jobject thiz, const char *name, int value) {
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), name, "I"), value);
}

/* Copies a time read from ffmpeg into three int fields of LibNativeHandler; returns it in seconds. */
static jint report(JNIEnv *env, jobject thiz, const int *source, const char *h, const char *m, const char *s) {
    int v[3];
    pthread_mutex_lock(&lock);
    memcpy(v, source, sizeof v);
    pthread_mutex_unlock(&lock);
    set_int_field(env, thiz, h, v[0]);
    set_int_field(env, thiz, m, v[1]);
    set_int_field(env, thiz, s, v[2]);
    return v[0] * 3600 + v[1] * 60 + v[2];
}

/* Reads "HH:MM:SS" after key in line into out; "N/A" and the like leave out unchanged. */
static void parse_time(const char *line, const char *key, int *out) {
    const char *at = strstr(line, key);
    int h, m, s;
    if (at && sscanf(at + strlen(key), " %d:%d:%d", &h, &m, &s) == 3) {
        pthread_mutex_lock(&lock);
        out[0] = h;
        out[1] = m;
        out[2] = s;
        pthread_mutex_unlock(&lock);
    }
}

JNIEXPORT jboolean JNICALL
Java_com_talridex_videotomp3_LibNativeHandler_run(JNIEnv *env, jobject thiz, jobjectArray argv) {
    jsize argc = (*env)->GetArrayLength(env, argv);
    char **args = calloc(argc + 1, sizeof(char *));
    for (jsize i = 0; i < argc; i++) {
        jstring arg = (*env)->GetObjectArrayElement(env, argv, i);
        const char *chars = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
        args[i] = strdup(chars ? chars : "");
        if (chars)
            (*env)->ReleaseStringUTFChars(env, arg, chars);
    }
    int pipefd[2];
    int spawned = -1;
    pthread_mutex_lock(&lock);
    memset(duration, 0, sizeof duration);
    memset(elapsed, 0, sizeof elapsed);
    if (get_int_field(env, thiz, "shouldContinueOtherFiles") != 0 && pipe(pipefd) == 0) {
        posix_spawn_file_actions_t actions;
        posix_spawn_file_actions_init(&actions);
        posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
        posix_spawn_file_actions_addopen(&actions, 1, "/dev/null", O_WRONLY, 0);
        posix_spawn_file_actions_adddup2(&actions, pipefd[1], 2);
        posix_spawn_file_actions_addclose(&actions, pipefd[0]);
        posix_spawn_file_actions_addclose(&actions, pipefd[1]);
        spawned = posix_spawnp(&child, "ffmpeg", &actions, NULL, args, environ);
        posix_spawn_file_actions_destroy(&actions);
        close(pipefd[1]);
        if (spawned != 0) {
            child = 0;
            close(pipefd[0]);
        }
    }
    pid_t pid = child;
    pthread_mutex_unlock(&lock);
    for (jsize i = 0; i < argc; i++)
        free(args[i]);
    free(args);
    if (spawned != 0)
        return JNI_FALSE;

    /* ffmpeg ends its progress lines with '\r' and the others with '\n' */
    FILE *err = fdopen(pipefd[0], "r");
    char line[4096];
    size_t len = 0;
    int c;
    while ((c = getc(err)) != EOF) {
        if (c != '\r' && c != '\n' && len < sizeof line - 1) {
            line[len++] = (char) c;
            continue;
        }
        line[len] = 0;
        len = 0;
        if (duration[0] + duration[1] + duration[2] == 0)
            parse_time(line, "Duration:", duration);
        parse_time(line, "time=", elapsed);
    }
    fclose(err);

    int status = 0;
    waitpid(pid, &status, 0);
    pthread_mutex_lock(&lock);
    child = 0;
    pthread_mutex_unlock(&lock);
    return WIFEXITED(status) && WEXITSTATUS(status) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_talridex_videotomp3_LibNativeHandler_getProgress(JNIEnv *env, jobject thiz) {
    return report(env, thiz, elapsed, "progress_hours", "progress_mins", "progress_secs");
}

JNIEXPORT jint JNICALL
Java_com_talridex_videotomp3_LibNativeHandler_updateVideoLangth(JNIEnv *env, jobject thiz) {
    return report(env, thiz, duration, "current_video_hours", "current_video_mins", "current_video_secs");
}

/* Stops the running ffmpeg; further files are not started until shouldContinueOtherFiles is 1 again. */
JNIEXPORT jint JNICALL
Java_com_talridex_videotomp3_LibNativeHandler_stopConversionThread(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    set_int_field(env, thiz, "shouldContinueOtherFiles", 0);
    int result = child > 0 ? kill(child, SIGKILL) : 0;
    pthread_mutex_unlock(&lock);
    return result;
}
