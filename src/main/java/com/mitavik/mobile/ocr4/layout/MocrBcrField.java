package com.mitavik.mobile.ocr4.layout;

import com.mitavik.mobile.Keep;

/**
 * One field of a business card: its type, its text and the text lines it was read from.
 */
public class MocrBcrField {
    @Keep
    private MocrBcrFieldType _type;
    @Keep
    private String _text;
    @Keep
    private MocrTextLine[] _textLines;

    @Keep
    public MocrBcrField(final MocrBcrFieldType type, final String text, final MocrTextLine[] textLines) {
        _type = type;
        _text = text;
        _textLines = textLines;
    }

    public MocrBcrFieldType getType() {
        return _type;
    }

    public String getText() {
        return _text;
    }

    public MocrTextLine[] getTextLines() {
        return _textLines;
    }
}
