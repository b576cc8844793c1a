/*
 * Caches native data arrays fetched from the Engine singleton and passes their native pointers to
 * a RecognitionContext. The arrays are recognition pattern sets, per-language dictionaries and
 * keywords, and the find-text pattern and translation dictionary. Each load method fetches only
 * what its cache lacks, then gives the context pointers for what the configuration currently
 * requests; cached arrays stay until destroy frees them. Four lock objects guard four cache
 * groups, so loads of different kinds do not wait on each other. Dictionaries and keywords share
 * one generic loader, filled in with fetch, availability and native-call hooks.
 */
package com.mitavik.mobile.ocr4;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecognitionData
{
	/**
	 * Frees every cached array and empties each cache under its own lock, one group after another,
	 * so a later load call fetches everything again.
	 */
	public void destroy()
	{
		synchronized(_patternsLock)
		{
			for(DataArray dataArray : _patternsData.values()) {
				dataArray.free();
			}
			_patternsData.clear();
			if(_userPatternsData != null)
			{
				_userPatternsData.free();
				_userPatternsData = null;
			}
		}

		synchronized(_findTextLock)
		{
			if(_adaBoostPatternData != null)
			{
				_adaBoostPatternData.free();
				_adaBoostPatternData = null;
			}
			if(_translationDictionaryData != null)
			{
				_translationDictionaryData.free();
				_translationDictionaryData = null;
			}
		}

		synchronized(_dictionariesLock)
		{
			for(DataArray dataArray : _dictionariesData.values()) {
				dataArray.free();
			}
			_dictionariesData.clear();
		}

		synchronized(_keywordsLock)
		{
			for(DataArray dataArray : _keywordsData.values()) {
				dataArray.free();
			}
			_keywordsData.clear();
		}
	}

	/**
	 * Uses the public language getter, so MICR mode, which empties the internal language set, does
	 * not empty the dictionary list.
	 */
	public void loadDictionaries(RecognitionContext context, RecognitionConfiguration recognitionConfiguration)
			throws IOException
	{
		dictionariesDataLoader.load(context, _dictionariesLock, _dictionariesData,
				recognitionConfiguration.getRecognitionLanguages());
	}

	/**
	 * Each array is fetched once and then reused. The dictionary name is read only on the first
	 * load, so a later configuration with another name keeps the cached dictionary until destroy.
	 */
	public void loadFindTextData(RecognitionContext context, RecognitionConfiguration recognitionConfiguration)
			throws IOException
	{
		synchronized(_findTextLock)
		{
			if(_adaBoostPatternData == null)
			{
				_adaBoostPatternData = Engine.getInstance().getPatternsData("FindText");
			}

			if(_translationDictionaryData == null)
			{
				_translationDictionaryData = Engine.getInstance().getTranslationDictionaryData(
						recognitionConfiguration.getTranslationDictionaryName());
			}
		}

		context.nativeSetFindTextPatterns(_adaBoostPatternData.getPointerToNativeArray(),
				_translationDictionaryData.getPointerToNativeArray());
	}

	/**
	 * Keyword loading keeps group languages as they are, because this loader does not override
	 * mapLanguagesSet.
	 */
	public void loadKeywords(RecognitionContext context, RecognitionConfiguration recognitionConfiguration) throws IOException
	{
		keywordsDataLoader.load(context, _keywordsLock, _keywordsData, recognitionConfiguration.getRecognitionLanguages());
	}

	public void loadPatterns(RecognitionContext context, RecognitionConfiguration recognitionConfiguration) throws IOException
	{
		// The internal set is empty in MICR mode, so only the user (MICR) patterns can be selected
		// then.
		Set<RecognitionLanguage> languages = recognitionConfiguration.getRecognitionLanguagesInternal();

		boolean needEuropeanPatterns = false;
		boolean needCjkPatterns = false;
		boolean needKoreanSpecificPatterns = false;
		boolean needKoreanHanjaPatterns = false;

		// Each flag becomes true if any language needs that pattern set.
		for(RecognitionLanguage language : languages)
		{
			needEuropeanPatterns |= language.needEuropeanPatterns();
			needCjkPatterns |= language.needCjkPatterns();
			needKoreanSpecificPatterns |= language.needKoreanSpecificPatterns();
			needKoreanHanjaPatterns |= language.needKoreanHanjaPatterns();
		}

		// User patterns are not reused across calls: any previous array is freed and the file
		// named by the configuration is fetched again.
		boolean hasUserPatterns = !recognitionConfiguration.getUserRecognitionLanguagesInternal().isEmpty();
		if(hasUserPatterns) {
			synchronized(_patternsLock) {
				if(_userPatternsData != null) {
					_userPatternsData.free();
				}
				_userPatternsData = Engine.getInstance().getPatternsData(recognitionConfiguration.getUserPatternsDataFileNameInternal());
			}
		}

		// User patterns take the place of European patterns. With neither, for example an empty
		// language set and no user languages, the call throws IllegalStateException before the
		// context is touched.
		needEuropeanPatterns &= !hasUserPatterns;
		if(!needEuropeanPatterns && !hasUserPatterns) {
			throw new IllegalStateException("European or user patterns should be loaded.");
		}

		Map<Engine.RecognitionPatterns, Boolean> need = new EnumMap<>(Engine.RecognitionPatterns.class);
		need.put(Engine.RecognitionPatterns.EUROPEAN, needEuropeanPatterns);
		need.put(Engine.RecognitionPatterns.CJK, needCjkPatterns);
		need.put(Engine.RecognitionPatterns.KOREAN_SPECIFIC, needKoreanSpecificPatterns);
		// Korean Hanja is needed only when CJK is not. Languages needing both load CJK alone and
		// pass 0 for the Hanja pointer.
		need.put(Engine.RecognitionPatterns.KOREAN_HANJA, needKoreanHanjaPatterns && !needCjkPatterns);

		long europeanPatternPointer = 0;
		long cjkPatternPointer = 0;
		long koreanSpecificPatternPointer = 0;
		long koreanHanjaPatternPointer = 0;
		long userPatternPointer = 0;
		synchronized(_patternsLock) {
			// Every RecognitionPatterns value must have an entry in need, since a missing key
			// would fail when the Boolean is unboxed. Cached sets are reused, and only missing
			// needed sets are fetched.
			for(Engine.RecognitionPatterns patterns : Engine.RecognitionPatterns.values()) {
				boolean isNeeded = need.get(patterns);
				DataArray patternsDataArray = _patternsData.get(patterns);
				if(isNeeded && patternsDataArray == null){
					_patternsData.put(patterns, Engine.getInstance().getPatternsData(patterns));
				}
				else if(!isNeeded && patternsDataArray != null){
				}
			}

			// Sets that are not needed keep a 0 pointer, and the native call receives 0 for them.
			if(needEuropeanPatterns) europeanPatternPointer = _patternsData.get(Engine.RecognitionPatterns.EUROPEAN).getPointerToNativeArray();
			if(needCjkPatterns) cjkPatternPointer = _patternsData.get(Engine.RecognitionPatterns.CJK).getPointerToNativeArray();
			if(needKoreanSpecificPatterns) koreanSpecificPatternPointer = _patternsData.get(Engine.RecognitionPatterns.KOREAN_SPECIFIC).getPointerToNativeArray();
			boolean needKoreanHanjaPatternsToLoad = needKoreanHanjaPatterns && !needCjkPatterns;
			if(needKoreanHanjaPatternsToLoad) koreanHanjaPatternPointer = _patternsData.get(Engine.RecognitionPatterns.KOREAN_HANJA).getPointerToNativeArray();
			if(hasUserPatterns) userPatternPointer = _userPatternsData.getPointerToNativeArray();
		}

		boolean result = context.nativeSetPatterns(europeanPatternPointer, cjkPatternPointer, koreanSpecificPatternPointer,
				koreanHanjaPatternPointer, userPatternPointer);

		// A false native result is reported as OutOfMemoryError.
		if(!result) {
			throw new OutOfMemoryError();
		}
	}

	/**
	 * Each lock guards one cache group, and no shown method holds two of them at once.
	 */
	private final Object _patternsLock = new Object();
	private final Object _findTextLock = new Object();
	private final Object _dictionariesLock = new Object();
	private final Object _keywordsLock = new Object();
	private final Map<Engine.RecognitionPatterns, DataArray> _patternsData = new EnumMap<>(Engine.RecognitionPatterns.class);
	private final Map<RecognitionLanguage, DataArray> _dictionariesData = new EnumMap<>(RecognitionLanguage.class);
	private final Map<RecognitionLanguage, DataArray> _keywordsData = new EnumMap<>(RecognitionLanguage.class);
	/**
	 * Kept outside _patternsData because it is replaced on each loadPatterns call that has user
	 * languages.
	 */
	private DataArray _userPatternsData = null;
	private DataArray _adaBoostPatternData = null;
	private DataArray _translationDictionaryData = null;

	/**
	 * Subclasses supply the per-language fetch, the check for whether a language has data, and the
	 * native call that receives the pointers. mapLanguagesSet may widen the request; by default it
	 * returns the set unchanged.
	 */
	private abstract static class RecognitionDataLoader
	{
		public abstract DataArray getDataArray(RecognitionLanguage recognitionLanguage) throws IOException;
		public abstract boolean hasData(RecognitionLanguage recognitionLanguage);
		public abstract boolean nativeSetDataArrays(RecognitionContext recognitionContext, long[] pointers);
		public Set<RecognitionLanguage> mapLanguagesSet(Set<RecognitionLanguage> recognitionLanguages) {return recognitionLanguages;};

		final void load(RecognitionContext context, Object lock, Map<RecognitionLanguage, DataArray> dataArrays,
						Set<RecognitionLanguage> recognitionLanguages) throws IOException
		{
			recognitionLanguages = mapLanguagesSet(recognitionLanguages);
			List<Long> nativePointers = new ArrayList<Long>();

			// The copy lets cached languages be removed without changing the requested set.
			// EnumSet.copyOf accepts an empty input here, since both loaders receive an EnumSet.
			Set<RecognitionLanguage> languagesToLoad = EnumSet.copyOf(recognitionLanguages);

			synchronized(lock)
			{
				for(RecognitionLanguage language : dataArrays.keySet())
				{
					if(languagesToLoad.contains(language))
					{
						languagesToLoad.remove(language);
					}
				}

				// Languages for which hasData is false are never fetched, so they contribute no
				// pointer.
				for(RecognitionLanguage language : languagesToLoad)
				{
					if(hasData(language)) {
						dataArrays.put(language, getDataArray(language));
					}
				}

				// Pointers are taken only for requested languages, in enum order, since both
				// caches are EnumMaps. Arrays cached for languages no longer requested stay in the
				// map but are not passed.
				for(RecognitionLanguage language : dataArrays.keySet())
				{
					if(recognitionLanguages.contains(language))
					{
						nativePointers.add(dataArrays.get(language).getPointerToNativeArray());
					}
				}
			}

			// The Long list is unboxed into the long array the native call takes; an empty request
			// gives an empty array.
			long[] pointers_array = new long[nativePointers.size()];
			int i = 0;
			for(long item : nativePointers)
			{
				pointers_array[i++] = item;
			}

			boolean result = nativeSetDataArrays(context, pointers_array);

			if (!result)
			{
				throw new OutOfMemoryError();
			}
		}
	};

	private final RecognitionDataLoader dictionariesDataLoader = new RecognitionDataLoader()
	{
		public DataArray getDataArray(RecognitionLanguage recognitionLanguage) throws IOException
		{
			return Engine.getInstance().getDictionaryData(recognitionLanguage);
		}

		public boolean hasData(RecognitionLanguage recognitionLanguage)
		{
			return recognitionLanguage.hasDictionary();
		}

		// Replaces each group language with its group's dictionary languages, iterating the input
		// while editing a copy. Example: {G, X}, where G is a group of A and B, becomes {X, A, B}.
		public Set<RecognitionLanguage> mapLanguagesSet(Set<RecognitionLanguage> recognitionLanguages)
		{
			Set<RecognitionLanguage> mappedLanguagesSet = EnumSet.copyOf(recognitionLanguages);

			for(RecognitionLanguage language : recognitionLanguages)
			{
				if(language.isLanguagesGroup())
				{
					mappedLanguagesSet.remove(language);
					RecognitionLanguage[] groupLanguages = RecognitionLanguage.getDictionaryLanguagesForGroup(language);
					for(RecognitionLanguage groupLanguage : groupLanguages)
					{
						mappedLanguagesSet.add(groupLanguage);
					}
				}
			}

			return mappedLanguagesSet;
		}

		public boolean nativeSetDataArrays(RecognitionContext recognitionContext, long[] pointers)
		{
			return recognitionContext.nativeSetDictionaries(pointers);
		}
	};

	private final RecognitionDataLoader keywordsDataLoader = new RecognitionDataLoader()
	{
		public DataArray getDataArray(RecognitionLanguage recognitionLanguage) throws IOException
		{
			return Engine.getInstance().getKeywordsData(recognitionLanguage);
		}

		public boolean hasData(RecognitionLanguage recognitionLanguage)
		{
			return recognitionLanguage.hasKeywords();
		}

		public boolean nativeSetDataArrays(RecognitionContext recognitionContext, long[] pointers)
		{
			return recognitionContext.nativeSetKeywords(pointers);
		}
	};
}
