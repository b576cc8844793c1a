/*
 * Describes every language the recognizer knows: its file name, whether it has a dictionary and
 * keywords, and which pattern sets recognition needs. The constructor used by each constant sets
 * its flags. Static sets mark CJK, Korean and group entries. getDictionaryLanguagesForGroup
 * expands a group into the languages whose dictionaries it uses.
 */
package com.mitavik.mobile.ocr4;

import java.util.EnumSet;
import java.util.Set;

/**
 * Declaration order is significant because getLanguageId returns the ordinal: Undefined is 0 and
 * Afrikaans is 1. Inserting or moving a constant shifts the id of every constant after it.
 */
public enum RecognitionLanguage

{
	Undefined,
	Afrikaans,
	Albanian,
	Basque,
	Breton,
	Bulgarian("Bulgar", false),
	Byelorussian,
	Catalan,
	Chechen,
	CrimeanTatar,
	Croatian,
	Czech("Czech", true),
    Danish("Danish", true),
	Dutch("Dutch", true),
	DutchBelgian("Flemmish", false),
    English("English", true),
	Estonian("Eston", true),
	Fijian,
	Finnish("Finnish", true),
    French("French", true),
    German("German", true),
	GermanNewSpelling("GermanNS", false),
	Greek("Greek", true),
	Hawaiian,
	Hungarian,
	Icelandic,
	Indonesian("Indones", true),
	Irish,
	Italian("Italian", true),
	Kabardian,
	Latin,
	Latvian,
	Lithuanian,
	Macedonian,
	Malay,
	Maori,
	Mixed,
	Moldavian,
	Mongol,
	Norwegian,
	NorwegianBokmal("NorwBok", true),
	NorwegianNynorsk("NorwNyn", true),
	Ossetic,
	Polish("Polish", true),
	Portuguese("Portug", true),
	PortugueseBrazilian("Brazil", true),
	Provencal,
	RhaetoRomanic,
	Romanian,
	Russian("Russian", true),
	Samoan,
	Serbian,
	Slovak,
	Slovenian,
    Spanish("Spanish", true),
	Swahili,
    Swedish("Swedish", true),
	Tagalog,
	Tatar,
	Turkish("Turkish", true),
	Ukrainian("Ukrain", true),
	Welsh,

	Digits,
	
	WestEuropean("WestEuropean",  true),

	ChineseSimplified(true),
	ChineseTraditional(true),
	Japanese(true),
	
	Korean(true),
	KoreanHangul(false),
	KoreanHanja(false);
	
	private static final Set<RecognitionLanguage> CjkLanguages = EnumSet.of(ChineseSimplified, ChineseTraditional, Japanese, Korean, KoreanHanja, KoreanHangul);
	private static final Set<RecognitionLanguage> KoreanLanguages = EnumSet.of(Korean, KoreanHanja, KoreanHangul);
	private static final Set<RecognitionLanguage> LanguagesGroups = EnumSet.of(Mixed, Norwegian, WestEuropean);

	/**
	 * Mixed expands to English and Russian, and Norwegian to Bokmal and Nynorsk. Any other value,
	 * WestEuropean included, comes back as a one-element array holding the argument. A null
	 * argument throws NullPointerException from the enum switch.
	 */
	public static RecognitionLanguage[] getDictionaryLanguagesForGroup(RecognitionLanguage mainLanguage) {
		switch (mainLanguage) {
			case Mixed:                    return new RecognitionLanguage[]{English, Russian};
			case Norwegian:                return new RecognitionLanguage[]{NorwegianBokmal, NorwegianNynorsk};
			
			default:					   return new RecognitionLanguage[]{mainLanguage};
		}
	}

	private String fileName;
	private boolean hasDictionary;
	private boolean hasKeywords;

	/**
	 * Constants with no arguments get no dictionary and no keywords, and their file name equals
	 * the constant name, so Welsh yields "Welsh".
	 */
	RecognitionLanguage() {
		this.hasDictionary = false;
		this.hasKeywords = false;
		this.fileName = name();
	}
	/**
	 * Only this constructor sets hasDictionary to true. The given file name may differ from the
	 * constant name, as DutchBelgian uses "Flemmish".
	 */
	RecognitionLanguage(String fileName, boolean hasKeywords) {
		this.hasDictionary = true;
		this.hasKeywords = hasKeywords;
		this.fileName = fileName;
	}
	/**
	 * Used by the CJK entries: no dictionary, file name equal to the constant name, and an
	 * explicit keywords flag (true for Korean, false for KoreanHangul).
	 */
	RecognitionLanguage(boolean hasKeywords) {
		this.hasDictionary = false;
		this.hasKeywords = hasKeywords;
		this.fileName = name();
	}

	public String getFileName() { return fileName; }

	public int getLanguageId() {
		return ordinal();
	}

	public boolean hasDictionary() { return hasDictionary; }
	public boolean hasKeywords() { return hasKeywords; }
	
	public boolean isCjk() {
		return CjkLanguages.contains(this);
	}
	public boolean isKorean() {
		return KoreanLanguages.contains(this);
	}
	public boolean isLanguagesGroup() {
		return LanguagesGroups.contains(this);
	}
	
	/**
	 * True for ChineseSimplified, ChineseTraditional, Japanese, Korean and KoreanHangul;
	 * KoreanHanja is covered by needKoreanHanjaPatterns instead.
	 */
	public boolean needCjkPatterns() {
		return isCjk() && this != KoreanHanja;
	}
	/**
	 * True for every constant except Undefined, CJK ones included, so a Japanese request also gets
	 * European patterns.
	 */
	public boolean needEuropeanPatterns() {
		return this != Undefined;
	}
	public boolean needKoreanHanjaPatterns() {
		return this == KoreanHanja;
	}
	public boolean needKoreanSpecificPatterns() {
		return isKorean();
	}
}
