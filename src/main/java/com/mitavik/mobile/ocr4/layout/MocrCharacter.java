package com.mitavik.mobile.ocr4.layout;

import com.mitavik.mobile.Keep;

/**
 * A recognised character: whether the engine is unsure of it.
 */
public class MocrCharacter {
    @Keep
    private boolean _isUncertain;

    @Keep
    public MocrCharacter(final boolean isUncertain) {
        _isUncertain = isUncertain;
    }

    public boolean isUncertain() {
        return _isUncertain;
    }
}
