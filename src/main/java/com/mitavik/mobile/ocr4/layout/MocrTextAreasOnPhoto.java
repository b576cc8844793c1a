package com.mitavik.mobile.ocr4.layout;

import com.mitavik.mobile.ocr4.NativeObject;

/**
 * Text areas found on a photo, held by the native side.
 */
public class MocrTextAreasOnPhoto extends NativeObject {
}
