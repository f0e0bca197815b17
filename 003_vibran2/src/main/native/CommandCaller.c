/*
 * Native part of com.dorteren.vibran2.CommandCaller: opens a document, or runs a program, with
 * the desktop's usual opener (xdg-open), in the given working directory.
 */
#include <errno.h>
#include <fcntl.h>
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

static char *copy(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

/*
 * Returns whether the opener could be started. With parameters, they are handed to the opened
 * program as its one argument. The opener runs detached (its grandchild process), so nothing
 * waits for it to end.
 */
JNIEXPORT jboolean JNICALL Java_com_dorteren_vibran2_CommandCaller_execute(
    JNIEnv *env, jclass cls, jstring application, jstring parameters, jstring workingDirectory)
{
    char *app = copy(env, application);
    char *params = copy(env, parameters);
    char *dir = copy(env, workingDirectory);
    int status[2];
    int started = 0;

    if (app != NULL && pipe(status) == 0) {
        fcntl(status[1], F_SETFD, FD_CLOEXEC);
        pid_t child = fork();
        if (child == 0) {
            if (fork() == 0) {
                int error = 0;
                if (dir != NULL && chdir(dir) != 0)
                    error = errno;
                else if (params != NULL)
                    execlp(app, app, params, (char *)NULL);
                else
                    execlp("xdg-open", "xdg-open", app, (char *)NULL);
                if (error == 0)
                    error = errno;
                /* Tells the caller why the opener could not start. */
                if (write(status[1], &error, sizeof error) < 0)
                    _exit(127);
                _exit(127);
            }
            _exit(0);
        }
        close(status[1]);
        if (child > 0) {
            int error;
            waitpid(child, NULL, 0);
            /* Nothing to read: the pipe closed at a successful exec. */
            started = read(status[0], &error, sizeof error) == 0;
        }
        close(status[0]);
    }
    free(app);
    free(params);
    free(dir);
    return started ? JNI_TRUE : JNI_FALSE;
}
