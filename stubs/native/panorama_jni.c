/*
 * Stand-in for the phone's panorama library (libpanorama_jni.so, loaded by
 * com.motorola.android.camera.Panorama), with its frame hook stubs/com/motorola/android/camera/
 * PanoramaFrames.java. It implements the native members Panorama declares and answers through
 * Panorama.postEventFromNative. While a capture runs it watches the camera's preview frames (NV21):
 * the first frame is the first shot; each later frame is matched against the last shot (the shift
 * along one axis with the least mean luma difference) and reported as overlap, direction and match;
 * a frame whose overlap with the last shot is down to half is the next shot, and the second shot
 * fixes the direction (parameter panorama-mode). Each shot goes back as shutter and postview (the
 * frame as a JPEG). After shot-number shots, or on stopCapture, the shots are laid at their offsets
 * on one canvas, which goes back as the picture (a JPEG). The JPEGs are baseline, three components
 * at full resolution, one flat quantization table and fixed-length Huffman codes.
 *
 * Build: gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *            panorama_jni.c -lm -o libpanorama_jni.so
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Panorama's event codes and error codes */
enum { POSTVIEW = 0, SHUTTER = 1, PICTURE = 2, VF_INFO = 3, CAMDIR_INFO = 4, ERROR = 5 };
enum { ERROR_OUT_OF_MEMORY = 2 };

#define MAX_ENGINES 8
#define MAX_SHOTS 6
#define MATCH_OVERLAP 50 /* percent of a frame still over the last shot when it is the next shot */
#define MAX_DIFF 24      /* mean luma difference above which a shift is no match */
#define QUANT 4

/* the directions, in the order of their codes */
static const char *MODES[] = { "left-right", "right-left", "up-down", "down-up" };

struct engine {
    jobject pan_ref;   /* the WeakReference to the Panorama */
    jclass pan_class;
    jobject camera;
    jobject frames;    /* the PanoramaFrames on the camera while a capture runs */
    char params[1024];
    int pause_preview, paused;
    int width, height;
    int shots, direction; /* direction: -1 until fixed, else its code */
    unsigned char *shot[MAX_SHOTS];
    int offset[MAX_SHOTS]; /* along the direction's axis, in pixels */
};

static struct engine *engines[MAX_ENGINES];

/* ---- parameters: "key=value;key=value" ---- */

static void param_get(const char *params, const char *key, char *out, size_t size) {
    size_t n = strlen(key);
    out[0] = 0;
    for (const char *p = params; p != NULL && *p; p = strchr(p, ';') ? strchr(p, ';') + 1 : NULL) {
        if (strncmp(p, key, n) == 0 && p[n] == '=') {
            size_t len = strcspn(p + n + 1, ";");
            if (len >= size) {
                len = size - 1;
            }
            memcpy(out, p + n + 1, len);
            out[len] = 0;
            return;
        }
    }
}

static void param_set(struct engine *e, const char *key, const char *value) {
    char kept[sizeof e->params] = "";
    size_t n = strlen(key);
    for (const char *p = e->params; *p; p += strcspn(p, ";") + (p[strcspn(p, ";")] ? 1 : 0)) {
        if (!(strncmp(p, key, n) == 0 && p[n] == '=')) {
            strncat(kept, p, strcspn(p, ";"));
            strcat(kept, ";");
        }
    }
    snprintf(e->params, sizeof e->params, "%s%s=%s", kept, key, value);
}

/* ---- JPEG ---- */

struct bits {
    unsigned char *data;
    size_t size, cap;
    unsigned int acc;
    int n, failed;
};

static void put_byte(struct bits *b, int v) {
    if (b->size == b->cap) {
        unsigned char *data = realloc(b->data, b->cap ? b->cap * 2 : 65536);
        if (data == NULL) {
            b->failed = 1;
            return;
        }
        b->data = data;
        b->cap = b->cap ? b->cap * 2 : 65536;
    }
    b->data[b->size++] = (unsigned char) v;
}

static void put_word(struct bits *b, int v) {
    put_byte(b, v >> 8);
    put_byte(b, v & 0xFF);
}

/* entropy-coded bits, a 0xFF byte followed by a stuffed 0 */
static void put_bits(struct bits *b, unsigned int code, int len) {
    b->acc = (b->acc << len) | (code & ((1u << len) - 1));
    b->n += len;
    while (b->n >= 8) {
        int v = (b->acc >> (b->n - 8)) & 0xFF;
        put_byte(b, v);
        if (v == 0xFF) {
            put_byte(b, 0);
        }
        b->n -= 8;
    }
}

/* The AC symbols in code order: end of block, sixteen zeros, then (run, size) for size 1-10. */
static int ac_symbol(int k) {
    return k == 0 ? 0x00 : k == 1 ? 0xF0 : (((k - 2) / 10) << 4) | ((k - 2) % 10 + 1);
}

static int ac_code(int symbol) {
    return symbol == 0x00 ? 0 : symbol == 0xF0 ? 1 : 2 + (symbol >> 4) * 10 + (symbol & 15) - 1;
}

static int category(int v) {
    int n = 0;
    for (v = abs(v); v; v >>= 1) {
        n++;
    }
    return n;
}

static void put_value(struct bits *b, int v, int size) {
    if (size) {
        put_bits(b, v < 0 ? v + (1 << size) - 1 : v, size);
    }
}

static void encode_block(struct bits *b, const float block[64], int *dc) {
    static float c[8][8];
    static int zigzag[64];
    float rows[64];
    int coef[64];
    if (c[0][0] == 0) {
        for (int x = 0; x < 8; x++) {
            for (int u = 0; u < 8; u++) {
                c[x][u] = cosf((2 * x + 1) * u * (float) M_PI / 16) * (u ? 1 : (float) M_SQRT1_2) / 2;
            }
        }
        for (int s = 0, k = 0; s < 15; s++) {
            for (int i = 0; i < 8; i++) {
                int row = s % 2 ? i : 7 - i;
                if (s - row >= 0 && s - row < 8) {
                    zigzag[k++] = row * 8 + s - row;
                }
            }
        }
    }
    for (int y = 0; y < 8; y++) {
        for (int u = 0; u < 8; u++) {
            float sum = 0;
            for (int x = 0; x < 8; x++) {
                sum += block[y * 8 + x] * c[x][u];
            }
            rows[y * 8 + u] = sum;
        }
    }
    for (int v = 0; v < 8; v++) {
        for (int u = 0; u < 8; u++) {
            float sum = 0;
            for (int y = 0; y < 8; y++) {
                sum += rows[y * 8 + u] * c[y][v];
            }
            coef[v * 8 + u] = (int) lroundf(sum / QUANT);
        }
    }
    int diff = coef[0] - *dc;
    *dc = coef[0];
    put_bits(b, category(diff), 4);
    put_value(b, diff, category(diff));
    int run = 0;
    for (int k = 1; k < 64; k++) {
        int v = coef[zigzag[k]];
        if (v == 0) {
            run++;
            continue;
        }
        for (; run > 15; run -= 16) {
            put_bits(b, ac_code(0xF0), 8);
        }
        put_bits(b, ac_code((run << 4) | category(v)), 8);
        put_value(b, v, category(v));
        run = 0;
    }
    if (run) {
        put_bits(b, ac_code(0x00), 8);
    }
}

static jbyteArray encode(JNIEnv *env, const unsigned char *nv21, int w, int h) {
    static const unsigned char jfif[] = { 0xFF, 0xD8, 0xFF, 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0 };
    struct bits b = { 0 };
    for (size_t i = 0; i < sizeof jfif; i++) {
        put_byte(&b, jfif[i]);
    }
    put_word(&b, 0xFFDB); /* one flat quantization table */
    put_word(&b, 67);
    put_byte(&b, 0);
    for (int i = 0; i < 64; i++) {
        put_byte(&b, QUANT);
    }
    put_word(&b, 0xFFC0); /* 8-bit samples; Y, Cb, Cr at full resolution on table 0 */
    put_word(&b, 17);
    put_byte(&b, 8);
    put_word(&b, h);
    put_word(&b, w);
    put_byte(&b, 3);
    for (int i = 1; i <= 3; i++) {
        put_byte(&b, i);
        put_byte(&b, 0x11);
        put_byte(&b, 0);
    }
    put_word(&b, 0xFFC4); /* DC sizes 0-11 in 4-bit codes, the 162 AC symbols in 8-bit codes */
    put_word(&b, 2 + 17 + 12 + 17 + 162);
    put_byte(&b, 0x00);
    for (int len = 1; len <= 16; len++) {
        put_byte(&b, len == 4 ? 12 : 0);
    }
    for (int i = 0; i < 12; i++) {
        put_byte(&b, i);
    }
    put_byte(&b, 0x10);
    for (int len = 1; len <= 16; len++) {
        put_byte(&b, len == 8 ? 162 : 0);
    }
    for (int k = 0; k < 162; k++) {
        put_byte(&b, ac_symbol(k));
    }
    put_word(&b, 0xFFDA); /* the scan: all three components, tables 0 */
    put_word(&b, 12);
    put_byte(&b, 3);
    for (int i = 1; i <= 3; i++) {
        put_byte(&b, i);
        put_byte(&b, 0x00);
    }
    put_byte(&b, 0);
    put_byte(&b, 63);
    put_byte(&b, 0);

    int dc[3] = { 0, 0, 0 };
    float block[64];
    for (int by = 0; by < h; by += 8) {
        for (int bx = 0; bx < w; bx += 8) {
            for (int comp = 0; comp < 3; comp++) {
                for (int y = 0; y < 8; y++) {
                    for (int x = 0; x < 8; x++) {
                        int px = bx + x < w ? bx + x : w - 1, py = by + y < h ? by + y : h - 1;
                        /* NV21: the Y plane, then V and U interleaved at half resolution */
                        int v = comp == 0 ? nv21[py * w + px]
                                : nv21[w * h + (py / 2) * w + (px & ~1) + (comp == 1 ? 1 : 0)];
                        block[y * 8 + x] = v - 128;
                    }
                }
                encode_block(&b, block, &dc[comp]);
            }
        }
    }
    if (b.n) {
        put_bits(&b, (1u << (8 - b.n)) - 1, 8 - b.n);
    }
    put_word(&b, 0xFFD9);
    jbyteArray out = b.failed ? NULL : (*env)->NewByteArray(env, b.size);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, b.size, (const jbyte *) b.data);
    }
    free(b.data);
    return out;
}

/* ---- the engine ---- */

static struct engine *engine_at(int handle) {
    return handle >= 1 && handle <= MAX_ENGINES ? engines[handle - 1] : NULL;
}

static jfieldID context_field(JNIEnv *env, jobject pan) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, pan), "mNativeContext", "I");
}

static struct engine *engine_of(JNIEnv *env, jobject pan) {
    return engine_at((*env)->GetIntField(env, pan, context_field(env, pan)));
}

static void post(JNIEnv *env, struct engine *e, int what, int arg1, int arg2, jobject obj) {
    jmethodID m = (*env)->GetStaticMethodID(env, e->pan_class, "postEventFromNative",
            "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, e->pan_class, m, e->pan_ref, what, arg1, arg2, obj);
    if (obj != NULL) {
        (*env)->DeleteLocalRef(env, obj);
    }
}

static void call_camera(JNIEnv *env, struct engine *e, const char *name, const char *sig, jobject arg) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, e->camera), name, sig);
    (*env)->CallVoidMethod(env, e->camera, m, arg);
}

static void stop_frames(JNIEnv *env, struct engine *e) {
    if (e->frames != NULL) {
        call_camera(env, e, "setPreviewCallback", "(Landroid/hardware/Camera$PreviewCallback;)V", NULL);
        (*env)->DeleteGlobalRef(env, e->frames);
        e->frames = NULL;
    }
}

static void drop_shots(struct engine *e) {
    for (int i = 0; i < e->shots; i++) {
        free(e->shot[i]);
    }
    e->shots = 0;
}

static int shot_number(struct engine *e) {
    char value[16];
    param_get(e->params, "shot-number", value, sizeof value);
    int n = atoi(value);
    return n >= 1 && n <= MAX_SHOTS ? n : MAX_SHOTS;
}

/* The shots on one canvas, each at its offset along the direction's axis, as a JPEG. */
static jbyteArray stitch(JNIEnv *env, struct engine *e) {
    int w = e->width, h = e->height, lo = 0, hi = 0, across = e->direction < 2;
    for (int i = 0; i < e->shots; i++) {
        lo = e->offset[i] < lo ? e->offset[i] : lo;
        hi = e->offset[i] > hi ? e->offset[i] : hi;
    }
    int cw = across ? w + hi - lo : w, ch = across ? h : h + hi - lo;
    unsigned char *canvas = malloc((size_t) cw * ch * 3 / 2);
    if (canvas == NULL) {
        return NULL;
    }
    for (int i = 0; i < e->shots; i++) {
        int at = e->offset[i] - lo;
        for (int y = 0; y < h; y++) {
            memcpy(canvas + (across ? y * cw + at : (y + at) * cw), e->shot[i] + y * w, w);
        }
        for (int y = 0; y < h / 2; y++) {
            memcpy(canvas + cw * ch + (across ? y * cw + at : (y + at / 2) * cw), e->shot[i] + w * h + y * w, w);
        }
    }
    jbyteArray jpeg = encode(env, canvas, cw, ch);
    free(canvas);
    return jpeg;
}

/* Ends the capture: the picture of the shots so far (none without shots). */
static void finish(JNIEnv *env, struct engine *e) {
    stop_frames(env, e);
    jbyteArray picture = e->shots ? stitch(env, e) : NULL;
    if (e->shots && picture == NULL) {
        post(env, e, ERROR, ERROR_OUT_OF_MEMORY, 0, NULL);
    } else {
        post(env, e, PICTURE, 0, 0, picture);
    }
    drop_shots(e);
}

static void take_shot(JNIEnv *env, struct engine *e, const jbyte *frame, int offset) {
    size_t size = (size_t) e->width * e->height * 3 / 2;
    unsigned char *copy = malloc(size);
    if (copy == NULL) {
        stop_frames(env, e);
        drop_shots(e);
        post(env, e, ERROR, ERROR_OUT_OF_MEMORY, 0, NULL);
        return;
    }
    memcpy(copy, frame, size);
    e->shot[e->shots] = copy;
    e->offset[e->shots++] = offset;
    post(env, e, SHUTTER, 0, 0, NULL);
    post(env, e, POSTVIEW, e->width, e->height, encode(env, copy, e->width, e->height));
    if (e->shots == shot_number(e)) {
        finish(env, e);
    } else if (e->pause_preview) {
        e->paused = 1;
        call_camera(env, e, "stopPreview", "()V", NULL);
    }
}

/* Mean luma difference (x16) of frame b against frame a moved by (dx, dy), over their overlap. */
static int difference(const unsigned char *a, const unsigned char *b, int w, int h, int dx, int dy, int step) {
    long sum = 0, count = 0;
    for (int y = 0; y < h; y += step) {
        for (int x = 0; x < w; x += step) {
            if (y + dy >= 0 && y + dy < h && x + dx >= 0 && x + dx < w) {
                sum += abs(a[(y + dy) * w + x + dx] - b[y * w + x]);
                count++;
            }
        }
    }
    return count ? (int) (sum * 16 / count) : MAX_DIFF * 16 + 1;
}

/* The direction the view moved from the last shot (-1: no match), and by how many pixels. */
static int match(struct engine *e, const unsigned char *frame, int *shift) {
    int w = e->width, h = e->height, step = (w / 80) & ~1, best = MAX_DIFF * 16 + 1, moved = -1;
    const unsigned char *last = e->shot[e->shots - 1];
    step = step < 2 ? 2 : step;
    *shift = 0;
    for (int d = 0; d < 4; d++) {
        int extent = d < 2 ? w : h, sign = d % 2 ? -1 : 1;
        for (int s = 0; (e->direction < 0 || d == e->direction) && s <= extent * 9 / 10; s += step) {
            int diff = difference(last, frame, w, h, d < 2 ? sign * s : 0, d < 2 ? 0 : sign * s, step);
            if (diff < best) {
                best = diff;
                moved = d;
                *shift = s;
            }
        }
    }
    return moved;
}

JNIEXPORT void JNICALL
Java_com_motorola_android_camera_PanoramaFrames_onPreviewFrame(JNIEnv *env, jobject self, jbyteArray data, jobject camera) {
    jfieldID handle = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mEngine", "I");
    struct engine *e = engine_at((*env)->GetIntField(env, self, handle));
    if (e == NULL || e->frames == NULL || e->paused || data == NULL) {
        return;
    }
    if (e->shots == 0) {
        jobject params = (*env)->CallObjectMethod(env, camera, (*env)->GetMethodID(env,
                (*env)->GetObjectClass(env, camera), "getParameters", "()Landroid/hardware/Camera$Parameters;"));
        jobject size = (*env)->CallObjectMethod(env, params, (*env)->GetMethodID(env,
                (*env)->GetObjectClass(env, params), "getPreviewSize", "()Landroid/hardware/Camera$Size;"));
        jclass size_class = (*env)->GetObjectClass(env, size);
        e->width = (*env)->GetIntField(env, size, (*env)->GetFieldID(env, size_class, "width", "I"));
        e->height = (*env)->GetIntField(env, size, (*env)->GetFieldID(env, size_class, "height", "I"));
    }
    if ((*env)->GetArrayLength(env, data) < e->width * e->height * 3 / 2) {
        return;
    }
    jbyte *frame = (*env)->GetByteArrayElements(env, data, NULL);
    if (e->shots == 0) {
        /* the capture starts at the first frame */
        post(env, e, VF_INFO, 0, 0, (*env)->NewStringUTF(env, "-1"));
        take_shot(env, e, frame, 0);
    } else {
        int shift, moved = match(e, (const unsigned char *) frame, &shift);
        int overlap = moved < 0 ? 0 : 100 - shift * 100 / (moved < 2 ? e->width : e->height);
        int matched = shift > 0 && overlap <= MATCH_OVERLAP;
        char dir[4];
        snprintf(dir, sizeof dir, "%d", shift > 0 ? moved : -1);
        if (shift > 0) {
            post(env, e, CAMDIR_INFO, moved, 0, NULL);
        }
        post(env, e, VF_INFO, overlap, matched, (*env)->NewStringUTF(env, dir));
        if (matched) {
            if (e->direction < 0) {
                e->direction = moved;
                param_set(e, "panorama-mode", MODES[moved]);
            }
            take_shot(env, e, frame, e->offset[e->shots - 1] + (moved % 2 ? -shift : shift));
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, frame, JNI_ABORT);
}

/* ---- Panorama's native members ---- */

JNIEXPORT void JNICALL
Java_com_motorola_android_camera_Panorama_native_1setup(JNIEnv *env, jobject pan, jobject pan_ref) {
    int slot = 0;
    while (slot < MAX_ENGINES && engines[slot] != NULL) {
        slot++;
    }
    struct engine *e = slot < MAX_ENGINES ? calloc(1, sizeof *e) : NULL;
    if (e == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), "no panorama engine");
        return;
    }
    e->pan_ref = (*env)->NewGlobalRef(env, pan_ref);
    e->pan_class = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, pan));
    snprintf(e->params, sizeof e->params, "supported-max-shot-number=%d;shot-number=%d;panorama-mode=auto-detection",
            MAX_SHOTS, MAX_SHOTS);
    engines[slot] = e;
    (*env)->SetIntField(env, pan, context_field(env, pan), slot + 1);
}

JNIEXPORT void JNICALL
Java_com_motorola_android_camera_Panorama_native_1setCamera(JNIEnv *env, jobject pan, jobject camera) {
    struct engine *e = engine_of(env, pan);
    if (e != NULL) {
        if (e->camera != NULL) {
            (*env)->DeleteGlobalRef(env, e->camera);
        }
        e->camera = camera != NULL ? (*env)->NewGlobalRef(env, camera) : NULL;
    }
}

JNIEXPORT jstring JNICALL
Java_com_motorola_android_camera_Panorama_native_1getParameters(JNIEnv *env, jobject pan) {
    struct engine *e = engine_of(env, pan);
    return (*env)->NewStringUTF(env, e != NULL ? e->params : "");
}

JNIEXPORT void JNICALL
Java_com_motorola_android_camera_Panorama_native_1setParameters(JNIEnv *env, jobject pan, jstring params) {
    struct engine *e = engine_of(env, pan);
    if (e != NULL && params != NULL) {
        const char *text = (*env)->GetStringUTFChars(env, params, NULL);
        snprintf(e->params, sizeof e->params, "%s", text);
        (*env)->ReleaseStringUTFChars(env, params, text);
    }
}

JNIEXPORT void JNICALL
Java_com_motorola_android_camera_Panorama_native_1enablePausePreview(JNIEnv *env, jobject pan, jint enable) {
    struct engine *e = engine_of(env, pan);
    if (e != NULL) {
        e->pause_preview = enable;
    }
}

JNIEXPORT void JNICALL
Java_com_motorola_android_camera_Panorama_native_1takePicture(JNIEnv *env, jobject pan) {
    struct engine *e = engine_of(env, pan);
    if (e == NULL || e->camera == NULL || e->frames != NULL) {
        return;
    }
    char mode[32];
    param_get(e->params, "panorama-mode", mode, sizeof mode);
    e->direction = -1;
    for (int d = 0; d < 4; d++) {
        if (strcmp(mode, MODES[d]) == 0) {
            e->direction = d;
        }
    }
    e->paused = 0;
    jclass frames_class = (*env)->FindClass(env, "com/motorola/android/camera/PanoramaFrames");
    jobject frames = (*env)->NewObject(env, frames_class, (*env)->GetMethodID(env, frames_class, "<init>", "(I)V"),
            (*env)->GetIntField(env, pan, context_field(env, pan)));
    e->frames = (*env)->NewGlobalRef(env, frames);
    call_camera(env, e, "setPreviewCallback", "(Landroid/hardware/Camera$PreviewCallback;)V", frames);
}

JNIEXPORT void JNICALL
Java_com_motorola_android_camera_Panorama_native_1resumePreview(JNIEnv *env, jobject pan) {
    struct engine *e = engine_of(env, pan);
    if (e != NULL && e->paused) {
        e->paused = 0;
        call_camera(env, e, "startPreview", "()V", NULL);
    }
}

JNIEXPORT void JNICALL
Java_com_motorola_android_camera_Panorama_native_1stopCapture(JNIEnv *env, jobject pan) {
    struct engine *e = engine_of(env, pan);
    if (e != NULL && e->frames != NULL) {
        finish(env, e);
    }
}

JNIEXPORT void JNICALL
Java_com_motorola_android_camera_Panorama_native_1cancelCapture(JNIEnv *env, jobject pan) {
    struct engine *e = engine_of(env, pan);
    if (e != NULL) {
        stop_frames(env, e);
        drop_shots(e);
    }
}

JNIEXPORT void JNICALL
Java_com_motorola_android_camera_Panorama_native_1release(JNIEnv *env, jobject pan) {
    int handle = (*env)->GetIntField(env, pan, context_field(env, pan));
    struct engine *e = engine_at(handle);
    if (e == NULL) {
        return;
    }
    if (e->camera != NULL) {
        stop_frames(env, e);
        (*env)->DeleteGlobalRef(env, e->camera);
    }
    drop_shots(e);
    (*env)->DeleteGlobalRef(env, e->pan_ref);
    (*env)->DeleteGlobalRef(env, e->pan_class);
    free(e);
    engines[handle - 1] = NULL;
    (*env)->SetIntField(env, pan, context_field(env, pan), 0);
}
