/* Stand-in for libgame, the native RB engine with the game: each native
 * method of the Java layer logs its name and arguments with tag "game". */
#include <jni.h>
#include <string.h>

static jobject begin(JNIEnv *env, const char *name)
{
	jclass c = (*env)->FindClass(env, "java/lang/StringBuilder");
	jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;)V");
	return (*env)->NewObject(env, c, init, (*env)->NewStringUTF(env, name));
}

static void add(JNIEnv *env, jobject sb, const char *sig, jvalue v)
{
	jclass c = (*env)->GetObjectClass(env, sb);
	jvalue space = { .c = ' ' };
	(*env)->CallObjectMethodA(env, sb, (*env)->GetMethodID(env, c, "append", "(C)Ljava/lang/StringBuilder;"), &space);
	(*env)->CallObjectMethodA(env, sb, (*env)->GetMethodID(env, c, "append", sig), &v);
}

static void addl(JNIEnv *env, jobject sb, jobject o)
{
	jclass cls = (*env)->FindClass(env, "java/lang/Class");
	if (o != NULL && (*env)->IsInstanceOf(env, o, cls))
		o = (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, cls, "getName", "()Ljava/lang/String;"));
	add(env, sb, "(Ljava/lang/Object;)Ljava/lang/StringBuilder;", (jvalue) { .l = o });
}

static void addz(JNIEnv *env, jobject sb, jboolean z)
{
	add(env, sb, "(Z)Ljava/lang/StringBuilder;", (jvalue) { .z = z });
}

static void addc(JNIEnv *env, jobject sb, jchar c)
{
	add(env, sb, "(C)Ljava/lang/StringBuilder;", (jvalue) { .c = c });
}

static void addd(JNIEnv *env, jobject sb, jdouble d)
{
	add(env, sb, "(D)Ljava/lang/StringBuilder;", (jvalue) { .d = d });
}

static void done(JNIEnv *env, jobject sb)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring text = (*env)->CallObjectMethod(env, sb,
		(*env)->GetMethodID(env, (*env)->GetObjectClass(env, sb), "toString", "()Ljava/lang/String;"));
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), text);
}

#define NOARG(cls, name) \
	JNIEXPORT void JNICALL Java_com_melviria_##cls##_##name(JNIEnv *env, jobject self) \
	{ done(env, begin(env, #name)); }

#define ONE(cls, name, type, t) \
	JNIEXPORT void JNICALL Java_com_melviria_##cls##_##name(JNIEnv *env, jobject self, type a) \
	{ jobject sb = begin(env, #name); add##t(env, sb, a); done(env, sb); }

NOARG(RBActivity, Run)
ONE(RBActivity, PutChar, jchar, c)
ONE(RBActivity, Key, jobject, l)
ONE(RBActivity, Touch, jobject, l)
ONE(RBActivity, NativeInit, jclass, l)
NOARG(RBActivity, DestroyEvent)
NOARG(RBActivity, PauseEvent)
NOARG(RBActivity, ResumeEvent)
NOARG(RBActivity, LowMemoryEvent)
ONE(RBActivity, FocusEvent, jboolean, z)
ONE(RBActivity, KeyboardChanged, jboolean, z)
NOARG(RBActivity, NetworkChanged)

ONE(RBView, SetupViewParams, jclass, l)

ONE(RBChartboostActivity, VideoComplete, jboolean, z)
ONE(RBChartboostActivity, InterstitialFinished, jboolean, z)
ONE(RBChartboostActivity, PlatformInitChartboost, jclass, l)

ONE(RBFlurryActivity, PlatformInitStatistics, jclass, l)

ONE(RBAdColonyActivity, PlayEnds, jboolean, z)
ONE(RBAdColonyActivity, PlatformInitStatistics, jclass, l)

ONE(RBAppLovinActivity, VideoComplete, jboolean, z)
ONE(RBAppLovinActivity, InterstitialFinished, jboolean, z)
ONE(RBAppLovinActivity, PlatformInitAppLovin, jclass, l)

ONE(RBSupersonicActivity, PlatformInitSupersonic, jclass, l)
ONE(RBSupersonicActivity, InterstitialFinished, jboolean, z)
ONE(RBSupersonicActivity, VideoComplete, jboolean, z)

NOARG(RBPurchaseActivity, GetInfoComplete)

JNIEXPORT void JNICALL Java_com_melviria_RBAssets_NativeInit(JNIEnv *env, jobject self, jclass activity, jclass asset, jclass reader)
{
	jobject sb = begin(env, "NativeInit");
	addl(env, sb, activity);
	addl(env, sb, asset);
	addl(env, sb, reader);
	done(env, sb);
}

JNIEXPORT void JNICALL Java_com_melviria_RBPurchaseActivity_PurchaseInit(JNIEnv *env, jobject self, jclass cls, jstring store)
{
	jobject sb = begin(env, "PurchaseInit");
	addl(env, sb, cls);
	addl(env, sb, store);
	done(env, sb);
}

JNIEXPORT void JNICALL Java_com_melviria_RBPurchaseActivity_PurchaseComplete(JNIEnv *env, jobject self,
	jstring sku, jstring signature, jstring data, jboolean success, jstring message)
{
	jobject sb = begin(env, "PurchaseComplete");
	addl(env, sb, sku);
	addl(env, sb, signature);
	addl(env, sb, data);
	addz(env, sb, success);
	addl(env, sb, message);
	done(env, sb);
}

JNIEXPORT void JNICALL Java_com_melviria_RBPurchaseActivity_GetInfoData(JNIEnv *env, jobject self,
	jstring sku, jstring title, jstring description, jstring price, jdouble amount, jstring currency)
{
	jobject sb = begin(env, "GetInfoData");
	addl(env, sb, sku);
	addl(env, sb, title);
	addl(env, sb, description);
	addl(env, sb, price);
	addd(env, sb, amount);
	addl(env, sb, currency);
	done(env, sb);
}

JNIEXPORT jboolean JNICALL Java_com_melviria_RBPurchaseActivity_IsConsumable(JNIEnv *env, jobject self, jstring sku)
{
	jobject sb = begin(env, "IsConsumable");
	addl(env, sb, sku);
	done(env, sb);

	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jstring list = (*env)->CallStaticObjectMethod(env, sys,
		(*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
		(*env)->NewStringUTF(env, "game.consumable"));
	jboolean found = JNI_FALSE;
	if (list != NULL && sku != NULL) {
		const char *l = (*env)->GetStringUTFChars(env, list, NULL);
		const char *s = (*env)->GetStringUTFChars(env, sku, NULL);
		size_t n = strlen(s);
		for (const char *p = l; p != NULL && !found; p = strchr(p, ','), p = p ? p + 1 : NULL)
			found = strncmp(p, s, n) == 0 && (p[n] == ',' || p[n] == '\0');
		(*env)->ReleaseStringUTFChars(env, sku, s);
		(*env)->ReleaseStringUTFChars(env, list, l);
	}
	return found;
}

JNIEXPORT jstring JNICALL Java_com_melviria_RBPurchaseActivity_getNoItemsRestored(JNIEnv *env, jobject self)
{
	done(env, begin(env, "getNoItemsRestored"));
	return (*env)->NewStringUTF(env, "No purchases to restore.");
}
