// Stand-in for the DecodeCallback of the code-scanner library (com.budiyev.android:code-scanner),
// which no registry here serves: receives what CodeScanner decoded.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
