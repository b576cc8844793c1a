package com.mitavik.mobile.ocr4.layout;

/**
 * A barcode recognised by the engine, as the native side reports it.
 */
public class MocrBarcode {
}
