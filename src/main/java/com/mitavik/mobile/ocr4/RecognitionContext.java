/*
 * Wraps one native recognition context and runs recognition requests through it. Most public entry
 * points follow the same steps: mark the context BUSY, copy the configuration into native setters,
 * load an image, have the shared RecognitionData load patterns or dictionaries into this context,
 * then call one native recognizer. A String result becomes RecognitionFailedException; any other
 * result is cast to the expected type. While a request runs, native code calls back into the @Keep
 * methods for progress, rotation, prebuilt words and timers. A finally block then returns the
 * state to READY and drops the per-request listeners.
 */
package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.mitavik.mobile.Keep;
import com.mitavik.mobile.ocr4.License.BadLicenseException;
import com.mitavik.mobile.ocr4.RecognitionManagerImpl.TimersListener;
import com.mitavik.mobile.ocr4.layout.MocrBarcode;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrImageRegion;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Not thread-safe for overlapping requests on one instance; the READY/BUSY/DESTROYED state makes a
 * second concurrent call fail with IllegalStateException rather than wait.
 */
final class RecognitionContext {
    /**
     * Byte budget for one Bitmap chunk in loadImage(Bitmap), counted as 4 bytes per ARGB int
     * pixel.
     */
    private static final int MAX_FINE_IMAGE_CHUNK_SIZE = 1048576;
    /**
     * Guards only _contextState; the listener fields and _configuration are written outside it.
     */
    private final Object _contextStateLock = new Object();
    /**
     * Java code only ever assigns 0 to this field, and no Java method in this class reads it.
     */
    @Keep
    private final long pointerToNativeContext;
    /**
     * Set by loadConfiguration and read afterwards by the image loaders and the RecognitionData
     * loaders. resetObjectState does not clear it, so it keeps the last request's configuration.
     */
    private RecognitionConfiguration _configuration;
    private ContextState _contextState = ContextState.READY;
    private RecognitionManager.RecognitionCallback _callbackObject;
    private TimersListener _timersListener;
    /**
     * Taken from the Engine singleton, so every context uses the same RecognitionData object.
     */
    private RecognitionData _recognitionData;

    /**
     * Creates only the Java object; createInstance is the path that also creates the native
     * context and loads the license.
     */
    public RecognitionContext() {
        pointerToNativeContext = 0;
        _recognitionData = Engine.getInstance().getRecognitionData();
    }

    /**
     * Returns null when the native context cannot be created. A BadLicenseException from
     * loadLicense is rethrown to the caller unchanged.
     */
    public static RecognitionContext createInstance() throws BadLicenseException {
        RecognitionContext context = new RecognitionContext();
        if (context.tryToInstantiateNativeContext()) {
            try {
                Engine.getInstance().getLicense().loadLicense(context);
            } catch (BadLicenseException e) {
                throw e;
            }
            return context;
        } else {
            context = null;
        }

        return context;
    }

    /**
     * Setting DESTROYED first means the native instance is freed only from READY. A BUSY context
     * or one already destroyed throws here before destroyNativeContextInstance runs, so it is
     * never freed twice or mid-request.
     */
    private void destroy() throws IllegalStateException {
        trySetContextState(ContextState.DESTROYED);
        destroyNativeContextInstance();
    }

    public static void destroyInstance(RecognitionContext instance) throws IllegalStateException {
        if (instance != null) {
            instance.destroy();
        }
    }

    private native void destroyNativeContextInstance();

    /**
     * Built-in language ids fill the array first and user ids follow. For example, 2 built-in
     * languages and 1 user language give length 3, with the user id at index 2.
     */
    private static int[] getRecognitionLanguagesIds(Set<RecognitionLanguage> languages, UserRecognitionLangaugesSet userRecognitionLangauges) {
        int[] ids = new int[languages.size() + userRecognitionLangauges.size()];
        int position = 0;
        for (RecognitionLanguage language : languages) {
            ids[position++] = language.getLanguageId();
        }
        Iterator<Integer> userLanguages = userRecognitionLangauges.iterator();
        while (userLanguages.hasNext()) {
            ids[position++] = userLanguages.next();
        }
        return ids;
    }

    /**
     * True only between prepareRecognitionData and the finally block of a request that passed a
     * listener.
     */
    @Keep
    private boolean hasTimersListener() {
        return _timersListener != null;
    }

    private native boolean initFineImage(int width, int height, int resolution);

    /**
     * Enum options go to native code as ordinals, so reordering those enum constants changes what
     * the native side receives. The custom search region is flattened to left, top, right, bottom
     * per Rect. A null region, or one with no Rects, passes null instead of an empty array.
     */
    private void loadConfiguration(RecognitionConfiguration configuration) {
        _configuration = configuration;

        nativeSetImageProcessingOptions(_configuration.getImageProcessingOptionsInternal());
        nativeSetRecognitionMode(_configuration.getRecognitionMode().ordinal());
        nativeSetBarcodeTypes(_configuration.getBarcodeTypes(), _configuration.getDetectBarcodeOrientation());
        nativeSetDefaultCodePage(_configuration.getDefaultCodePage().getCodePage());
        nativeSetUnknownLetter(_configuration.getUnknownLetter());
        nativeSetConfidenceLevel(_configuration.getRecognitionConfidenceLevel().ordinal());
        MocrImageRegion region = _configuration.getFindTextCustomSearchRegion();
        int[] regions = null;
        if (region != null) {
            Collection<Rect> rects = region.getRects();
            if (rects.size() > 0) {
                // Four ints per Rect; two Rects give an 8-int array.
                regions = new int[rects.size() * 4];
                int index = 0;
                for (Rect rect : rects) {
                    regions[index++] = rect.left;
                    regions[index++] = rect.top;
                    regions[index++] = rect.right;
                    regions[index++] = rect.bottom;
                }
            }
        }
        nativeSetFineFindTextParams(_configuration.getFindMultipleAreasMode().ordinal(), _configuration.getProhibitVerticalText(), regions);
        // A false return from the native language setter is reported as an OutOfMemoryError, which
        // aborts the request before any image is loaded.
        if (!nativeSetLanguages(getRecognitionLanguagesIds(_configuration.getRecognitionLanguages(),
                _configuration.getUserRecognitionLanguagesInternal())))
            throw new OutOfMemoryError("Memory allocation failed in nativeSetLanguages() method.");

    }

    private native boolean loadCurrentVideoFrame(ByteBuffer buffer, int position, int width, int height, int orientation, int imageResolution);

    /**
     * Allocates the full native image first, then copies rows in chunks of at most step rows
     * through one reused int buffer. For example, width 1000 gives step = 1048576 / 4000 = 262. A
     * 600-row image is then sent as 262, 262 and 76 rows. The row count passed with each chunk
     * tells the native side how much of the buffer is filled.
     */
    private void loadImage(Bitmap image) {
        int quantity;
        int step;
        int width = image.getWidth();
        int height = image.getHeight();

        // _configuration must already be set, which is why every prepareRecognitionData loads the
        // configuration before the image.
        if (!initFineImage(width, height, _configuration.getImageResolution()))
            throw new OutOfMemoryError("Memory allocation failed in initFineImage() method.");

        step = MAX_FINE_IMAGE_CHUNK_SIZE / (width * 4);
        int[] buffer = new int[width * step];
        for (int i = 0; i < height; i += quantity) {
            quantity = Math.min(height - i, step);
            image.getPixels(buffer, 0, width, 0, i, width, quantity);
            if (!pushFineImageChunk(quantity, buffer))
                throw new IllegalArgumentException("Illegal argument was passed to pushFineImageChunk() method.");
        }
    }

    /**
     * arrayOffset() requires an array-backed ByteBuffer; a direct or read-only buffer throws
     * UnsupportedOperationException before anything reaches native code.
     */
    private void loadImage(NV21Image image) throws ImageLoadingFailedException {

        boolean res = loadVideoFrame(
                image.buffer,
                image.buffer.arrayOffset(),
                image.width,
                image.height,
                image.orientation,
                _configuration.getImageResolution());

        if (!res) {
            throw new ImageLoadingFailedException("Loading nv21 video frame failed");
        }
    }

    /**
     * Without a crop rectangle an empty Rect is used, so four zero coordinates are passed. A
     * native out-of-memory failure is rethrown as ImageLoadingFailedException with the same
     * message.
     */
    private void loadImage(InputStream input, ImageLoadingOptions options) throws ImageLoadingFailedException {
        Rect imageCrop = options.getCropRect();
        if (imageCrop == null) {
            imageCrop = new Rect();
        }
        try {
            nativeLoadImage(input, imageCrop.left, imageCrop.top, imageCrop.right, imageCrop.bottom,
                    options.getFlags(), _configuration.getImageResolution(), options.shouldUseOriginalImageResolution());
        } catch (OutOfNativeMemoryException e) {
            throw new ImageLoadingFailedException(e.getMessage());
        }
    }

    private native boolean loadReferenceVideoFrame(ByteBuffer buffer, int position, int width, int height, int orientation, int imageResolution);

    private native boolean loadVideoFrame(ByteBuffer buffer, int position, int width, int height, int orientation, int imageResolution);

    //native methods
    private native Object nativeExtractBarcodesOnImage();

    private native Object nativeFindTextOnImage(boolean videoMode);

    private native Object nativeHasTextOnImage();

    private native void nativeLoadImage(InputStream input, int left, int top, int right, int bottom, int flags, int resolution, boolean shouldUseOriginalImageResolution) throws OutOfNativeMemoryException;

    private native Object nativePerformMotionCorrection(MocrTextAreasOnPhoto areasOnMasterPhoto, boolean needDetailedWordsCoordinates);

    private native Object nativeRecognizeBarcodeOnImage();

    private native Object nativeRecognizeBusinessCardOnImage();

    private native Object nativeRecognizeTextOnImage();

    private native Object nativeRecognizeTextOnImageRegion();

    private native Object nativeRecognizeTextRegion();

    private native void nativeSetBarcodeTypes(int barcodeTypes, boolean detectBarcodeOrientation);

    private native void nativeSetBlockAttributes(int blockAttributes);

    private native void nativeSetConfidenceLevel(int recognitionConfidenceLevel);

    private native void nativeSetDefaultCodePage(int codepageIdentifier);

    private native void nativeSetFineFindTextParams(int findMultipleAreasMode, boolean prohibitVerticalText, int[] customSearchRegion);

    private native void nativeSetImageProcessingOptions(int options);

    private native void nativeSetImageRegion(int[] regionCoordinates);

    private native boolean nativeSetLanguages(int[] langauges);

    private native void nativeSetRecognitionMode(int recognitionMode);

    private native void nativeSetRecognizerThreadsCount(int recognizerThreadsCount);

    private native void nativeSetUnknownLetter(char unknownLetter);

    private native Object nativeTranslateText(String source);

    /**
     * Called from native code during a request; dropped when no callback was supplied or the
     * request has already finished.
     */
    @Keep
    private void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo prebuiltLayoutInfo) {
        if (_callbackObject != null)
            _callbackObject.onPrebuiltWordsInfoReady(prebuiltLayoutInfo);
    }

    /**
     * Returns 0 when the callback returns true, and 1 when it returns false or no callback is set.
     * warningsMask is used directly as an index into RecognitionWarning.values(), so a value that
     * is not a valid ordinal throws ArrayIndexOutOfBoundsException.
     */
    @Keep
    private int onRecognitionProgress(int progressPercent, int warningsMask) {
        if (_callbackObject != null) {
            if (_callbackObject.onRecognitionProgress(progressPercent, RecognitionManager.RecognitionWarning.values()[warningsMask]))
                return 0;
            else
                return 1;
        } else
            return 1;
    }

    private native boolean pushFineImageChunk(int rowsQuantity, int[] buffer);

    /**
     * Forwards a native timing report only while a timers listener is set for the current request.
     */
    @Keep
    private void onTimerResult(String name, int mSec) {
        if (_timersListener != null)
            _timersListener.onTimerResult(name, mSec);
    }

    /**
     * The callback is stored before loading, and the configuration is loaded before the image
     * because loadImage reads the image resolution from _configuration. The timers listener is
     * attached last.
     */
    @SuppressWarnings("SameParameterValue")
    private void prepareRecognitionData(RecognitionConfiguration configuration, Bitmap image, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) {
        _callbackObject = callbackObject;
        loadConfiguration(configuration);
        loadImage(image);
        setTimersListener(timersListener);
    }

    /**
     * Variant without an image; callers load their NV21 frame right after it, once _configuration
     * is set.
     */
    private void prepareRecognitionData(RecognitionConfiguration configuration, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) {
        _callbackObject = callbackObject;
        loadConfiguration(configuration);
        setTimersListener(timersListener);
    }

    /**
     * Same ordering as the Bitmap variant. An image-loading failure propagates after the callback
     * is set, and the caller's finally clears it.
     */
    @SuppressWarnings("SameParameterValue")
    private void prepareRecognitionData(RecognitionConfiguration configuration, InputStream input, ImageLoadingOptions options, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws ImageLoadingFailedException {
        _callbackObject = callbackObject;
        loadConfiguration(configuration);
        loadImage(input, options);
        setTimersListener(timersListener);
    }

    /**
     * Reads the whole stream as UTF-8 in 3245-char blocks and concatenates them. An IOException
     * ends reading silently and returns whatever text was read so far, possibly "". The stream is
     * not closed here.
     */
    private String readPatternFile(InputStream input) {
        final int bufferSize = 3245;
        String result = "";
        char[] buffer = new char[bufferSize];
        try {
            InputStreamReader fileContent = new InputStreamReader(input, "UTF-8");

            int charactersRead = fileContent.read(buffer, 0, bufferSize);
            while (charactersRead > 0) {
                result += String.copyValueOf(buffer, 0, charactersRead);
                charactersRead = fileContent.read(buffer, 0, bufferSize);
            }
        } catch (IOException ignored) {
        }

        return result;
    }

    /**
     * DESTROYED is terminal: once destroyed, a context can never return to READY.
     */
    @SuppressWarnings("SameReturnValue")
    private void resetContextState() {
        synchronized (_contextStateLock) {
            if (_contextState == ContextState.DESTROYED)
                throw new IllegalStateException("RecognitionContext is already destroyed.");
            else
                _contextState = ContextState.READY;
        }
    }

    /**
     * Runs in every request's finally block. Clearing the listeners means native callbacks
     * arriving after the request returns are ignored.
     */
    private void resetObjectState() {
        resetContextState();
        _callbackObject = null;
        _timersListener = null;
    }

    /**
     * Unlike the search region in loadConfiguration, an empty region here yields a zero-length
     * array, not null. A null region throws NullPointerException before any native call.
     */
    private void setImageRegion(MocrImageRegion region) {
        Collection<Rect> rects = region.getRects();
        int[] regions = new int[rects.size() * 4];
        int index = 0;
        for (Rect rect : rects) {
            regions[index++] = rect.left;
            regions[index++] = rect.top;
            regions[index++] = rect.right;
            regions[index++] = rect.bottom;
        }
        nativeSetImageRegion(regions);
    }

    private void setTimersListener(TimersListener timersListener) {
        _timersListener = timersListener;
    }

    /**
     * Links a returned native-backed result to this context; null results are skipped.
     */
    private void storeContext(NativeObject layout) {
        if (layout != null)
            layout.setRecognitionContext(this);
    }

    private native boolean tryToInstantiateNativeContext();

    /**
     * A state change happens only from READY; BUSY and DESTROYED both throw. The check and the
     * write share one lock, so two threads cannot both move a READY context to BUSY.
     */
    private void trySetContextState(ContextState targetState) throws IllegalStateException {
        synchronized (_contextStateLock) {
            switch (_contextState) {
                case DESTROYED:
                    throw new IllegalStateException("Engine is destroyed.");
                case BUSY:
                    throw new IllegalStateException("Recognition in progress.");
            }

            _contextState = targetState;
        }
    }

    /**
     * The BUSY transition stays outside the try on purpose: if it failed inside the try, the
     * finally would reset a request running on another thread back to READY.
     */
    public MocrLayout extractBarcodes(RecognitionConfiguration configuration, Bitmap image, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, image, callbackObject, timersListener);
            Object result = nativeExtractBarcodesOnImage();

            // Native recognizers report failure by returning a String message instead of a result
            // object.
            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrLayout layout = (MocrLayout) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * The NV21 frame is loaded only after prepareRecognitionData, because loadImage(NV21Image)
     * reads the resolution from _configuration.
     */
    public MocrLayout extractBarcodes(RecognitionConfiguration configuration, NV21Image image, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, callbackObject, timersListener);
            loadImage(image);
            Object result = nativeExtractBarcodesOnImage();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrLayout layout = (MocrLayout) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * Stream variant of barcode extraction. ImageLoadingFailedException from decoding propagates
     * with the state still reset by the finally.
     */
    public MocrLayout extractBarcodes(RecognitionConfiguration configuration, InputStream image, ImageLoadingOptions options, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, image, options, callbackObject, timersListener);
            Object result = nativeExtractBarcodesOnImage();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrLayout layout = (MocrLayout) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * Loads patterns, dictionaries and find-text data before the native search. They are loaded
     * after the image, so the image is already in place when the native search runs.
     */
    public MocrTextAreasOnPhoto findTextOnPhoto(RecognitionConfiguration configuration, Bitmap image, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, image, callbackObject, timersListener);
            _recognitionData.loadPatterns(this, _configuration);
            _recognitionData.loadDictionaries(this, _configuration);
            _recognitionData.loadFindTextData(this, _configuration);
            Object result = nativeFindTextOnImage(false);

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrTextAreasOnPhoto layout = (MocrTextAreasOnPhoto) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * needDetailedWordsCoordinates is passed as the native videoMode argument, whereas
     * findTextOnPhoto always passes false.
     */
    public MocrTextAreasOnPhoto findTextOnVideo(RecognitionConfiguration configuration, NV21Image image, boolean needDetailedWordsCoordinates, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, callbackObject, timersListener);
            loadImage(image);
            _recognitionData.loadPatterns(this, _configuration);
            _recognitionData.loadDictionaries(this, _configuration);
            _recognitionData.loadFindTextData(this, _configuration);
            Object result = nativeFindTextOnImage(needDetailedWordsCoordinates);

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrTextAreasOnPhoto layout = (MocrTextAreasOnPhoto) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * Loads only find-text data, not patterns or dictionaries. The Rect result is returned as-is
     * and not linked to this context.
     */
    public Rect hasTextOnVideo(RecognitionConfiguration configuration, NV21Image image, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, callbackObject, timersListener);
            loadImage(image);
            _recognitionData.loadFindTextData(this, _configuration);

            Object result = nativeHasTextOnImage();
            if (result.getClass() == String.class) {
                throw new RecognitionFailedException(result.toString());
            } else {
                return (Rect) result;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * The following native methods are package-private rather than private, so other classes in
     * this package can call them on this context.
     */
    native void nativeFreeObject(NativeObject nativeData);

    native boolean nativeSetDictionaries(long[] dictionaries);

    native boolean nativeSetFindTextPatterns(long adaBoostPatterns, long translationDictionary);

    native boolean nativeSetKeywords(long[] keywords);

    native boolean nativeSetPatterns(long europeanPatterns, long cjkPatterns, long koreanSpecificPatterns, long koreanHanjaPatterns, long userPatterns);

    /**
     * Like the other callbacks, indexes RotationType.values() directly with the native value.
     */
    @SuppressWarnings("unused")
    @Keep
    void onRotationTypeDetected(int typeIndex) {
        if (_callbackObject != null)
            _callbackObject.onRotationTypeDetected(RecognitionManager.RotationType.values()[typeIndex]);
    }

    /**
     * Skips the BUSY/READY transition and the listener setup, and reads the resolution from the
     * configuration argument rather than loading it into this context. The reference frame is
     * loaded only if the current frame loaded, because of the short-circuit &&.
     */
    public Boolean performMotionCorrection(RecognitionConfiguration configuration, NV21Image currentImage, NV21Image referenceImage, MocrTextAreasOnPhoto areasOnMasterPhoto, boolean needDetailedWordsCoordinates) throws RecognitionFailedException, IllegalStateException, ImageLoadingFailedException {
        boolean res = loadCurrentVideoFrame(
                currentImage.buffer,
                currentImage.buffer.arrayOffset(),
                currentImage.width,
                currentImage.height,
                currentImage.orientation,
                configuration.getImageResolution()
        );
        res = res && loadReferenceVideoFrame(
                referenceImage.buffer,
                referenceImage.buffer.arrayOffset(),
                referenceImage.width,
                referenceImage.height,
                referenceImage.orientation,
                configuration.getImageResolution()
        );
        if (!res) {
            throw new ImageLoadingFailedException("Loading nv21 image failed");
        }

        Object result = nativePerformMotionCorrection(areasOnMasterPhoto, needDetailedWordsCoordinates);

        // A null native result passes this check and is returned as a null Boolean.
        if (result != null && result.getClass() == String.class)
            throw new RecognitionFailedException(result.toString());
        else {
            return (Boolean) result;
        }
    }

    /**
     * Unlike the layout-returning methods, the MocrBarcode result is not passed to storeContext.
     */
    public MocrBarcode recognizeBarcode(RecognitionConfiguration configuration, Bitmap image, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, image, callbackObject, timersListener);
            Object result = nativeRecognizeBarcodeOnImage();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else
                return (MocrBarcode) result;
        } finally {
            resetObjectState();
        }
    }

    public MocrBarcode recognizeBarcode(RecognitionConfiguration configuration, InputStream image, ImageLoadingOptions options, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, image, options, callbackObject, timersListener);
            Object result = nativeRecognizeBarcodeOnImage();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else
                return (MocrBarcode) result;
        } finally {
            resetObjectState();
        }
    }

    /**
     * Same data as text recognition plus keywords, loaded before the native business-card
     * recognizer runs.
     */
    public MocrBusinessCard recognizeBusinessCard(RecognitionConfiguration configuration, Bitmap image, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, image, callbackObject, timersListener);
            _recognitionData.loadPatterns(this, _configuration);
            _recognitionData.loadDictionaries(this, _configuration);
            _recognitionData.loadKeywords(this, _configuration);
            Object result = nativeRecognizeBusinessCardOnImage();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrBusinessCard layout = (MocrBusinessCard) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * NV21 variant: configuration first, then the frame, then patterns, dictionaries and keywords.
     */
    public MocrBusinessCard recognizeBusinessCard(RecognitionConfiguration configuration, NV21Image image, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, callbackObject, timersListener);
            loadImage(image);
            _recognitionData.loadPatterns(this, _configuration);
            _recognitionData.loadDictionaries(this, _configuration);
            _recognitionData.loadKeywords(this, _configuration);
            Object result = nativeRecognizeBusinessCardOnImage();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrBusinessCard layout = (MocrBusinessCard) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    public MocrBusinessCard recognizeBusinessCard(RecognitionConfiguration configuration, InputStream image, ImageLoadingOptions options, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, image, options, callbackObject, timersListener);
            _recognitionData.loadPatterns(this, _configuration);
            _recognitionData.loadDictionaries(this, _configuration);
            _recognitionData.loadKeywords(this, _configuration);
            Object result = nativeRecognizeBusinessCardOnImage();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrBusinessCard layout = (MocrBusinessCard) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * Loads patterns and dictionaries after the image, then runs whole-image text recognition.
     */
    public MocrLayout recognizeText(RecognitionConfiguration configuration, Bitmap image, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, image, callbackObject, timersListener);
            _recognitionData.loadPatterns(this, _configuration);
            _recognitionData.loadDictionaries(this, _configuration);
            Object result = nativeRecognizeTextOnImage();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrLayout layout = (MocrLayout) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * The image region is set after the image is loaded, then recognition is limited to that
     * region.
     */
    public MocrLayout recognizeText(RecognitionConfiguration configuration, Bitmap image, MocrImageRegion imageRegion, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, image, callbackObject, timersListener);
            setImageRegion(imageRegion);
            _recognitionData.loadPatterns(this, _configuration);
            _recognitionData.loadDictionaries(this, _configuration);
            Object result = nativeRecognizeTextOnImageRegion();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrLayout layout = (MocrLayout) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * NV21 variant of whole-image text recognition.
     */
    public MocrLayout recognizeText(RecognitionConfiguration configuration, NV21Image image, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, callbackObject, timersListener);
            loadImage(image);
            _recognitionData.loadPatterns(this, _configuration);
            _recognitionData.loadDictionaries(this, _configuration);
            Object result = nativeRecognizeTextOnImage();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrLayout layout = (MocrLayout) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * Stream variant; the crop in options is applied while decoding, before recognition.
     */
    public MocrLayout recognizeText(RecognitionConfiguration configuration, InputStream image, ImageLoadingOptions options, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, image, options, callbackObject, timersListener);
            _recognitionData.loadPatterns(this, _configuration);
            _recognitionData.loadDictionaries(this, _configuration);
            Object result = nativeRecognizeTextOnImage();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrLayout layout = (MocrLayout) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * Block attributes are sent to native code after the region and before the data loads, and
     * apply to the region recognizer call below.
     */
    public MocrLayout recognizeTextRegion(RecognitionConfiguration configuration, Bitmap image, MocrImageRegion imageRegion, int blockAttributes, RecognitionManager.RecognitionCallback callbackObject, TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            prepareRecognitionData(configuration, image, callbackObject, timersListener);
            setImageRegion(imageRegion);
            nativeSetBlockAttributes(blockAttributes);
            _recognitionData.loadPatterns(this, _configuration);
            _recognitionData.loadDictionaries(this, _configuration);
            Object result = nativeRecognizeTextRegion();

            if (result.getClass() == String.class)
                throw new RecognitionFailedException(result.toString());
            else {
                MocrLayout layout = (MocrLayout) result;
                storeContext(layout);
                return layout;
            }
        } finally {
            resetObjectState();
        }
    }

    /**
     * Goes through the BUSY transition so the thread count cannot change while a recognition runs
     * on this context; in that case it throws IllegalStateException.
     */
    public void setRecognizerThreadsCount(int recognizerThreadsCount) {
        trySetContextState(ContextState.BUSY);
        try {
            nativeSetRecognizerThreadsCount(recognizerThreadsCount);
        } finally {
            resetObjectState();
        }
    }

    /**
     * No callback or image is involved. The native result is always cast to String, and failure is
     * detected by an "Error" prefix instead of by the result's type.
     */
    public String translateText(RecognitionConfiguration configuration, String text) throws RecognitionFailedException, IllegalStateException, IOException {
        trySetContextState(ContextState.BUSY);
        try {
            loadConfiguration(configuration);
            _recognitionData.loadFindTextData(this, _configuration);
            Object result = nativeTranslateText(text);

            if (((String) result).startsWith("Error"))
                throw new RecognitionFailedException(result.toString());
            else
                return (String) result;
        } finally {
            resetObjectState();
        }
    }

    /**
     * READY accepts a new request, BUSY marks a running request, and DESTROYED is final.
     */
    private enum ContextState {
        READY,
        BUSY,
        DESTROYED,
    }
}
