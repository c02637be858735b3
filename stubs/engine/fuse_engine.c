/*
 * Stand-in for Fuse's native game engine (the engine is not rebuilt here). Every native method of
 * the Java side writes one line, its name and arguments, to the platform log under the tag
 * "FuseEngine". FuseOnCreate succeeds; FuseOnDraw waits about a frame and answers 0, or 2 (exit)
 * once the back key (4) went down; FuseAudioMix fills the mix buffer with a square wave.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define KEYCODE_BACK 4

static volatile int s_exit = 0;

static void log_line(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof(line), fmt, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "FuseEngine");
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

#define JAVA(cls, name) Java_com_lorvibex_fuse_##cls##_##name

JNIEXPORT jboolean JNICALL JAVA(MainTask, FuseOnCreate)(JNIEnv *env, jclass cls, jobject thiz, jstring apppath,
		jstring sdcardpath, jstring device, jstring release, jstring platform, jint width, jint height)
{
	jstring args[] = { apppath, sdcardpath, device, release, platform };
	const char *s[5];
	for (int i = 0; i < 5; i++)
		s[i] = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : "null";
	log_line(env, "FuseOnCreate(%s, %s, %s, %s, %s, %d, %d)", s[0], s[1], s[2], s[3], s[4], width, height);
	for (int i = 0; i < 5; i++)
		if (args[i])
			(*env)->ReleaseStringUTFChars(env, args[i], s[i]);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL JAVA(MainTask, FuseOnInit)(JNIEnv *env, jclass cls, jobject task, jobject sensor, jobject utils, jobject audio)
{
	s_exit = 0;
	log_line(env, "FuseOnInit(task, sensor, utils, audio)");
}

JNIEXPORT void JNICALL JAVA(MainTask, FuseOnEvent)(JNIEnv *env, jclass cls, jint type, jint d0, jint d1, jint d2)
{
	log_line(env, "FuseOnEvent(%d, %d, %d, %d)", type, d0, d1, d2);
}

JNIEXPORT jint JNICALL JAVA(MainTask, FuseOnInput)(JNIEnv *env, jclass cls, jint code, jint down)
{
	if (code == KEYCODE_BACK && down)
		s_exit = 1;
	log_line(env, "FuseOnInput(%d, %d)", code, down);
	return 1;
}

JNIEXPORT void JNICALL JAVA(MainTask, FuseOnPause)(JNIEnv *env, jclass cls, jint display)
{
	log_line(env, "FuseOnPause(%d)", display);
}

JNIEXPORT void JNICALL JAVA(MainTask, FuseOnResume)(JNIEnv *env, jclass cls)
{
	log_line(env, "FuseOnResume()");
}

JNIEXPORT void JNICALL JAVA(MainTask, FuseOnResize)(JNIEnv *env, jclass cls, jint w, jint h)
{
	log_line(env, "FuseOnResize(%d, %d)", w, h);
}

JNIEXPORT void JNICALL JAVA(MainTask, FuseOnLeave)(JNIEnv *env, jclass cls)
{
	log_line(env, "FuseOnLeave()");
}

JNIEXPORT jint JNICALL JAVA(MainTask, FuseOnDraw)(JNIEnv *env, jclass cls)
{
	struct timespec frame = { 0, 16 * 1000 * 1000 };
	nanosleep(&frame, NULL);
	int exit = s_exit;
	log_line(env, exit ? "FuseOnDraw() = 2, exit" : "FuseOnDraw() = 0");
	return exit ? 2 : 0;
}

JNIEXPORT jboolean JNICALL JAVA(MainTask, processTouchpadAsPointer)(JNIEnv *env, jclass cls, jint task, jobject parent, jboolean on)
{
	log_line(env, "processTouchpadAsPointer(%d, %d)", task, on);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL JAVA(FuseTouch, FuseOnTouch)(JNIEnv *env, jclass cls, jint id, jint x, jint y, jint phase)
{
	log_line(env, "FuseOnTouch(0x%x, %d, %d, %d)", id, x, y, phase);
}

JNIEXPORT void JNICALL JAVA(FuseTouch, FuseOnEvent)(JNIEnv *env, jclass cls, jint type, jint d0, jint d1, jint d2)
{
	log_line(env, "FuseOnEvent(%d, %d, %d, %d)", type, d0, d1, d2);
}

JNIEXPORT void JNICALL JAVA(FuseSensor, FuseOnEvent)(JNIEnv *env, jclass cls, jint type, jint d0, jint d1, jint d2)
{
	log_line(env, "FuseOnEvent(%d, %d, %d, %d)", type, d0, d1, d2);
}

JNIEXPORT void JNICALL JAVA(FuseAudio, FuseAudioUpdate)(JNIEnv *env, jclass cls, jobject audio)
{
	log_line(env, "FuseAudioUpdate(audio)");
}

JNIEXPORT void JNICALL JAVA(FuseAudio, FuseAudioMix)(JNIEnv *env, jclass cls, jobject mixbuf, jint framecount)
{
	signed char *buf = (*env)->GetDirectBufferAddress(env, mixbuf);
	jlong size = (*env)->GetDirectBufferCapacity(env, mixbuf);
	for (jlong i = 0; i < size; i++)
		buf[i] = (i / 32) % 2 ? -64 : 64;
	log_line(env, "FuseAudioMix(%d)", framecount);
}
