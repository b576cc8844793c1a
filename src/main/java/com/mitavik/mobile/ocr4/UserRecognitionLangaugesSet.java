/*
 * Keeps user recognition language identifiers in a LinkedHashSet, so each id is held once and
 * iteration follows the order of first addition. Callers add ids, read or iterate them, or turn
 * them into UserRecognitionLanguage objects, and clone gives a copy whose set can change
 * independently.
 */
package com.mitavik.mobile.ocr4;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The identifiers of the user recognition languages, each once, in the order they were added.
 */
class UserRecognitionLangaugesSet implements Cloneable {
    /**
     * Not final because clone replaces it on the copy.
     */
    private LinkedHashSet<Integer> _languageIds = new LinkedHashSet<Integer>();

    public void add(final int languageId) {
        // Adding an id already present changes neither the set nor that id's position.
        _languageIds.add(languageId);
    }

    public int size() {
        return _languageIds.size();
    }

    public boolean isEmpty() {
        return _languageIds.isEmpty();
    }

    public Iterator<Integer> iterator() {
        return _languageIds.iterator();
    }

    public Collection<UserRecognitionLanguage> getUserRecognitionLanguageCollection() {
        final Collection<UserRecognitionLanguage> languages = new ArrayList<UserRecognitionLanguage>();
        // Builds a new list on each call, one object per id, in insertion order.
        for (final Integer languageId : _languageIds) {
            languages.add(new UserRecognitionLanguage(languageId));
        }
        return languages;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object clone() {
        try {
            final UserRecognitionLangaugesSet copy = (UserRecognitionLangaugesSet) super.clone();
            // super.clone copies the field reference only, so without this line the copy and the
            // original would share and modify one set.
            copy._languageIds = (LinkedHashSet<Integer>) _languageIds.clone();
            return copy;
        } catch (final CloneNotSupportedException e) {
            // Unreachable in practice, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
