/*
 * Stand-in for the native component framework library (libcfwrapper.so), which is not publicly
 * available. It is the smallest library the Java bridge (com.qualara.ae.componentframework) loads:
 * a session calls back setExtensionPtr, every component runs as pass-through (output container n is
 * input container n, the output data model is the input data model, the model capabilities take the
 * input data model in and out), output records are the input records written to the shared record
 * buffer the Java side decodes, and progress and containers are reported through the notification
 * callback. Built by the Maven build with gcc (see pom.xml).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/qualara/ae/componentframework/"

typedef struct container {
    char *id;
    char *path;        /* file container */
    jbyteArray bytes;  /* stream container (global ref) */
    int toStream;      /* output: deliver as bytes */
    struct container *next;
} container;

typedef struct {
    jobject callback;  /* NotificationCallback (global ref) */
    jobject input;     /* ApplicationInputIterator (global ref) */
    char *dm;          /* input data model, UTF-8 */
    jsize dmLen;
    char *tempDir;
    container *inputs, *outputs;
    volatile int cancelled;
} session;

typedef struct {
    jobject input;     /* ApplicationInputIterator (global ref) */
    int n;
    int *types;
    unsigned char *rec; /* 9 bytes per field, then the strings size */
    char *str;
    jlong strCap;
} iterator;

static jclass loggerClass, longClass, doubleClass, bytesClass, eventClass, capsClass;
static jmethodID logId, nextRecordId, getValueId, inRewindId, longValueId, doubleValueId, doubleOfId, longOfId,
        progressId, containerPathId, containerBytesId, eventInitId, capsInitId;

static void logmsg(JNIEnv *env, int level, const char *fmt, ...) {
    char buf[1024];
    va_list ap;
    if (!loggerClass) return;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jstring s = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticVoidMethod(env, loggerClass, logId, level, s);
    (*env)->DeleteLocalRef(env, s);
}

static char *dupstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

static jclass globalClass(JNIEnv *env, const char *name) {
    jclass c = (*env)->FindClass(env, name);
    return c ? (*env)->NewGlobalRef(env, c) : NULL;
}

static void put64(unsigned char *p, uint64_t v) {
    for (int i = 7; i >= 0; i--, v >>= 8) p[i] = (unsigned char) v;
}

static uint64_t get64(const unsigned char *p) {
    uint64_t v = 0;
    for (int i = 0; i < 8; i++) v = (v << 8) | p[i];
    return v;
}

/* ---- NativeComponentFrameworkWrapper ---- */

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_cfwinitialize(
        JNIEnv *env, jclass cls) {
    jclass in = (*env)->FindClass(env, PKG "iterators/ApplicationInputIterator");
    jclass cb = (*env)->FindClass(env, PKG "NotificationCallback");
    if (!in || !cb) return;
    nextRecordId = (*env)->GetMethodID(env, in, "nextRecord", "()Z");
    getValueId = (*env)->GetMethodID(env, in, "getValue", "(I)Ljava/lang/Object;");
    inRewindId = (*env)->GetMethodID(env, in, "rewind", "()V");
    longClass = globalClass(env, "java/lang/Long");
    doubleClass = globalClass(env, "java/lang/Double");
    bytesClass = globalClass(env, "[B");
    eventClass = globalClass(env, PKG "ComponentFrameworkEvent");
    capsClass = globalClass(env, PKG "scoring/ModelCapabilities");
    longValueId = (*env)->GetMethodID(env, longClass, "longValue", "()J");
    doubleValueId = (*env)->GetMethodID(env, doubleClass, "doubleValue", "()D");
    longOfId = (*env)->GetStaticMethodID(env, longClass, "valueOf", "(J)Ljava/lang/Long;");
    doubleOfId = (*env)->GetStaticMethodID(env, doubleClass, "valueOf", "(D)Ljava/lang/Double;");
    progressId = (*env)->GetMethodID(env, cb, "notifyProgress", "(L" PKG "ComponentFrameworkEvent;)V");
    containerPathId = (*env)->GetMethodID(env, cb, "notifyContainer", "(Ljava/lang/String;Ljava/lang/String;)V");
    containerBytesId = (*env)->GetMethodID(env, cb, "notifyContainer", "(Ljava/lang/String;[B)V");
    eventInitId = (*env)->GetMethodID(env, eventClass, "<init>", "(ILjava/lang/String;)V");
    capsInitId = (*env)->GetMethodID(env, capsClass, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_initialize(
        JNIEnv *env, jobject self, jstring locale, jstring userRoot, jstring rootDir, jstring tempDir,
        jint maxCompThreads, jint maxMemCacheKB, jint randSeed, jint parallelSlots, jobject callback,
        jobject streams) {
    session *s = calloc(1, sizeof(session));
    s->callback = (*env)->NewGlobalRef(env, callback);
    s->tempDir = dupstr(env, tempDir);
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setExtensionPtr", "(J)V");
    (*env)->CallVoidMethod(env, self, set, (jlong) (intptr_t) s);
    logmsg(env, 0, "session %p opened (temp %s, %d threads, %d KB cache)", (void *) s, s->tempDir,
            maxCompThreads, maxMemCacheKB);
}

static void addContainer(container **list, container *c) {
    while (*list) list = &(*list)->next;
    *list = c;
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_prepare(
        JNIEnv *env, jobject self, jlong ptr, jbyteArray xml, jstring executionId) {
    char *id = dupstr(env, executionId);
    logmsg(env, 1, "execution %s prepared (%d bytes of execution XML); its components run as pass-through",
            id ? id : "", (int) (*env)->GetArrayLength(env, xml));
    free(id);
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_addInputContainer(
        JNIEnv *env, jobject self, jlong ptr, jstring id, jstring path) {
    container *c = calloc(1, sizeof(container));
    c->id = dupstr(env, id);
    c->path = dupstr(env, path);
    addContainer(&((session *) (intptr_t) ptr)->inputs, c);
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_addInputContainerAsStream(
        JNIEnv *env, jobject self, jlong ptr, jstring id, jbyteArray bytes) {
    container *c = calloc(1, sizeof(container));
    c->id = dupstr(env, id);
    c->bytes = (*env)->NewGlobalRef(env, bytes);
    addContainer(&((session *) (intptr_t) ptr)->inputs, c);
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_prepareOutputContainer(
        JNIEnv *env, jobject self, jlong ptr, jstring id, jboolean toStream) {
    container *c = calloc(1, sizeof(container));
    c->id = dupstr(env, id);
    c->toStream = toStream;
    addContainer(&((session *) (intptr_t) ptr)->outputs, c);
}

static void progress(JNIEnv *env, session *s, int percent, const char *msg) {
    jstring m = (*env)->NewStringUTF(env, msg);
    jobject ev = (*env)->NewObject(env, eventClass, eventInitId, percent, m);
    (*env)->CallVoidMethod(env, s->callback, progressId, ev);
}

/* Delivers input container `in` as output container `out`, as a file or as bytes. */
static void deliver(JNIEnv *env, session *s, container *in, container *out) {
    jstring id = (*env)->NewStringUTF(env, out->id);
    if (out->toStream) {
        jbyteArray bytes = in->bytes;
        if (!bytes) {
            FILE *f = fopen(in->path, "rb");
            if (!f) { logmsg(env, 3, "cannot read container %s", in->path); return; }
            fseek(f, 0, SEEK_END);
            long len = ftell(f);
            char *buf = malloc(len > 0 ? len : 1);
            fseek(f, 0, SEEK_SET);
            len = (long) fread(buf, 1, len, f);
            fclose(f);
            bytes = (*env)->NewByteArray(env, (jsize) len);
            (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (jbyte *) buf);
            free(buf);
        }
        (*env)->CallVoidMethod(env, s->callback, containerBytesId, id, bytes);
    } else {
        char path[4096];
        if (in->path) {
            snprintf(path, sizeof path, "%s", in->path);
        } else {
            snprintf(path, sizeof path, "%s/%s", s->tempDir, out->id);
            FILE *f = fopen(path, "wb");
            if (!f) { logmsg(env, 3, "cannot write container %s", path); return; }
            jsize len = (*env)->GetArrayLength(env, in->bytes);
            jbyte *b = (*env)->GetByteArrayElements(env, in->bytes, NULL);
            fwrite(b, 1, len, f);
            (*env)->ReleaseByteArrayElements(env, in->bytes, b, JNI_ABORT);
            fclose(f);
        }
        (*env)->CallVoidMethod(env, s->callback, containerPathId, id, (*env)->NewStringUTF(env, path));
    }
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_execute(
        JNIEnv *env, jobject self, jlong ptr) {
    session *s = (session *) (intptr_t) ptr;
    progress(env, s, 0, "started");
    container *in = s->inputs, *out = s->outputs;
    for (; in && out && !s->cancelled && !(*env)->ExceptionCheck(env); in = in->next, out = out->next) {
        deliver(env, s, in, out);
    }
    if (!(*env)->ExceptionCheck(env)) progress(env, s, 100, s->cancelled ? "cancelled" : "finished");
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_cancelExecute(
        JNIEnv *env, jobject self, jlong ptr) {
    ((session *) (intptr_t) ptr)->cancelled = 1;
}

JNIEXPORT jbyteArray JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_getOutputDataModel(
        JNIEnv *env, jobject self, jlong ptr) {
    session *s = (session *) (intptr_t) ptr;
    if (!s->dm) return NULL;
    jbyteArray a = (*env)->NewByteArray(env, s->dmLen);
    (*env)->SetByteArrayRegion(env, a, 0, s->dmLen, (jbyte *) s->dm);
    return a;
}

JNIEXPORT jobject JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_getModelCapabilities(
        JNIEnv *env, jobject self, jlong ptr) {
    session *s = (session *) (intptr_t) ptr;
    if (!s->dm) return NULL;
    jstring dm = (*env)->NewStringUTF(env, s->dm);
    return (*env)->NewObject(env, capsClass, capsInitId, dm, dm, (*env)->NewStringUTF(env, "pass-through"));
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_setInputDataModel(
        JNIEnv *env, jobject self, jlong ptr, jbyteArray dm) {
    session *s = (session *) (intptr_t) ptr;
    free(s->dm);
    s->dmLen = (*env)->GetArrayLength(env, dm);
    s->dm = calloc(1, s->dmLen + 1);
    (*env)->GetByteArrayRegion(env, dm, 0, s->dmLen, (jbyte *) s->dm);
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_setInputRecordIterator(
        JNIEnv *env, jobject self, jlong ptr, jobject it) {
    session *s = (session *) (intptr_t) ptr;
    if (s->input) (*env)->DeleteGlobalRef(env, s->input);
    s->input = (*env)->NewGlobalRef(env, it);
}

static jlong newIterator(JNIEnv *env, jobject input) {
    iterator *it = calloc(1, sizeof(iterator));
    it->input = input ? (*env)->NewGlobalRef(env, input) : NULL;
    return (jlong) (intptr_t) it;
}

JNIEXPORT jlong JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_getOutputRecordIterator(
        JNIEnv *env, jobject self, jlong ptr) {
    return newIterator(env, ((session *) (intptr_t) ptr)->input);
}

JNIEXPORT jlong JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_processRecord(
        JNIEnv *env, jobject self, jlong ptr, jobject input) {
    return newIterator(env, input);
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_NativeComponentFrameworkWrapper_release(
        JNIEnv *env, jobject self, jlong ptr) {
    session *s = (session *) (intptr_t) ptr;
    container *lists[2] = { s->inputs, s->outputs };
    for (int l = 0; l < 2; l++) {
        for (container *c = lists[l], *next; c; c = next) {
            next = c->next;
            if (c->bytes) (*env)->DeleteGlobalRef(env, c->bytes);
            free(c->id);
            free(c->path);
            free(c);
        }
    }
    if (s->input) (*env)->DeleteGlobalRef(env, s->input);
    (*env)->DeleteGlobalRef(env, s->callback);
    free(s->dm);
    free(s->tempDir);
    logmsg(env, 0, "session %p released", (void *) s);
    free(s);
}

/* ---- ApplicationOutputIterator ---- */

#define ITER(ptr) ((iterator *) (intptr_t) (ptr))

JNIEXPORT jobject JNICALL Java_com_qualara_ae_componentframework_iterators_ApplicationOutputIterator_getRecordByteBuffer(
        JNIEnv *env, jobject self, jintArray types, jlong ptr) {
    iterator *it = ITER(ptr);
    it->n = (*env)->GetArrayLength(env, types);
    it->types = calloc(it->n + 1, sizeof(int));
    (*env)->GetIntArrayRegion(env, types, 0, it->n, (jint *) it->types);
    it->rec = calloc(1, 9 * it->n + 8);
    return (*env)->NewDirectByteBuffer(env, it->rec, 9 * it->n + 8);
}

JNIEXPORT jboolean JNICALL Java_com_qualara_ae_componentframework_iterators_ApplicationOutputIterator_nextRecord(
        JNIEnv *env, jobject self, jlong ptr) {
    iterator *it = ITER(ptr);
    if (!it->input || !(*env)->CallBooleanMethod(env, it->input, nextRecordId) || (*env)->ExceptionCheck(env))
        return JNI_FALSE;
    jlong strLen = 0;
    for (int i = 0; i < it->n; i++) {
        unsigned char *p = it->rec + 9 * i;
        jobject v = (*env)->CallObjectMethod(env, it->input, getValueId, i);
        if ((*env)->ExceptionCheck(env)) return JNI_FALSE;
        if (!v) {
            p[0] = 0;
            put64(p + 1, 0);
        } else if ((*env)->IsInstanceOf(env, v, longClass)) {
            p[0] = 2;
            put64(p + 1, (uint64_t) (*env)->CallLongMethod(env, v, longValueId));
        } else if ((*env)->IsInstanceOf(env, v, doubleClass)) {
            double d = (*env)->CallDoubleMethod(env, v, doubleValueId);
            uint64_t bits;
            memcpy(&bits, &d, 8);
            p[0] = (it->types[i] >= 4 && it->types[i] <= 6) ? it->types[i] : 1;
            put64(p + 1, bits);
        } else {
            jsize len = (*env)->GetArrayLength(env, (jarray) v);
            if (strLen + len + 1 > it->strCap) {
                it->strCap = 2 * (strLen + len + 1);
                it->str = realloc(it->str, it->strCap);
            }
            (*env)->GetByteArrayRegion(env, (jbyteArray) v, 0, len, (jbyte *) it->str + strLen);
            it->str[strLen + len] = 0;
            p[0] = 3;
            put64(p + 1, (uint64_t) (len + 1));
            strLen += len + 1;
        }
        if (v) (*env)->DeleteLocalRef(env, v);
    }
    put64(it->rec + 9 * it->n, (uint64_t) strLen);
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL Java_com_qualara_ae_componentframework_iterators_ApplicationOutputIterator_completeRecord(
        JNIEnv *env, jobject self, jlong ptr) {
    iterator *it = ITER(ptr);
    return (*env)->NewDirectByteBuffer(env, it->str, it->strCap);
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_iterators_ApplicationOutputIterator_rewind(
        JNIEnv *env, jobject self, jlong ptr) {
    if (ITER(ptr)->input) (*env)->CallVoidMethod(env, ITER(ptr)->input, inRewindId);
}

/* The getters read the current record from the record buffer. */
JNIEXPORT jobject JNICALL Java_com_qualara_ae_componentframework_iterators_ApplicationOutputIterator_getDoubleValue(
        JNIEnv *env, jobject self, jint pos, jlong ptr) {
    unsigned char *p = ITER(ptr)->rec + 9 * pos;
    if (p[0] != 1 && (p[0] < 4 || p[0] > 6)) return NULL;
    uint64_t bits = get64(p + 1);
    double d;
    memcpy(&d, &bits, 8);
    return (*env)->CallStaticObjectMethod(env, doubleClass, doubleOfId, d);
}

JNIEXPORT jobject JNICALL Java_com_qualara_ae_componentframework_iterators_ApplicationOutputIterator_getLongValue(
        JNIEnv *env, jobject self, jint pos, jlong ptr) {
    unsigned char *p = ITER(ptr)->rec + 9 * pos;
    return p[0] == 2 ? (*env)->CallStaticObjectMethod(env, longClass, longOfId, (jlong) get64(p + 1)) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_qualara_ae_componentframework_iterators_ApplicationOutputIterator_getStringValue(
        JNIEnv *env, jobject self, jint pos, jlong ptr) {
    iterator *it = ITER(ptr);
    jlong off = 0;
    for (int i = 0; i < pos; i++)
        if (it->rec[9 * i] == 3) off += (jlong) get64(it->rec + 9 * i + 1);
    return it->rec[9 * pos] == 3 ? (*env)->NewStringUTF(env, it->str + off) : NULL;
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_iterators_ApplicationOutputIterator_release(
        JNIEnv *env, jobject self, jlong ptr) {
    iterator *it = ITER(ptr);
    if (it->input) (*env)->DeleteGlobalRef(env, it->input);
    free(it->types);
    free(it->rec);
    free(it->str);
    free(it);
}

/* ---- host and logger ---- */

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_wrapper_impl_ComponentFrameworkHostingApplication_initialize(
        JNIEnv *env, jclass cls, jstring extFolder, jstring tempFolder, jobject classLoader) {
    char *ext = dupstr(env, extFolder), *tmp = dupstr(env, tempFolder);
    logmsg(env, 1, "component framework stand-in initialized: components %s, temp %s", ext, tmp);
    free(ext);
    free(tmp);
}

JNIEXPORT void JNICALL Java_com_qualara_ae_componentframework_logger_LoggerWrapper_initialize(JNIEnv *env, jclass cls) {
    loggerClass = (*env)->NewGlobalRef(env, cls);
    logId = (*env)->GetStaticMethodID(env, cls, "log", "(ILjava/lang/String;)V");
}
