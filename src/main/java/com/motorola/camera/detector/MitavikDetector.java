/*
 * Runs the Mitavik OCR engine on camera frames, recognising English plus Spanish or Brazilian
 * Portuguese when the device locale matches. doInitialization loads the native library, creates
 * the engine from app assets and a license file, and builds the recognition manager that each
 * submitted runnable receives. doCleanup closes that manager and destroys the engine.
 * shouldProcessFrame lets one job run at a time and paces scans with the base scan-rate map. The
 * exception is a stored previous result, which lets frames through as soon as the prior job is
 * done.
 */
package com.motorola.camera.detector;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mitavik.mobile.ocr4.AssetDataSource;
import com.mitavik.mobile.ocr4.DataSource;
import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.FileLicense;
import com.mitavik.mobile.ocr4.License;
import com.mitavik.mobile.ocr4.RecognitionConfiguration;
import com.mitavik.mobile.ocr4.RecognitionLanguage;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.detector.runnables.MitavikDetectorRunnable;
import com.motorola.camera.detector.runnables.DetectorRunnable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MitavikDetector extends Detector {
    private static final String TAG = MitavikDetector.class.getSimpleName();
    private static final String THREAD_NAME = "aware-ocr";
    /**
     * Used for all three data-file extension arguments when the engine is created.
     */
    private static final String MITAVIK_RESOURCE_FILE_EXTENSION = ".mp3";

    private static final String LICENSE_FILE_NAME = "always_aware_bcr.license";

    private RecognitionManager mRecognitionManager;
    private PhoneNumberUtil phoneNumberUtil;

    // Map the Locale languages with the corresponding RecognitionLanguages
    private static Map<String,List<RecognitionLanguage>> LOCALE_LANGUAGES =
            new HashMap<String, List<RecognitionLanguage>>();
    static {
        // Keys come from Locale.getLanguage, so they match the codes that getSupportedLanguages
        // looks up.
        LOCALE_LANGUAGES.put(new Locale("es").getLanguage(),
                Collections.singletonList(RecognitionLanguage.Spanish) );
        LOCALE_LANGUAGES.put(new Locale("pt").getLanguage(),
                Collections.singletonList(RecognitionLanguage.PortugueseBrazilian) );
    }

    public MitavikDetector(Handler uiHandler, int detectorId) {
        super(uiHandler, detectorId);
        // Starts with an empty wrapper so the first runnable gets a non-null MergedResult. Its
        // null mResult keeps shouldProcessFrame on the scan-rate path.
        mlastResult = new MergedResult<>(null);
    }

    @Override
    protected DetectorRunnable getDetectorRunnable(int bufferIndex,
                                                   ByteBuffer frameBuffer,
                                                   ScanningEngine.FrameInfo frameInfo,
                                                   OnDetectionCompleteCallback callback) {
        // This detector is passed along as the runnable's OnMergeCallback, together with the
        // current last result and the shared recognition manager.
        return new MitavikDetectorRunnable(bufferIndex,
                frameBuffer,
                frameInfo,
                callback,
                mRecognitionManager,
                this,
                mlastResult);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getThreadName() {
        return THREAD_NAME;
    }

    @Override
    protected boolean shouldProcessFrame() {
        // A job that is still running blocks any new frame, whatever the scan rate.
        if (mCurrentJob == null || mCurrentJob.isDone()) {
            if (scanRateOk(mScanRateMap)) {
                return true;
            } else {
                // With a stored result the scan-rate wait is skipped, so frames are submitted back
                // to back as each job finishes.
                if (mlastResult != null && mlastResult.mResult != null) {
                    // We're using the previous result
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean doInitialization() {
        CameraApp cameraApp = CameraApp.getInstance();
        Context context = cameraApp.getBaseContext();
        AssetDataSource dataSource = new AssetDataSource(context.getAssets());

        List<DataSource> dataSourceList = new ArrayList<DataSource>();
        dataSourceList.add(dataSource);

        try {
            // Load native library
            Engine.loadNativeLibrary();

            // The asset data source supplies both the engine's data files and the license file,
            // which is read together with the app's package name.
            Engine.createInstance(dataSourceList,
                    new FileLicense(dataSource, LICENSE_FILE_NAME, context.getPackageName()),
                    new Engine.DataFilesExtensions(MITAVIK_RESOURCE_FILE_EXTENSION,
                            MITAVIK_RESOURCE_FILE_EXTENSION,
                            MITAVIK_RESOURCE_FILE_EXTENSION));

            RecognitionConfiguration recognitionConfiguration =
                    new RecognitionConfiguration();
            recognitionConfiguration.setImageResolution(0);
            recognitionConfiguration.setImageProcessingOptions(130);

            // Languages are fixed at initialization, so a locale change takes effect only after
            // cleanup and a new initialize.
            recognitionConfiguration.setRecognitionLanguages(getSupportedLanguages());

             // Platform recognition manager
            mRecognitionManager =
                    Engine.getInstance().getRecognitionManager(recognitionConfiguration);

            phoneNumberUtil = PhoneNumberUtil.getInstance();

            // Returning true marks the detector initialized, since this class supplies no
            // initialization runnable.
            return true;
        } catch (UnsatisfiedLinkError e) {
            if (Util.DEBUG) {
                Log.d(TAG, "Unable to load native library: " + e.toString());
            }
            return false;
        } catch (IOException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "IOException: " + e.toString());
            }
            return false;
        } catch (License.BadLicenseException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "License Error: " + e.toString());
            }
            return false;
        }
    }

    @Override
    protected void doCleanup() {
        try {
            mRecognitionManager.close();
            Engine.destroyInstance();
            phoneNumberUtil = null;
        } catch (IllegalStateException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "Error, recogniton in progress:" + e.toString());
            }
        }
    }

    private Set<RecognitionLanguage> getSupportedLanguages() {
        Set<RecognitionLanguage> supportedLanguages = new HashSet<RecognitionLanguage>();

        // Always add English
        supportedLanguages.add(RecognitionLanguage.English);

        // For example, a Spanish default locale gives English and Spanish, and a French one gives
        // English alone.
        String languageCode = Locale.getDefault().getLanguage();

        if (Util.DEBUG) {
            Log.d(TAG, "Current language: " + languageCode);
        }

        if (languageCode != null && ! languageCode.isEmpty()) {
            if (LOCALE_LANGUAGES.containsKey(languageCode)) {
                supportedLanguages.addAll(LOCALE_LANGUAGES.get(languageCode));
            }
        }

        if (Util.DEBUG) {
            Log.d(TAG, "Enabling Languages:" + supportedLanguages);
        }

        return supportedLanguages;
    }
}
