/*
 * Callback receiving the ZXing Result of one decoded barcode.
 */
package com.jalrilio.openbleam.willow.tasks.BarcodeScanner;

import com.google.zxing.Result;

public interface TagListener {
    void onTagRead(Result result);
}
