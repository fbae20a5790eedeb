// Small stand-in for the code-scanner library, written for this project: only what its callers use.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

/**
 * Told each code the scanner decodes.
 */
public interface DecodeCallback {

    void onDecoded(Result result);
}
