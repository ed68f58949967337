// Stand-in for the CodeScannerView of the code-scanner library (com.budiyev.android:code-scanner),
// which no registry here serves. The camera is a device that isn't here, so the view has no
// preview to draw; it is the place in the layout that the user taps to scan again.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CodeScannerView extends View {
    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
