package com.mitavik.mobile.ocr4.layout;

import com.mitavik.mobile.Keep;
import com.mitavik.mobile.ocr4.NativeObject;

/**
 * A recognised business card: its fields, as the native side fills them in.
 */
public class MocrBusinessCard extends NativeObject {
    @Keep
    private MocrBcrField[] _bcrFields = new MocrBcrField[0];

    public MocrBcrField[] getBcrFields() {
        return _bcrFields;
    }
}
