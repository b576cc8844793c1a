package com.mitavik.mobile.ocr4.layout;

/**
 * Information on the words of a layout, reported by the native side while it recognises.
 */
public class MocrPrebuiltLayoutInfo {
}
