package com.mitavik.mobile.ocr4.layout;

import com.mitavik.mobile.ocr4.NativeObject;

/**
 * Recognised layout of an image, held by the native side.
 */
public class MocrLayout extends NativeObject {
}
