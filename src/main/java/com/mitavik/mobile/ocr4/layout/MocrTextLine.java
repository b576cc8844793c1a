package com.mitavik.mobile.ocr4.layout;

import android.graphics.Rect;

import com.mitavik.mobile.Keep;

/**
 * A line of recognised text: where it lies on the image and its characters.
 */
public class MocrTextLine {
    @Keep
    private Rect _rect;
    @Keep
    private MocrCharacter[] _characters;

    @Keep
    public MocrTextLine(final Rect rect, final MocrCharacter[] characters) {
        _rect = rect;
        _characters = characters;
    }

    public Rect getRect() {
        return _rect;
    }

    public MocrCharacter[] getCharacters() {
        return _characters;
    }
}
