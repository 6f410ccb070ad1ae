/*
 * STAND-IN for the native VcmiiApi4J library (the VCM II runtime). No VCM II and no runtime can be
 * had on this machine, so this plain JNI library presents one simulated VCM II, connected by USB:
 * it lists the device, reports its info, versions and connection state, connects and disconnects
 * it, and queues a System event for each connect and disconnect. Calls it does not simulate
 * report the runtime's "Generic error" status.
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

#define ERR_NONE 0x00000000L
#define ERR_GENERAL 0x50000005L
#define ERR_SERIAL_NOT_FOUND 0x50002003L
#define PKG "com/melbevan/fdt/vcmii/api/jni/"

/* The simulated VCM II. */
static const jlong SERIAL = 123456;
static const jlong MODULE_STATE_OK = 1;
static const jlong IFACE_USB = 0x0002;
static const jlong MODULE_TYPE_VCM_II = 1;
static const jlong DEVICE_HANDLE = 1;
static const jlong EVENT_SYSTEM = 1;
static const jlong EVENT_CONNECTED = 1;
static const jlong EVENT_DISCONNECTED = 2;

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
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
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
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxDeleteClientInfo(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring id, jlong location, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetClientAccessStatus(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong clientInfo, jobject item, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetAppsVci(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong serialNumber, jlong modifier, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetAppsVci2(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong serialNumber, jlong modifier, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxInstallVciApp(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring name, jobject status, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxInstallVciApp2(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong appHandle, jobject status, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxUninstallVciApp(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring name, jobject status, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxInstallGetStatus(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong installHandle, jobject status, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxControlApp(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong app, jlong appControl, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxSetConfigApp(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong app, jlong appCfg, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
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
    (void) self; (void) runtime; (void) deviceHandle;
    set_status(env, cs, ERR_NONE);
    return connected ? 1 : 0;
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
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetClientInfo(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring name, jlong location, jlong size, jobject item, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}

JNIEXPORT jbyteArray JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetClientInfoResult(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jlong ulClientInfo, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_melbevan_fdt_vcmii_api_jni_VcmiiApiManager_vtxGetClientInfoFile(JNIEnv *env, jobject self, jlong runtime, jlong deviceHandle, jstring name, jlong location, jstring srcDir, jobject item, jobject cs) {
    (void) self;
    set_status(env, cs, ERR_GENERAL);
}
