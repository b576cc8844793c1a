/*
 * Stand-in for the OCR engine's native library (libMobileOcrEngine.so, loaded by
 * com.mitavik.mobile.ocr4.Engine.loadNativeLibrary). It does only what the Java side reaches up
 * to the licence check: it copies data files into native memory (DataArray), makes and frees a
 * recognition context, and answers the licence check, always with a refusal. No recognition.
 *
 * Build: gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *            MobileOcrEngine.c -o libMobileOcrEngine.so
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* A native data array: the bytes pushed so far, then the data. */
struct data_array {
    jint size;
    jint filled;
    jbyte data[];
};

static jfieldID field(JNIEnv *env, jobject self, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, self);
    return (*env)->GetFieldID(env, cls, name, "J");
}

JNIEXPORT jboolean JNICALL
Java_com_mitavik_mobile_ocr4_DataArray_create(JNIEnv *env, jobject self, jint size) {
    struct data_array *array = malloc(sizeof(struct data_array) + (size > 0 ? size : 0));
    if (array == NULL) {
        return JNI_FALSE;
    }
    array->size = size;
    array->filled = 0;
    (*env)->SetLongField(env, self, field(env, self, "pointerToNativeArray"), (jlong) (intptr_t) array);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_mitavik_mobile_ocr4_DataArray_pushChunk(JNIEnv *env, jobject self, jbyteArray chunk, jint size) {
    struct data_array *array = (struct data_array *) (intptr_t)
            (*env)->GetLongField(env, self, field(env, self, "pointerToNativeArray"));
    if (array == NULL || size <= 0 || array->filled + size > array->size) {
        return;
    }
    (*env)->GetByteArrayRegion(env, chunk, 0, size, array->data + array->filled);
    array->filled += size;
}

JNIEXPORT void JNICALL
Java_com_mitavik_mobile_ocr4_DataArray_free(JNIEnv *env, jobject self) {
    jfieldID pointer = field(env, self, "pointerToNativeArray");
    free((void *) (intptr_t) (*env)->GetLongField(env, self, pointer));
    (*env)->SetLongField(env, self, pointer, 0);
}

/* A recognition context holds nothing but its place until recognition is licensed. */
JNIEXPORT jboolean JNICALL
Java_com_mitavik_mobile_ocr4_RecognitionContext_tryToInstantiateNativeContext(JNIEnv *env, jobject self) {
    void *context = calloc(1, 1);
    if (context == NULL) {
        return JNI_FALSE;
    }
    (*env)->SetLongField(env, self, field(env, self, "pointerToNativeContext"), (jlong) (intptr_t) context);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_mitavik_mobile_ocr4_RecognitionContext_destroyNativeContextInstance(JNIEnv *env, jobject self) {
    jfieldID pointer = field(env, self, "pointerToNativeContext");
    free((void *) (intptr_t) (*env)->GetLongField(env, self, pointer));
    (*env)->SetLongField(env, self, pointer, 0);
}

/* The licence check: no licence is accepted. */
JNIEXPORT jboolean JNICALL
Java_com_mitavik_mobile_ocr4_License_nativeSetLicenseData(JNIEnv *env, jclass cls, jobject context,
        jlong licenseData, jstring applicationId) {
    return JNI_FALSE;
}
