package com.motorola.camera.barcode;

import com.google.zxing.Result;

/**
 * Pairs a decoded ZXing result with its thumbnail; ParsedScannerResult parses the result again for
 * display.
 */
public class ScannerResult
{
    public Result result;
    // JPEG-compressed thumbnail of the scanned code
    public byte[] image;
}
