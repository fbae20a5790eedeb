// Small stand-in for the code-scanner library, written for this project: only what its callers use.
// The camera is a device and is not rebuilt: decoded codes come in through CodeScannerView.decode.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.nio.charset.StandardCharsets;

/**
 * Runs the preview on its view and hands each decoded code to the callback on the main thread.
 * One code is decoded per preview: after it the preview stops until startPreview is called again.
 */
public class CodeScanner {

    private final Handler main = new Handler(Looper.getMainLooper());
    private DecodeCallback decodeCallback;
    private boolean previewing;

    public CodeScanner(Context context, CodeScannerView view) {
        view.scanner = this;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewing = true;
    }

    public void releaseResources() {
        previewing = false;
    }

    void decoded(String text, BarcodeFormat format) {
        if (!previewing || decodeCallback == null) return;
        previewing = false;
        final DecodeCallback callback = decodeCallback;
        final Result result = new Result(text, text.getBytes(StandardCharsets.UTF_8), null, format);
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onDecoded(result);
            }
        });
    }
}
