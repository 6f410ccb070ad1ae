/*
 * STAND-IN for the native VcmiiApi4J library (the VCM II runtime). No VCM II and no runtime can be
 * had on this machine, so this plain JNI library presents one simulated VCM II, connected by USB:
 * it lists the device, reports its info, versions and connection state, connects and disconnects
 * it, and queues a System event for each connect and disconnect. Its storage is a folder on this
 * machine (system property fdt.vci.files, default <java.io.tmpdir>/vci): the files a client
 * stores on the VCI lie at its top, where a tester may also put recordings (.dat) to fetch; the
 * apps installed on the VCI lie in apps/ and the app packages the runtime offers on the PC in
 * pc-apps/, one file each, named as the app, holding its version number. Installing copies the
 * package from pc-apps/ to apps/. Calls it does not simulate report the runtime's "Generic error"
 * status.
 *
 * Build (Linux, from the project root):
 *   gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o stubs/native/libVcmiiApi4J.so stubs/native/VcmiiApi4J.c -lpthread
 * and start Java with -Djava.library.path=stubs/native
 */
#include <jni.h>
#include <pthread.h>
#include <time.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <dirent.h>
#include <sys/stat.h>

#define ERR_NONE 0x00000000L
#define ERR_INVALID_HANDLE 0x50000002L
#define ERR_GENERAL 0x50000005L
#define ERR_SERIAL_NOT_FOUND 0x50002003L
#define PKG "com/melbevan/fdt/vcmii/api/jni/"

/* The simulated VCM II. */
static const jlong SERIAL = 123456;
static const jlong MODULE_STATE_OK = 1;
static const jlong IFACE_USB = 0x0002;
static const jlong MODULE_TYPE_VCM_II = 13;
static const jlong DEVICE_HANDLE = 1;
static const jlong EVENT_SYSTEM = 1;
static const jlong EVENT_CONNECTED = 1;
static const jlong EVENT_DISCONNECTED = 2;
/* Connection status bits: a PC link is open on the handle; the pendant is attached. */
static const jlong CON_LINKED = 1;
static const jlong CON_PENDANT = 2;
/* Client access status of a finished transfer, and the memory location files are listed at. */
static const jlong ACCESS_DONE = 3;
static const jlong NON_VOLATILE = 2;

#define MAX_EVENTS 16
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static jlong pending[MAX_EVENTS][3];
static int npending = 0;
static int cancelled = 0;
static int connected = 0;
static jlong registeredMask = 0;

static void set_status(JNIEnv *env, jobject cs, jlong code) {
    jclass c = (*env)->GetObjectClass(env, cs);
    (*env)->CallVoidMethod(env, cs, (*env)->GetMethodID(env, c, "set", "(J)V"), code);
}

static void queue_event(jlong handle, jlong code, jlong subtype) {
    pthread_mutex_lock(&lock);
    if ((registeredMask & code) && npending < MAX_EVENTS) {
        pending[npending][0] = handle;
        pending[npending][1] = code;
        pending[npending][2] = subtype;
        npending++;
        pthread_cond_broadcast(&wake);
    }
    pthread_mutex_unlock(&lock);
}

static jobject new_object(JNIEnv *env, const char *name) {
    jclass c = (*env)->FindClass(env, name);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static jobject make_version_item(JNIEnv *env, const char *name, jlong version, jlong date) {
    jobject item = new_object(env, PKG "VcmiiVersionItem");
    jclass c = (*env)->GetObjectClass(env, item);
    (*env)->CallVoidMethod(env, item, (*env)->GetMethodID(env, c, "setData", "(Ljava/lang/String;JJ)V"),
            (*env)->NewStringUTF(env, name), version, date);
    return item;
}

static jobject make_version_item2(JNIEnv *env, const char *name, const char *version) {
    jobject item = new_object(env, PKG "VcmiiVersionItem2");
    jclass c = (*env)->GetObjectClass(env, item);
    (*env)->CallVoidMethod(env, item, (*env)->GetMethodID(env, c, "setData",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, version),
            (*env)->NewStringUTF(env, "main"), (*env)->NewStringUTF(env, "2024-01-01"));
    return item;
}

/* The storage folder, or one of its subfolders (sub may be ""), joined with name (may be ""). */
static void store_path(JNIEnv *env, const char *sub, const char *name, char *out, size_t size) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring dir = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "fdt.vci.files"));
    const char *suffix = "";
    if (dir == NULL) {
        dir = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "java.io.tmpdir"));
        suffix = "/vci";
    }
    const char *root = (*env)->GetStringUTFChars(env, dir, NULL);
    char folder[4096];
    snprintf(folder, sizeof folder, "%s%s%s%s", root, suffix, *sub ? "/" : "", sub);
    (*env)->ReleaseStringUTFChars(env, dir, root);
    mkdir(folder, 0755);
    snprintf(out, size, "%s%s%s", folder, *name ? "/" : "", name);
}

static int copy_file(const char *from, const char *to) {
    FILE *in = fopen(from, "rb");
    if (in == NULL) {
        return 0;
    }
    FILE *out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return 0;
    }
    char buffer[8192];
    size_t n;
    while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) {
        fwrite(buffer, 1, n, out);
    }
    fclose(in);
    return fclose(out) == 0;
}

/* The version number an app file holds; 0 when it holds none. */
static jlong app_version(const char *path) {
    unsigned long version = 0;
    FILE *f = fopen(path, "r");
    if (f != NULL) {
        if (fscanf(f, "%lu", &version) != 1) {
            version = 0;
        }
        fclose(f);
    }
    return (jlong) version;
}

/* Names of the regular files of a storage subfolder, at most max; returns how many. */
static int list_files(JNIEnv *env, const char *sub, char names[][256], int max) {
    char folder[4096], path[4096];
    struct stat st;
    int n = 0;
    store_path(env, sub, "", folder, sizeof folder);
    DIR *dir = opendir(folder);
    if (dir == NULL) {
        return 0;
    }
    struct dirent *entry;
    while (n < max && (entry = readdir(dir)) != NULL) {
        snprintf(path, sizeof path, "%s/%s", folder, entry->d_name);
        if (stat(path, &st) == 0 && S_ISREG(st.st_mode) && strlen(entry->d_name) < 256) {
            strcpy(names[n++], entry->d_name);
        }
    }
    closedir(dir);
    return n;
}

#define MAX_FILES 64
/* The file a client last asked for; its transfer handle is the count of requests. */
static char requested[256];
static jlong transfers = 0;

static void set_access(JNIEnv *env, jobject item, jlong handle, jlong status, jlong total) {
    jclass c = (*env)->GetObjectClass(env, item);
    (*env)->CallVoidMethod(env, item, (*env)->GetMethodID(env, c, "setData", "(JJIJJJ)V"),
            handle, status, (jint) 0, total, total, (jlong) time(NULL));
}

static void set_app_status(JNIEnv *env, jobject status, jlong handle, jstring name) {
    jclass c = (*env)->GetObjectClass(env, status);
    (*env)->CallVoidMethod(env, status, (*env)->GetMethodID(env, c, "setData", "(JJIJJJJLjava/lang/String;)V"),
            handle, ACCESS_DONE, (jint) 0, (jlong) 1, (jlong) 1, (jlong) 0, (jlong) 0, name);
}

/* The name of the app installed on the VCI under the handle, or NULL. */
static const char *installed_app(JNIEnv *env, jlong app, char names[][256]) {
    int n = list_files(env, "apps", names, MAX_FILES);
    return (app >= 1 && app <= n) ? names[app - 1] : NULL;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxSetLogClass(JNIEnv *env, jobject self, jstring className, jstring methodName) {
    (void) env; (void) self; (void) className; (void) methodName;
}

JNIEXPORT jlong JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxInitializeRuntime(JNIEnv *env, jobject self, jstring libraryLocation, jstring logLocation, jboolean append, jobject cs) {
    (void) self; (void) libraryLocation; (void) logLocation; (void) append;
    set_status(env, cs, ERR_NONE);
    return 1;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxShutdownRuntime(JNIEnv *env, jobject self, jlong runtime) {
    (void) env; (void) self; (void) runtime;
    pthread_mutex_lock(&lock);
    cancelled = 1;
    connected = 0;
    pthread_cond_broadcast(&wake);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxConfigureUsbInterface(JNIEnv *env, jobject self, jlong runtime, jobject cs) {
    (void) self; (void) runtime;
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetModuleIds(JNIEnv *env, jobject self, jlong runtime, jobject cs) {
    (void) self; (void) runtime;
    jclass c = (*env)->FindClass(env, PKG "VcmiiVciItem");
    jobject item = new_object(env, PKG "VcmiiVciItem");
    (*env)->CallVoidMethod(env, item, (*env)->GetMethodID(env, c, "setData", "(JLjava/lang/String;JJJ)V"),
            MODULE_STATE_OK, (*env)->NewStringUTF(env, "VCM II"), SERIAL, IFACE_USB, MODULE_TYPE_VCM_II);
    jobjectArray items = (*env)->NewObjectArray(env, 1, c, item);
    set_status(env, cs, ERR_NONE);
    return items;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetModuleInfo(JNIEnv *env, jobject self, jlong runtime, jlong serialNumber, jobject info, jobject cs) {
    (void) self; (void) runtime;
    if (serialNumber != SERIAL) {
        set_status(env, cs, ERR_SERIAL_NOT_FOUND);
        return;
    }
    jclass c = (*env)->GetObjectClass(env, info);
    jobjectArray clients = (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, PKG "VcmiiClientInfo"), NULL);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "setData",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[L" PKG "VcmiiClientInfo;)V"),
            (*env)->NewStringUTF(env, ""), (*env)->NewStringUTF(env, ""), (*env)->NewStringUTF(env, ""),
            (*env)->NewStringUTF(env, "USB-123456"), clients);
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetModuleInfo3(JNIEnv *env, jobject self, jlong runtime, jlong serialNumber, jobject info, jobject cs) {
    (void) self; (void) runtime;
    if (serialNumber != SERIAL) {
        set_status(env, cs, ERR_SERIAL_NOT_FOUND);
        return;
    }
    jclass c = (*env)->GetObjectClass(env, info);
    jobjectArray clients = (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, PKG "VcmiiClientInfo"), NULL);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "setData",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;JJJJ[L" PKG "VcmiiClientInfo;)V"),
            (*env)->NewStringUTF(env, ""), (*env)->NewStringUTF(env, ""), (*env)->NewStringUTF(env, ""),
            (*env)->NewStringUTF(env, "USB-123456"), (*env)->NewStringUTF(env, "VCM II"),
            (jlong) 0, (jlong) 0, (jlong) 1, (jlong) 0, clients);
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetAppsPc(JNIEnv *env, jobject self, jlong runtime, jobject cs) {
    (void) self; (void) runtime;
    char names[MAX_FILES][256], path[4096];
    int n = list_files(env, "pc-apps", names, MAX_FILES);
    jclass c = (*env)->FindClass(env, PKG "VcmiiAppPcItem");
    jmethodID setData = (*env)->GetMethodID(env, c, "setData", "(Ljava/lang/String;JJJJ)V");
    jobjectArray items = (*env)->NewObjectArray(env, n, c, NULL);
    for (int i = 0; i < n; i++) {
        jobject item = new_object(env, PKG "VcmiiAppPcItem");
        store_path(env, "pc-apps", names[i], path, sizeof path);
        (*env)->CallVoidMethod(env, item, setData, (*env)->NewStringUTF(env, names[i]), app_version(path),
                (jlong) 0, MODULE_TYPE_VCM_II, (jlong) (i + 1));
        (*env)->SetObjectArrayElement(env, items, i, item);
    }
    set_status(env, cs, ERR_NONE);
    return items;
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetAppsPc2(JNIEnv *env, jobject self, jlong runtime, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetAppsPc3(JNIEnv *env, jobject self, jlong runtime, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxConnect(JNIEnv *env, jobject self, jlong runtime, jlong serialNumber, jlong interfaceType, jobject cs) {
    (void) self; (void) runtime; (void) interfaceType;
    if (serialNumber != SERIAL) {
        set_status(env, cs, ERR_SERIAL_NOT_FOUND);
        return 0;
    }
    connected = 1;
    set_status(env, cs, ERR_NONE);
    queue_event(DEVICE_HANDLE, EVENT_SYSTEM, EVENT_CONNECTED);
    return DEVICE_HANDLE;
}

JNIEXPORT jlong JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxConnect2(JNIEnv *env, jobject self, jlong runtime, jlong serialNumber, jlong interfaceType, jstring ownerType, jobject cs) {
    (void) self; (void) runtime; (void) interfaceType; (void) ownerType;
    if (serialNumber != SERIAL) {
        set_status(env, cs, ERR_SERIAL_NOT_FOUND);
        return 0;
    }
    connected = 1;
    set_status(env, cs, ERR_NONE);
    queue_event(DEVICE_HANDLE, EVENT_SYSTEM, EVENT_CONNECTED);
    return DEVICE_HANDLE;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxDisconnect(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle;
    connected = 0;
    set_status(env, cs, ERR_NONE);
    queue_event(DEVICE_HANDLE, EVENT_SYSTEM, EVENT_DISCONNECTED);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetVersionInformation2(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong serialNumber, jobject info, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle; (void) serialNumber;
    jclass itemClass = (*env)->FindClass(env, PKG "VcmiiVersionItem2");
    jobjectArray server = (*env)->NewObjectArray(env, 1, itemClass, make_version_item2(env, "Firmware", "1.0.0"));
    jobjectArray client = (*env)->NewObjectArray(env, 0, itemClass, NULL);
    jclass c = (*env)->GetObjectClass(env, info);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "setData",
            "([L" PKG "VcmiiVersionItem2;[L" PKG "VcmiiVersionItem2;)V"), server, client);
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetVersionInformation(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong serialNumber, jobject info, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle; (void) serialNumber;
    jclass itemClass = (*env)->FindClass(env, PKG "VcmiiVersionItem");
    jobjectArray server = (*env)->NewObjectArray(env, 1, itemClass, make_version_item(env, "Firmware", 0x01000000, 20240101));
    jobjectArray client = (*env)->NewObjectArray(env, 0, itemClass, NULL);
    jclass c = (*env)->GetObjectClass(env, info);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "setData",
            "([L" PKG "VcmiiVersionItem;[L" PKG "VcmiiVersionItem;)V"), server, client);
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxRegisterForEvents(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong eventMask, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle;
    pthread_mutex_lock(&lock);
    registeredMask = eventMask;
    cancelled = 0;
    pthread_mutex_unlock(&lock);
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxCancelEventNotification(JNIEnv *env, jobject self, jlong runtime, jobject cs) {
    (void) self; (void) runtime;
    pthread_mutex_lock(&lock);
    cancelled = 1;
    pthread_cond_broadcast(&wake);
    pthread_mutex_unlock(&lock);
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT jboolean JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxWaitForEvents(JNIEnv *env, jobject self, jlong runtime, jobject queue) {
    (void) self; (void) runtime;
    /* Waits at most half a second, so the caller regularly lets go of its locks; true means stop. */
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_nsec += 500000000L;
    if (until.tv_nsec >= 1000000000L) {
        until.tv_sec++;
        until.tv_nsec -= 1000000000L;
    }
    pthread_mutex_lock(&lock);
    while (!cancelled && npending == 0) {
        if (pthread_cond_timedwait(&wake, &lock, &until) == ETIMEDOUT) {
            break;
        }
    }
    if (cancelled) {
        cancelled = 0;
        pthread_mutex_unlock(&lock);
        return JNI_TRUE;
    }
    jlong events[MAX_EVENTS][3];
    int n = npending;
    for (int i = 0; i < n; i++) {
        events[i][0] = pending[i][0];
        events[i][1] = pending[i][1];
        events[i][2] = pending[i][2];
    }
    npending = 0;
    pthread_mutex_unlock(&lock);
    if (n > 0) {
        jclass ec = (*env)->FindClass(env, PKG "VcmiiEvent");
        jmethodID init = (*env)->GetMethodID(env, ec, "<init>", "(JJJ)V");
        jobjectArray array = (*env)->NewObjectArray(env, n, ec, NULL);
        for (int i = 0; i < n; i++) {
            (*env)->SetObjectArrayElement(env, array, i,
                    (*env)->NewObject(env, ec, init, events[i][0], events[i][1], events[i][2]));
        }
        jclass qc = (*env)->GetObjectClass(env, queue);
        (*env)->CallVoidMethod(env, queue, (*env)->GetMethodID(env, qc, "setData", "([L" PKG "VcmiiEvent;)V"), array);
    }
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxStoreClientInfo(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring id, jlong location, jbyteArray bytes, jlong writeFlag, jobject item, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxStoreClientInfoFile(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring id, jlong location, jstring sourceDir, jlong writeFlag, jobject item, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle; (void) location; (void) writeFlag;
    const char *name = (*env)->GetStringUTFChars(env, id, NULL);
    const char *dir = (*env)->GetStringUTFChars(env, sourceDir, NULL);
    char from[4096], to[4096];
    snprintf(from, sizeof from, "%s/%s", dir, name);
    store_path(env, "", name, to, sizeof to);
    int copied = copy_file(from, to);
    (*env)->ReleaseStringUTFChars(env, sourceDir, dir);
    (*env)->ReleaseStringUTFChars(env, id, name);
    set_access(env, item, ++transfers, ACCESS_DONE, 1);
    set_status(env, cs, copied ? ERR_NONE : ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxDeleteClientInfo(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring id, jlong location, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle; (void) location;
    const char *name = (*env)->GetStringUTFChars(env, id, NULL);
    char path[4096];
    store_path(env, "", name, path, sizeof path);
    int removed = remove(path) == 0;
    (*env)->ReleaseStringUTFChars(env, id, name);
    set_status(env, cs, removed ? ERR_NONE : ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetClientAccessStatus(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong clientInfo, jobject item, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle;
    /* Every transfer finishes within its call. */
    set_access(env, item, clientInfo, ACCESS_DONE, 1);
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetAppsVci(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong serialNumber, jlong modifier, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle; (void) serialNumber; (void) modifier;
    char names[MAX_FILES][256], path[4096];
    int n = list_files(env, "apps", names, MAX_FILES);
    jclass c = (*env)->FindClass(env, PKG "VcmiiAppVciItem");
    jmethodID setData = (*env)->GetMethodID(env, c, "setData", "(JLjava/lang/String;JJJLjava/lang/String;JJI)V");
    jobjectArray items = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "com/melbevan/fdt/services/vcmii/AppVciItem"), NULL);
    for (int i = 0; i < n; i++) {
        jobject item = new_object(env, PKG "VcmiiAppVciItem");
        store_path(env, "apps", names[i], path, sizeof path);
        (*env)->CallVoidMethod(env, item, setData, (jlong) (i + 1), (*env)->NewStringUTF(env, names[i]),
                app_version(path), (jlong) 0, (jlong) 0, (*env)->NewStringUTF(env, ""), (jlong) 0, (jlong) 0, (jint) 0);
        (*env)->SetObjectArrayElement(env, items, i, item);
    }
    set_status(env, cs, ERR_NONE);
    return items;
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetAppsVci2(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong serialNumber, jlong modifier, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxInstallVciApp(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring name, jobject status, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle;
    const char *app = (*env)->GetStringUTFChars(env, name, NULL);
    char from[4096], to[4096];
    store_path(env, "pc-apps", app, from, sizeof from);
    store_path(env, "apps", app, to, sizeof to);
    int copied = copy_file(from, to);
    (*env)->ReleaseStringUTFChars(env, name, app);
    set_app_status(env, status, 1, name);
    set_status(env, cs, copied ? ERR_NONE : ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxInstallVciApp2(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong appHandle, jobject status, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxUninstallVciApp(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring name, jobject status, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle;
    const char *app = (*env)->GetStringUTFChars(env, name, NULL);
    char path[4096];
    store_path(env, "apps", app, path, sizeof path);
    int removed = remove(path) == 0;
    (*env)->ReleaseStringUTFChars(env, name, app);
    set_app_status(env, status, 1, name);
    set_status(env, cs, removed ? ERR_NONE : ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxInstallGetStatus(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong installHandle, jobject status, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle;
    /* Installs finish within their call. */
    set_app_status(env, status, installHandle, NULL);
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxControlApp(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong app, jlong appControl, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle; (void) appControl;
    char names[MAX_FILES][256];
    set_status(env, cs, installed_app(env, app, names) != NULL ? ERR_NONE : ERR_INVALID_HANDLE);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxSetConfigApp(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong app, jlong appCfg, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle; (void) appCfg;
    char names[MAX_FILES][256];
    set_status(env, cs, installed_app(env, app, names) != NULL ? ERR_NONE : ERR_INVALID_HANDLE);
}

JNIEXPORT jlong JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetConfigApp(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong app, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return 0;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxPendantSetLeds(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlongArray valid, jlongArray ctrl, jlongArray blinkFreq, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxPendantGetLeds(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlongArray valid, jlongArray ctrl, jlongArray blinkFreq, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxPendantSetSegDisp(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlongArray settings, jlong blinkControl, jlong blinkFreq, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxPendantGetSegDisp(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jobject disp, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxPendantSetAudio(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong speakerCtrl, jlong frequency, jlong oneShotDuration, jlong repeatFrequency, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxUpdateSystemFirmware(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jobject status, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT jlong JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetConStatus(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jobject cs) {
    (void) self; (void) runtime;
    /* A handle that is not the open one is invalid, as after a disconnect. */
    if (!connected || deviceHandle != DEVICE_HANDLE) {
        set_status(env, cs, ERR_INVALID_HANDLE);
        return 0;
    }
    set_status(env, cs, ERR_NONE);
    return CON_LINKED | CON_PENDANT;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetAccessPointState(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong serialNumber, jobject state, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle;
    if (serialNumber != SERIAL) {
        set_status(env, cs, ERR_SERIAL_NOT_FOUND);
        return;
    }
    jclass c = (*env)->GetObjectClass(env, state);
    (*env)->CallVoidMethod(env, state, (*env)->GetMethodID(env, c, "setData", "(JJJJJII)V"),
            (jlong) 0, (jlong) 0, (jlong) 0, (jlong) 0, (jlong) 0, (jint) 0, (jint) 0);
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetAvailableClientSpace(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jobject space, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxEnableManualScan(JNIEnv *env, jobject self, jlong runtime, jboolean enable, jobject cs) {
    (void) self; (void) runtime; (void) enable;
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxEnableAutoWifi(JNIEnv *env, jobject self, jlong runtime, jboolean enable, jobject cs) {
    (void) self; (void) runtime; (void) enable;
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT jobject JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetAutoWifiInfo(JNIEnv *env, jobject self, jlong runtime, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxRunSelfTest(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetConfigItems(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxConfigureWifiInterface(JNIEnv *env, jobject self, jlong runtime, jobject cs) {
    (void) self; (void) runtime;
    set_status(env, cs, ERR_NONE);
}

JNIEXPORT jobject JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxPendantGetAudio(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetClientInfoList(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle;
    char names[MAX_FILES][256], path[4096];
    struct stat st;
    int n = list_files(env, "", names, MAX_FILES);
    jclass c = (*env)->FindClass(env, PKG "VcmiiClientInfoItem");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(JLjava/lang/String;J)V");
    jobjectArray items = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "com/melbevan/fdt/services/vcmii/ClientInfoItem"), NULL);
    for (int i = 0; i < n; i++) {
        store_path(env, "", names[i], path, sizeof path);
        stat(path, &st);
        (*env)->SetObjectArrayElement(env, items, i,
                (*env)->NewObject(env, c, init, NON_VOLATILE, (*env)->NewStringUTF(env, names[i]), (jlong) st.st_size));
    }
    set_status(env, cs, ERR_NONE);
    return items;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetClientInfo(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring name, jlong location, jlong size, jobject item, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle; (void) location; (void) size;
    const char *id = (*env)->GetStringUTFChars(env, name, NULL);
    char path[4096];
    struct stat st;
    store_path(env, "", id, path, sizeof path);
    int found = strlen(id) < sizeof requested && stat(path, &st) == 0;
    if (found) {
        strcpy(requested, id);
    }
    (*env)->ReleaseStringUTFChars(env, name, id);
    set_access(env, item, found ? ++transfers : 0, found ? ACCESS_DONE : 0, 1);
    set_status(env, cs, found ? ERR_NONE : ERR_GENERAL);
}

JNIEXPORT jbyteArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetClientInfoResult(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong ulClientInfo, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle;
    char path[4096];
    store_path(env, "", requested, path, sizeof path);
    FILE *f = (ulClientInfo == transfers && *requested) ? fopen(path, "rb") : NULL;
    if (f == NULL) {
        set_status(env, cs, ERR_INVALID_HANDLE);
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    rewind(f);
    char *data = malloc(size > 0 ? size : 1);
    size_t read = fread(data, 1, size, f);
    fclose(f);
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) read);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) read, (const jbyte *) data);
    free(data);
    set_status(env, cs, ERR_NONE);
    return bytes;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetClientInfoFile(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring name, jlong location, jstring srcDir, jobject item, jobject cs) {
    (void) self; (void) runtime; (void) deviceHandle; (void) location;
    const char *id = (*env)->GetStringUTFChars(env, name, NULL);
    const char *dir = (*env)->GetStringUTFChars(env, srcDir, NULL);
    char from[4096], to[4096];
    store_path(env, "", id, from, sizeof from);
    snprintf(to, sizeof to, "%s/%s", dir, id);
    int copied = copy_file(from, to);
    (*env)->ReleaseStringUTFChars(env, srcDir, dir);
    (*env)->ReleaseStringUTFChars(env, name, id);
    set_access(env, item, ++transfers, ACCESS_DONE, 1);
    set_status(env, cs, copied ? ERR_NONE : ERR_GENERAL);
}
