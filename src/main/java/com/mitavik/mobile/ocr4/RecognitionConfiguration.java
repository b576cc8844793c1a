/*
 * Holds the settings for one recognition run: image processing flag bits, barcode type bits, code
 * page, confidence level, built-in and user-defined languages, and an optional MICR mode. Public
 * getters return what the caller set. The package-private Internal getters return the values
 * actually used: when MICR mode is on, the MICR language and file replace the languages, user
 * patterns file and user language set, and the MICR_MODE processing bit is added. Setters mask,
 * clamp or null-check some inputs, so the stored state follows those rules.
 */
package com.mitavik.mobile.ocr4;

import com.mitavik.mobile.ocr4.layout.MocrImageRegion;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

public final class RecognitionConfiguration
{
	public enum RecognitionConfidenceLevel
	{
		LEVEL0,
		LEVEL1,
		LEVEL2,
		LEVEL3,
		LEVEL4,
	}

	public enum FindMultipleAreasMode
	{
		FMA_All,
		FMA_Central,
		FMA_OneZone,
	}

	public enum RecognitionMode
	{
		FAST,
		FULL,
	}

	/**
	 * Each constant carries a numeric code page identifier, which the package-private getCodePage
	 * returns.
	 */
	public enum CodePage
	{
		ARABIC(1256),
		ARABIC_ISO(28596),
		BALTIC_ISO(28594),
		CYRILLIC(1251),
		CYRILLIC_ISO(28595),
		EASTERN_EUROPEAN(1250),
		EASTERN_EUROPEAN_ISO(28592),
		GREEK_ISO(28597),
		HEBREW_ISO(28598),
		JAPAN_SJIS(932),
		LATIN(1252),
		LATIN5_ISO(28599),
		LATIN_ISO(28591),
		TURKISH_ISO(28593),
		US_MSDOS(437),
		UTF8(65001);

		CodePage(int codePage)
		{
			_codePage = codePage;
		}

		final int getCodePage()
		{
			return _codePage;
		}

		private final int _codePage;
	}

	/**
	 * 1048575 equals (1 << 20) - 1 and sets bits 0 to 19. That covers every BarcodeType constant,
	 * from CODE39 at bit 0 up to MAXICODE at bit 19.
	 */
	public RecognitionConfiguration()
	{
		_imageResolution = 0;
		_imageProcessingOptions = ImageProcessingOptions.DEFAULT;
		_recognitionMode = RecognitionMode.FULL;
		_findMode = FindMultipleAreasMode.FMA_Central;
		_findTextCustomSearchRegion = null;
		// all barcode type bits
		_barcodeTypes = 1048575;
		_detectBarcodeOrientation = true;
		_defaultCodePage = CodePage.UTF8;
		_unknownLetter = 94;
		_confidenceLevel = RecognitionConfidenceLevel.LEVEL3;
		_recognitionLanguages = EnumSet.of(RecognitionLanguage.English);
		_userPatternsDataFileName = null;
		_userLanguages = new UserRecognitionLangaugesSet();
		_isMicrModeEnabled = false;
		_micrLanguage = null;
		_micrPatternsDataFileName = null;
		_translationDictionaryName = "";
	}

	/**
	 * The recognition language set is rebuilt with EnumSet.copyOf and the user language set is
	 * cloned; the search region, the MICR language and the strings are shared references.
	 * EnumSet.copyOf accepts an empty source here because the field always holds an EnumSet.
	 */
	public RecognitionConfiguration(RecognitionConfiguration other)
	{
		_imageResolution = other._imageResolution;
		_imageProcessingOptions = other._imageProcessingOptions;
		_recognitionMode = other._recognitionMode;
		_findMode = other._findMode;
		_findTextCustomSearchRegion = other._findTextCustomSearchRegion;
		_barcodeTypes = other._barcodeTypes;
		_detectBarcodeOrientation = other._detectBarcodeOrientation;
		_defaultCodePage = other._defaultCodePage;
		_unknownLetter = other._unknownLetter;
		_confidenceLevel = other._confidenceLevel;
		_recognitionLanguages = EnumSet.copyOf(other._recognitionLanguages);
		_userPatternsDataFileName = other._userPatternsDataFileName;
		_userLanguages = (UserRecognitionLangaugesSet)other._userLanguages.clone();
		_isMicrModeEnabled = other._isMicrModeEnabled;
		_micrLanguage = other._micrLanguage;
		_micrPatternsDataFileName = other._micrPatternsDataFileName;
		_translationDictionaryName = other._translationDictionaryName;
	}

	/**
	 * Clearing the flag and the language together keeps _micrLanguage non-null whenever MICR mode
	 * is on. The MICR patterns file name is kept, so getMicrPatternsDataFileName still returns it.
	 */
	public void disableMicrMode()
	{
		_isMicrModeEnabled = false;
		_micrLanguage = null;
	}

	/**
	 * Both arguments are checked before any field changes, language first, so a failed call leaves
	 * the previous MICR state as it was.
	 */
	public void enableMicrMode(String micrPatternsDataFileName, UserRecognitionLanguage micrLanguage) throws NullPointerException
	{
		if(micrLanguage == null)
			throw new NullPointerException("micrLanguage is null.");

		if(micrPatternsDataFileName == null)
			throw new NullPointerException("micrPatternsDataFileName is null.");

		_isMicrModeEnabled = true;
		_micrLanguage = micrLanguage;
		_micrPatternsDataFileName = micrPatternsDataFileName;
	}

	public int getBarcodeTypes()
	{
		return _barcodeTypes;
	}

	public CodePage getDefaultCodePage()
	{
		return _defaultCodePage;
	}

	public boolean getDetectBarcodeOrientation()
	{
		return _detectBarcodeOrientation;
	}

	public FindMultipleAreasMode getFindMultipleAreasMode()
	{
		return _findMode;
	}

	public MocrImageRegion getFindTextCustomSearchRegion()
	{
		return _findTextCustomSearchRegion;
	}

	public int getImageProcessingOptions()
	{
		return _imageProcessingOptions;
	}

	// the representation of internal (full) image processing options
	int getImageProcessingOptionsInternal()
	{
		int imageProcessingOptions = _imageProcessingOptions;

		// MICR_MODE can only enter the result here, because setImageProcessingOptions masks it out
		// of the stored value. Example: stored DISABLE_DESKEW (1) with MICR on gives 1 | 256 =
		// 257.
		if(_isMicrModeEnabled)
			imageProcessingOptions |= ImageProcessingOptions.MICR_MODE;

		return imageProcessingOptions;
	}

	public int getImageResolution()
	{
		return _imageResolution;
	}

	public UserRecognitionLanguage getMicrLanguage()
	{
		return _micrLanguage;
	}

	public String getMicrPatternsDataFileName()
	{
		return _micrPatternsDataFileName;
	}

	public boolean getProhibitVerticalText()
	{
		return (_imageProcessingOptions & ImageProcessingOptions.PROHIBIT_VERTICAL_CJK_TEXT) != 0;
	}

	public RecognitionConfidenceLevel getRecognitionConfidenceLevel()
	{
		return _confidenceLevel;
	}

	/**
	 * Returns a fresh copy, so callers cannot change the stored set through it.
	 */
	public Set<RecognitionLanguage> getRecognitionLanguages()
	{
		return EnumSet.copyOf(_recognitionLanguages);
	}

	/**
	 * When MICR mode is off this returns the stored set itself rather than a copy, so package
	 * callers must not modify it. In MICR mode it returns an empty set, so no built-in language is
	 * used.
	 */
	Set<RecognitionLanguage> getRecognitionLanguagesInternal()
	{
		if(!_isMicrModeEnabled)
		{
			return _recognitionLanguages;
		}
		else
		{
			return EnumSet.noneOf(RecognitionLanguage.class);
		}
	}

	public RecognitionMode getRecognitionMode()
	{
		return _recognitionMode;
	}

	public String getTranslationDictionaryName()
	{
		return _translationDictionaryName;
	}

	public char getUnknownLetter()
	{
		return _unknownLetter;
	}

	public String getUserPatternsDataFileName()
	{
		return _userPatternsDataFileName;
	}

	// the representation of internal (full) user patterns file name
	String getUserPatternsDataFileNameInternal()
	{
		// In MICR mode the MICR file takes over even when a user patterns file is set. The user
		// setting is kept and applies again once MICR mode is disabled.
		return _isMicrModeEnabled ? _micrPatternsDataFileName : _userPatternsDataFileName;
	}

	public Collection<UserRecognitionLanguage> getUserRecognitionLanguages()
	{
		return _userLanguages.getUserRecognitionLanguageCollection();
	}

	// the representation of internal (full) user languages set
	UserRecognitionLangaugesSet getUserRecognitionLanguagesInternal()
	{
		// In MICR mode a new set holding only the MICR language id is built on each call.
		// _micrLanguage is non-null here because enableMicrMode rejects null and disableMicrMode
		// clears it together with the flag.
		if(!_isMicrModeEnabled)
		{
			return _userLanguages;
		}
		else
		{
			UserRecognitionLangaugesSet userRecognitionLangauges = new UserRecognitionLangaugesSet();
			userRecognitionLangauges.add(_micrLanguage.getLanguageId());

			return userRecognitionLangauges;
		}
	}

	public boolean isMicrModeEnabled()
	{
		return _isMicrModeEnabled;
	}

	public void setBarcodeTypes(int barcodeTypes)
	{
		_barcodeTypes = barcodeTypes;
	}

	/**
	 * Unlike setRecognitionMode, setFindMultipleAreasMode and setRecognitionConfidenceLevel, which
	 * store null as given, this setter rejects null.
	 */
	public void setDefaultCodePage(CodePage defaultCodePage)
	{
		if(defaultCodePage == null)
			throw new NullPointerException("defaultCodePage is null.");

		_defaultCodePage = defaultCodePage;
	}

	public void setDetectBarcodeOrientation(boolean detectBarcodeOrientation)
	{
		_detectBarcodeOrientation = detectBarcodeOrientation;
	}

	public void setFindMultipleAreasMode(FindMultipleAreasMode mode)
	{
		_findMode = mode;
	}

	public void setFindTextCustomSearchRegion(MocrImageRegion searchRegion) {
		_findTextCustomSearchRegion = searchRegion;
	}

	/**
	 @apiNote User flags mask is applied to passed options.
	 */
	public void setImageProcessingOptions(int options)
	{
		// Bits outside USER_FLAGS_MASK are dropped, including MICR_MODE, so only enableMicrMode
		// turns that bit on. Example: 0x10D (bits 0, 2, 3, 8) is stored as 0x001, since only bit 0
		// is in the mask.
		_imageProcessingOptions = options & ImageProcessingOptions.USER_FLAGS_MASK;
	}

	public void setImageResolution(int imageResolution)
	{
		// Negative values are clamped, so -300 is stored as 0, which is also the constructor
		// default.
		_imageResolution = (imageResolution < 0) ? 0 : imageResolution;
	}

	public void setProhibitVerticalText(boolean prohibitVerticalText)
	{
		if(!prohibitVerticalText)
			_imageProcessingOptions &= ~ImageProcessingOptions.PROHIBIT_VERTICAL_CJK_TEXT;
		else
			_imageProcessingOptions |= ImageProcessingOptions.PROHIBIT_VERTICAL_CJK_TEXT;
	}

	public void setRecognitionConfidenceLevel(RecognitionConfidenceLevel confidenceLevel)
	{
		_confidenceLevel = confidenceLevel;
	}

	public void setRecognitionLanguages(Set<RecognitionLanguage> recognitionLanguages)
	{
		if(recognitionLanguages == null)
			throw new NullPointerException("recognitionLanguages is null.");

		// EnumSet.copyOf accepts an empty EnumSet but throws IllegalArgumentException for an empty
		// set of another type.
		_recognitionLanguages = EnumSet.copyOf(recognitionLanguages);
	}

	public void setRecognitionMode(RecognitionMode recognitionMode)
	{
		_recognitionMode = recognitionMode;
	}

	public void setTranslationDictionaryName(String translationDictionaryName) {
		_translationDictionaryName = translationDictionaryName;
	}

	public void setUnknownLetter(char unknownLetter)
	{
		_unknownLetter = unknownLetter;
	}

	/**
	 * A null collection is rejected. A null file name is allowed only with an empty collection:
	 * (null, empty list) clears both fields, while (null, one language) throws
	 * NullPointerException.
	 */
	public void setUserRecognitionLanguages(String userPatternsDataFileName, Collection<UserRecognitionLanguage> userLanguages) throws NullPointerException
	{
		if (userLanguages == null)
			throw new NullPointerException("userLanguages is null.");

		if (userPatternsDataFileName == null && !userLanguages.isEmpty())
			throw new NullPointerException("userPatternsDataFileName is null while userLanguages is not null.");

		// Ids are gathered into a new set before either field is assigned, so if reading a
		// language throws, the previous file name and languages stay in place.
		UserRecognitionLangaugesSet langaugeIds = new UserRecognitionLangaugesSet();
		for (UserRecognitionLanguage language : userLanguages)
			langaugeIds.add(language.getLanguageId());

		_userPatternsDataFileName = userPatternsDataFileName;
		_userLanguages = langaugeIds;
	}

	/**
	 * Bits 2 and 3 have no named flag. MICR_MODE at bit 8 is package-private and is outside
	 * USER_FLAGS_MASK.
	 */
	public static final class ImageProcessingOptions
	{
		public static final int BUILD_WORDS_INFO = 1 << 9;
		public static final int DEFAULT = 0;
		public static final int DETECT_PAGE_ORIENTATION = 1 << 1;
		public static final int DETECT_TEXT_COLOR = 1 << 12;
		public static final int DISABLE_DESKEW = 1 << 0;
		public static final int FIND_ALL_TEXT = 1 << 5;
		public static final int HAS_CJK = 1 << 4;
		public static final int IS_EUROPEAN_WITH_SOME_CJK = 1 << 6;
		public static final int PREBUILD_WORDS_INFO = 1 << 10;
		public static final int PROHIBIT_VERTICAL_CJK_TEXT = 1 << 7;
		public static final int USE_OLD_BINARIZATION = 1 << 11;

		/**
		 * Covers bits 0, 1, 4, 5, 6, 7, 9, 10, 11 and 12; setImageProcessingOptions ANDs its input
		 * with this mask.
		 */
		@SuppressWarnings("PointlessBitwiseExpression")
		private static final int USER_FLAGS_MASK =
			  BUILD_WORDS_INFO
			| DISABLE_DESKEW
			| DETECT_PAGE_ORIENTATION
			| HAS_CJK
			| FIND_ALL_TEXT
			| IS_EUROPEAN_WITH_SOME_CJK
			| PROHIBIT_VERTICAL_CJK_TEXT
			| PREBUILD_WORDS_INFO
			| USE_OLD_BINARIZATION
			| DETECT_TEXT_COLOR;

		static final int MICR_MODE = 1 << 8;
	}

	/**
	 * The 20 single types take one bit each, from bit 0 to bit 19. UNRECOGNIZED is 0, so it cannot
	 * be tested with a bitwise AND.
	 */
	public static final class BarcodeType
	{
		public static final int AZTEC = 1 << 15;
		public static final int CODABAR = 1 << 6;
		public static final int CODE128 = 1 << 3;
		public static final int CODE39 = 1 << 0;
		public static final int CODE93 = 1 << 11;
		public static final int DATAMATRIX = 1 << 16;
		public static final int EAN13 = 1 << 2;
		public static final int EAN8 = 1 << 4;
		public static final int IATA25 = 1 << 9;
		public static final int INDUSTRIAL25 = 1 << 8;
		public static final int INTERLEAVED25 = 1 << 1;
		public static final int MATRIX25 = 1 << 10;
		public static final int MAXICODE = 1 << 19;
		public static final int PATCH = 1 << 14;
		public static final int PDF417 = 1 << 5;
		public static final int POSTNET = 1 << 12;
		public static final int QRCODE = 1 << 17;
		public static final int UCC128 = 1 << 13;
		public static final int UNRECOGNIZED = 0;
		public static final int UPCA = 1 << 18;
		public static final int UPCE = 1 << 7;
		/**
		 * ANY1D joins 15 types and SQUARE2D joins 4. PDF417 at bit 5 is in neither group, and
		 * ANY1D_WITH_SUPPLEMENT is a subset of ANY1D.
		 */
		public static final int ANY1D = UPCA | EAN13 | EAN8 | CODE39 | CODE128 | CODE93 | UCC128
				| PATCH | INTERLEAVED25 | CODABAR | POSTNET | INDUSTRIAL25 | IATA25
				| MATRIX25 | UPCE;
		public static final int ANY1D_WITH_SUPPLEMENT = EAN13 | EAN8 | UPCA | UPCE;
		public static final int SQUARE2D = QRCODE | AZTEC | DATAMATRIX | MAXICODE;
	}

	private int _imageResolution;
	/**
	 * Holds only bits within USER_FLAGS_MASK; getImageProcessingOptionsInternal adds MICR_MODE
	 * when it reads the value.
	 */
	private int _imageProcessingOptions;
	private RecognitionMode _recognitionMode;
	private FindMultipleAreasMode _findMode;
	private MocrImageRegion _findTextCustomSearchRegion;
	private int _barcodeTypes;
	private boolean _detectBarcodeOrientation;
	private CodePage _defaultCodePage;
	private char _unknownLetter;
	private RecognitionConfidenceLevel _confidenceLevel;
	private Set<RecognitionLanguage> _recognitionLanguages;
	private String _userPatternsDataFileName;
	private UserRecognitionLangaugesSet _userLanguages;
	private boolean _isMicrModeEnabled;
	private UserRecognitionLanguage _micrLanguage;
	private String _micrPatternsDataFileName;
	private String _translationDictionaryName;
}
