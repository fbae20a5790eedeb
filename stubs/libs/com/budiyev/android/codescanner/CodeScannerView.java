// Small stand-in for the code-scanner library, written for this project: only what its callers use.
// The camera is a device and is not rebuilt: this is a plain dark area where the preview would be.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;

/**
 * The area the camera preview fills. The camera side hands what it decodes to decode(), which
 * passes it to the CodeScanner made on this view.
 */
public class CodeScannerView extends FrameLayout {

    CodeScanner scanner;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    /**
     * A code read by the camera: reaches the decode callback on the main thread while the preview
     * runs, and is dropped otherwise.
     */
    public void decode(String text, BarcodeFormat format) {
        if (scanner != null) scanner.decoded(text, format);
    }
}
