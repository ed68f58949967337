// Stand-in for the CodeScanner of the code-scanner library (com.budiyev.android:code-scanner),
// which no registry here serves. The camera is a device that isn't here: the frame comes from
// an image file that the run names, the system property "codescanner.image" (a PNG or JPEG
// path), else "qr.png" in the app's files dir. The QR code in it is decoded with ZXing.
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CodeScanner {
    private final Context context;
    private volatile DecodeCallback decodeCallback;
    private volatile Thread preview;

    /**
     * @param view where a camera would show its picture; there is none here
     */
    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
    }

    public DecodeCallback getDecodeCallback() {
        return decodeCallback;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /**
     * Decodes the frame on a background thread and hands a found code to the decode callback,
     * unless releaseResources came first. No file or no code: nothing is called.
     */
    public synchronized void startPreview() {
        if (preview != null && preview.isAlive()) {
            return;
        }
        preview = new Thread(() -> {
            Result result = decodeFrame();
            DecodeCallback callback = decodeCallback;
            if (result != null && callback != null && preview == Thread.currentThread()) {
                callback.onDecoded(result);
            }
        }, "CodeScanner");
        preview.start();
    }

    public synchronized void releaseResources() {
        preview = null;
    }

    private Result decodeFrame() {
        String path = System.getProperty("codescanner.image");
        File file = path != null ? new File(path) : new File(context.getFilesDir(), "qr.png");
        try {
            BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
            if (image == null) {
                return null;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(bitmap);
        } catch (IOException | ReaderException e) {
            return null;
        }
    }
}
