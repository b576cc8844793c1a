package com.mitavik.mobile.ocr4;

import com.mitavik.mobile.CollectionsAlgorithms;
import com.mitavik.mobile.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The main class of the SDK. It allows to create a RecognitionManager.
 * <p>
 * Engine class represents a top-level object of the SDK. Only one instance exists at a time;
 * it is created by createInstance and released by {@link #destroyInstance()}.
 * <p>
 * Recognition data location can be specified by DataSource implementation classes.
 * <p>
 * Destroying the Engine closes all of its recognition contexts, the recognition data and the license.
 */
public final class Engine {
    private static final String SHARED_LIBRARY_NAME = "MobileOcrEngine"; //$NON-NLS-1$

    private static final String DICTIONARIES_DIRECTORY = "dictionaries/"; //$NON-NLS-1$

    private static final String KEYWORDS_DIRECTORY = "keywords/"; //$NON-NLS-1$

    private static final String PATTERNS_DIRECTORY = "patterns/"; //$NON-NLS-1$

    private static final String EUROPEAN_PATTERNS_FILE_NAME = "European"; //$NON-NLS-1$

    private static final String CHINESE_JAPANESE_PATTERNS_FILE_NAME = "ChineseJapanese"; //$NON-NLS-1$

    private static final String KOREAN_SPECIFIC_PATTERNS_FILE_NAME = "KoreanSpecific"; //$NON-NLS-1$
    
    private static final String KOREAN_HANJA_PATTERNS_FILE_NAME = "KoreanHanja"; //$NON-NLS-1$
    
    private static final String FIND_TEXT_PATTERNS_FILE_NAME = "FindText"; //$NON-NLS-1$

    /**
     * This is used for patterns, dictionaries and keywords alike when the caller gives no
     * DataFilesExtensions.
     */
    private static final String DEFAULT_DATA_FILE_EXTENSION = ".mp3"; //$NON-NLS-1$

    private static final String TRANSLATION_DICTIONARIES_DIRECTORY = "translation/"; //$NON-NLS-1$

    /**
     * Pattern files used for recognition.
     */
    public static enum RecognitionPatterns {

        EUROPEAN,
        CJK,
        KOREAN_SPECIFIC,
        KOREAN_HANJA
    }

    /**
     * Extension of data (config) files.
     */
    public static final class DataFilesExtensions {

        /**
         * All extensions should begin with '.' character e.g. ".dat".
         * @param patternsFileExtension patterns file extension
         * @param dictionariesFileExtension dictionaries file extension
         * @param keywordsFileExtension keywords file extension
         * @throws IllegalArgumentException if any of the extensions doesn't begin with '.'
         */
        public DataFilesExtensions(
            final String patternsFileExtension,
            final String dictionariesFileExtension,
            final String keywordsFileExtension) {
            // Each extension must be non-empty. An empty string makes charAt(0) throw
            // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
            if ((patternsFileExtension.charAt(0) != '.') ||
                (dictionariesFileExtension.charAt(0) != '.') ||
                (keywordsFileExtension.charAt(0) != '.')) {
                throw new IllegalArgumentException(
                    "Extension should begin with '.'"); //$NON-NLS-1$
            }

            _patternsFileExtension = patternsFileExtension;
            _dictionariesFileExtension = dictionariesFileExtension;
            _keywordsFileExtension = keywordsFileExtension;
        }

        public String getDictionariesFileExtension() {
            return _dictionariesFileExtension;
        }

        public String getKeywordsFileExtension() {
            return _keywordsFileExtension;
        }

        public String getPatternsFileExtension() {
            return _patternsFileExtension;
        }

        private final String _patternsFileExtension;
        private final String _dictionariesFileExtension;
        private final String _keywordsFileExtension;
    }

    /**
     * volatile, so the unlocked first checks in createInstance and destroyInstance see either null
     * or a fully built Engine.
     */
    private static volatile Engine _instance;
    /**
     * This lock also guards _recognitionContexts.
     */
    private static final Object _instanceLock = new Object();
    private List<RecognitionContextHolder> _recognitionContexts;
    private final List<DataSource> _dataSources;
    private final DataFilesExtensions _dataFilesExtensions;
    private License _license = null;
    private RecognitionData _recognitionData = null;

    /**
     * Responsible only for creating an instance of <code>Engine</code>.
     * It is guaranteed that only one instance of the <code>Engine</code> class will be created.
     * Every call of <code>createInstance</code> without a prior call of the {@link #destroyInstance()} has no effects and returns the created instance.
     * @param dataSources <code>dataSources</code> indicates data locations (e.g. directories or archive files).
     * The priority of <code>dataSources</code> is the same as its order in the list <code>dataSources</code>,
     * if two or more <code>DataSource</code> objects contain a data file with the given name then a data file from the first <code>DataSource</code> wins.
     * @param license default license
     * @return instance of the <code>Engine</code> class
     * @throws NullPointerException if <code>dataSources</code> or <code>license</code> is <code>null</code>
     * @throws License.BadLicenseException if <code>license</code> is bad
     */
    public static Engine createInstance(final List<DataSource> dataSources, final License license)
        throws License.BadLicenseException {
        return createInstance(
            dataSources,
            license,
            new DataFilesExtensions(DEFAULT_DATA_FILE_EXTENSION, DEFAULT_DATA_FILE_EXTENSION, DEFAULT_DATA_FILE_EXTENSION));
    }

    /**
     * Similar to {@link #createInstance(List, License)}, but this method allows you to change extensions of data files.
     * It is guaranteed that only one instance of the <code>Engine</code> class will be created.
     * Every call of <code>createInstance</code> without a prior call of the {@link #destroyInstance()} has no effects and returns the created instance.
     * @param dataSources <code>dataSources</code> indicates data locations (e.g. directories or archive files).
     * The priority of <code>dataSources</code> is the same as its order in the list <code>dataSources</code>,
     * if two or more <code>DataSource</code> objects contain a data file with the given name then a data file from the first <code>DataSource</code> wins.
     * @param license default license
     * @param dataFilesExtensions extensions of data files
     * @return instance of the <code>Engine</code> class
     * @throws License.BadLicenseException if <code>license</code> is bad
     * @throws NullPointerException if dataSources, license or dataFilesExtensions is <code>null</code>
     */
    public static Engine createInstance(final List<DataSource> dataSources, final License license, final DataFilesExtensions dataFilesExtensions)
        throws License.BadLicenseException {
        // Double-checked locking. The outer check skips the lock once an instance exists, and the
        // inner one stops two threads from both constructing. Later calls return the existing
        // instance and ignore their arguments.
        if (_instance == null) {
            synchronized (_instanceLock) {
                if (_instance == null) {
                    _instance = new Engine(dataSources, license, dataFilesExtensions);
                }
            }
        }

        return _instance;
    }

    private Engine(final List<DataSource> dataSources, final License license, final DataFilesExtensions dataFilesExtensions)
        throws License.BadLicenseException, NullPointerException {
        // Rejecting bad arguments inside the constructor means a failed createInstance leaves
        // _instance null.
        if (dataSources == null) {
            throw new NullPointerException("dataSources is null."); //$NON-NLS-1$
        }

        if (license == null) {
            throw new NullPointerException("license is null."); //$NON-NLS-1$
        }

        if (dataFilesExtensions == null) {
            throw new NullPointerException("dataFilesExtensions is null."); //$NON-NLS-1$
        }

        _recognitionContexts = new ArrayList<RecognitionContextHolder>();
        _license = license;
        _dataFilesExtensions = dataFilesExtensions;
        // The list is copied, so later changes to the caller's list cannot alter the lookup order.
        _dataSources = new ArrayList<DataSource>(dataSources);
        _recognitionData = new RecognitionData();
    }

    /**
     * A language that needs no pattern file at all passes this check.
     */
    private boolean arePatternsAvailableForLanguage (final RecognitionLanguage language) {
        // Every pattern file the language needs must be present.
        if (language.needEuropeanPatterns() && !dataFileExists(getPatternsFilePath(RecognitionPatterns.EUROPEAN))) {
            return false;
        }
        if (language.needCjkPatterns() && !dataFileExists(getPatternsFilePath(RecognitionPatterns.CJK))) {
            return false;
        }
        if (language.needKoreanSpecificPatterns() && !dataFileExists(getPatternsFilePath(RecognitionPatterns.KOREAN_SPECIFIC))) {
            return false;
        }
        return !language.needKoreanHanjaPatterns() || dataFileExists(getPatternsFilePath(RecognitionPatterns.KOREAN_HANJA));
    }

    /**
     * Closes all recognition contexts, destroys the recognition data and closes the license.
     * @throws IllegalStateException if a recognition context cannot be closed
     */
    private void destroy() throws IllegalStateException {
        // The loop ends only if close() removes the holder from _recognitionContexts. Always
        // taking index 0 avoids iterating a list that shrinks underneath.
        while (_recognitionContexts.size() > 0) {
            _recognitionContexts.get(0).close();
        }

        // Contexts are closed first, then the recognition data, and the license last.
        _recognitionData.destroy();
        _license.close();
    }

    /**
     * Destroys the current instance, if any (see {@link #destroy()}).
     */
    public static void destroyInstance() throws IllegalStateException {
        if (_instance != null) {
            synchronized (_instanceLock) {
                if (_instance != null) {
                    // If destroy() throws, _instance stays set.
                    _instance.destroy();
                    _instance = null;
                }
            }
        }
    }

    /**
     * The stream is closed in every case, since DataArray has already copied the bytes into native
     * memory. Any IOException is replaced by one that names the path.
     */
    private DataArray getData(final String stringFilePath)
        throws IOException {
        SizedInputStream data = null;
        try {
            data = openDataFile(stringFilePath);
            return new DataArray(data);
        } catch (final IOException e) {
            throw new IOException("Failed to read file <" + stringFilePath + ">."); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            if (data != null) {
                try {
                    data.close();
                } catch (final IOException e) {
                }
            }
        }
    }

    /**
     * Returns null for a language without a dictionary. For a language whose getFileName() is "X",
     * the default extensions give "dictionaries/X.mp3".
     */
    private String getDictionaryFilePath(final RecognitionLanguage language) {
        if (!language.hasDictionary()) {
            return null;
        }
        return DICTIONARIES_DIRECTORY + language.getFileName() + _dataFilesExtensions.getDictionariesFileExtension();
    }

    /**
     * Returns instance of the <code>Engine</code> class if it exists or null otherwise.
     * @return <code>Engine</code> instance
     */
    public static Engine getInstance() {
        return _instance;
    }

    private String getKeywordsFilePath(final RecognitionLanguage language) {
        if (!language.hasKeywords()) {
            return null;
        }
        return KEYWORDS_DIRECTORY + language.getFileName() + _dataFilesExtensions.getKeywordsFileExtension();
    }

    /**
     * Returns the patterns directory relative to a data source.
     * @return path to patterns
     */
    public static String getPatternsDirectory() {
        return PATTERNS_DIRECTORY;
    }

    /**
     * With the default extensions, CJK gives "patterns/ChineseJapanese.mp3".
     */
    private String getPatternsFilePath(final RecognitionPatterns patterns) {
        String fileName = null;
        switch (patterns) {
        case EUROPEAN:
            fileName = EUROPEAN_PATTERNS_FILE_NAME;
            break;
        case CJK:
            fileName = CHINESE_JAPANESE_PATTERNS_FILE_NAME;
            break;
        case KOREAN_SPECIFIC:
            fileName = KOREAN_SPECIFIC_PATTERNS_FILE_NAME;
            break;
        case KOREAN_HANJA:
            fileName = KOREAN_HANJA_PATTERNS_FILE_NAME;
            break;
        default:
            break;
        }

        // Reached only for a RecognitionPatterns value the switch does not list.
        if (fileName == null) {
            throw new IllegalArgumentException();

        }

        return PATTERNS_DIRECTORY + fileName + _dataFilesExtensions.getPatternsFileExtension();
    }

    /**
     * Loads JNI library.
     */
    public static void loadNativeLibrary() {
        // Looks the library up by name. On Android that means libMobileOcrEngine.so in the app's
        // native library directory.
        System.loadLibrary(SHARED_LIBRARY_NAME);
    }

    /**
     * Loads JNI library.
     * @param pathToNativeLibrary full path to JNI library
     */
    public static void loadNativeLibrary(final String pathToNativeLibrary)
    {
        // Takes an absolute file path rather than a library name.
        System.load(pathToNativeLibrary);
    }

    /**
     * Searches every data source in order. Any open failure counts as absent, and an opened stream
     * is closed immediately.
     */
    boolean dataFileExists(final String dataFileName) {
        SizedInputStream data = null;
        try {
            data = openDataFile(dataFileName);
        } catch (final IOException e) {
        } finally {
            if (data != null) {
                try {
                    data.close();
                } catch (final IOException e) {
                }
            }
        }

        return data != null;
    }

    DataArray getDictionaryData(final RecognitionLanguage language)
        throws IOException {
        return getData(getDictionaryFilePath(language));
    }

    DataArray getKeywordsData(final RecognitionLanguage language)
        throws IOException {
        return getData(getKeywordsFilePath(language));
    }

    /**
     * For OCR, the needed patterns must be present. So must the dictionary file of the language,
     * or of each group member, that has a dictionary. Languages without a dictionary still
     * qualify.
     */
    private final Predicate<RecognitionLanguage>  _languageAvailabilityForOcrPredicate = new Predicate<RecognitionLanguage>() {
        @Override
        public boolean apply(final RecognitionLanguage arg) {
            // Undefined is never available.
            if (arg == RecognitionLanguage.Undefined) {
                return false;
            }

            if (!arePatternsAvailableForLanguage(arg)) {
                return false;
            }

            if (!arg.isLanguagesGroup()) {
                if (arg.hasDictionary() && !dataFileExists(getDictionaryFilePath(arg))) {
                    return false;
                }
            } else {
                for (final RecognitionLanguage singleLanguage: RecognitionLanguage.getDictionaryLanguagesForGroup(arg)) {
                    if (singleLanguage.hasDictionary() && !dataFileExists(getDictionaryFilePath(singleLanguage))) {
                        return false;
                    }
                }
            }

            return true;
        }
    };

    /**
     * Stricter than OCR. Every non-CJK language, alone or in a group, must have a dictionary and
     * its file. The language itself must also have keywords and the keywords file. CJK languages
     * need no dictionary.
     */
    private final Predicate<RecognitionLanguage>  _languageAvailabilityForBcrPredicate = new Predicate<RecognitionLanguage>() {
        @Override
        public boolean apply(final RecognitionLanguage arg) {
            if (arg == RecognitionLanguage.Undefined) {
                return false;
            }

            if (!arePatternsAvailableForLanguage(arg)) {
                return false;
            }

            if (!arg.isLanguagesGroup()) {
                if (!arg.isCjk() && (!arg.hasDictionary() || !dataFileExists(getDictionaryFilePath(arg)))) {
                    return false;
                }
            } else {
                for (final RecognitionLanguage singleLanguage: RecognitionLanguage.getDictionaryLanguagesForGroup(arg)) {
                    if (!singleLanguage.isCjk() && (!singleLanguage.hasDictionary() || !dataFileExists(getDictionaryFilePath(singleLanguage)))) {
                        return false;
                    }
                }
            }

            return arg.hasKeywords() && dataFileExists(getKeywordsFilePath(arg));
        }
    };

    /**
     * Returns languages available for business card recognition.
     * A language is said to be available if all the data files required for its recognition are available.
     * @return languages available for recognition
     */
    public Set<RecognitionLanguage> getLanguagesAvailableForBcr() {
        // A new EnumSet of all constants is built on each call and filtered in place by the
        // predicate.
        final EnumSet<RecognitionLanguage> allLanguages = EnumSet.allOf(RecognitionLanguage.class);
        CollectionsAlgorithms.filter(_languageAvailabilityForBcrPredicate, allLanguages);
        return allLanguages;
    }

    /**
     * Returns languages available for text recognition.
     * A language is said to be available if all the data files required for its recognition are available.
     * @return available languages
     */
    public Set<RecognitionLanguage> getLanguagesAvailableForOcr() {
        final EnumSet<RecognitionLanguage> allLanguages = EnumSet.allOf(RecognitionLanguage.class);
        CollectionsAlgorithms.filter(_languageAvailabilityForOcrPredicate, allLanguages);
        return allLanguages;
    }

    /**
     * Returns current license.
     * @return Engine's License
     */
    public License getLicense() {
        return _license;
    }

    DataArray getPatternsData(final RecognitionPatterns patterns)
        throws IOException {
        return getData(getPatternsFilePath(patterns));
    }

    /**
     * Looks up any id under "patterns/" with the patterns extension. With the defaults, "id" gives
     * "patterns/id.mp3".
     */
    DataArray getPatternsData(final String patternsId) throws IOException {
        return getData(PATTERNS_DIRECTORY + patternsId + _dataFilesExtensions.getPatternsFileExtension());
    }

    /**
     * Returns the RecognitionData.
     * @return RecognitionData
     */
    public RecognitionData getRecognitionData() {
        return _recognitionData;
    }

    /**
     * Creates new RecognitionManager.
     * @param recognitionConfiguration new RecognitionConfiguration
     * @return new RecognitionManager
     * @throws License.BadLicenseException if license is bad
     */
    public RecognitionManager getRecognitionManager(final RecognitionConfiguration recognitionConfiguration)
        throws License.BadLicenseException {
        // The manager gets its own copy of the configuration.
        final RecognitionManagerImpl recognitionManager = new RecognitionManagerImpl(new RecognitionConfiguration(recognitionConfiguration));

        // Registered under _instanceLock so that destroy() can close it later. Removal uses the
        // same lock.
        synchronized (_instanceLock) {
            _recognitionContexts.add(recognitionManager);
        }

        return recognitionManager;
    }

    DataArray getTranslationDictionaryData(final String translationDictionaryId)
        throws IOException {
        // An empty id gives an empty DataArray without opening any data source. The file name uses
        // the patterns extension.
        if (translationDictionaryId.isEmpty()) {
            return new DataArray();
        }
        return getData(TRANSLATION_DICTIONARIES_DIRECTORY + translationDictionaryId + _dataFilesExtensions.getPatternsFileExtension());
    }

    /**
     * Checks if the language's data for BCR recognition is available.
     * <p>
     * Note: Result of this operation depends on required datafiles presence.
     * @param language language to check.
     * @return Returns true if language is available (all necessary data files exist), otherwise
     * returns false.
     */
    public boolean isLanguageAvailableForBcr(final RecognitionLanguage language) {
        return _languageAvailabilityForBcrPredicate.apply(language);
    }

    /**
     * Checks if the language's data for OCR recognition is available.
     * <p>
     * Note: Result of this operation depends on required datafiles presence
     * @param language language to check.
     * @return Returns true if language is available (all necessary data files exist), otherwise
     * returns false.
     */
    public boolean isLanguageAvailableForOcr(final RecognitionLanguage language) {
        return _languageAvailabilityForOcrPredicate.apply(language);
    }

    /**
     * Sources are tried in list order and the first one that opens the file wins. Exceptions from
     * a source are dropped so the next one is tried. If none opens the file, a bare IOException is
     * thrown.
     */
    SizedInputStream openDataFile(final String dataFileName)
        throws IOException {
        SizedInputStream sizedInputStream = null;
        for (final DataSource dataSource : _dataSources) {
            try {
                sizedInputStream = dataSource.getSizedInputStream(dataFileName);
            } catch (final Exception e) {
                sizedInputStream = null;
            }

            if (sizedInputStream != null) {
                break;
            }
        }
        if (sizedInputStream == null) {
            throw new IOException();
        }

        return sizedInputStream;
    }
    
    /**
     * Uses the same lock as the add in getRecognitionManager.
     */
    void removeContextHolder(final RecognitionContextHolder recognitionContextHolder) {
        synchronized (_instanceLock) {
            _recognitionContexts.remove(recognitionContextHolder);
        }
    }

}
