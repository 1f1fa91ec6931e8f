/*
 * Turns a string into a square QR bitmap: ZXing builds a matrix of modules at the requested size,
 * and each cell becomes one opaque black or white ARGB pixel.
 */
package com.ralvivan.speedtest.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws text as a QR code (ZXing core): black modules on white, with the quiet zone.
 */
public class QrCodeEncoder {
    private static final int SIZE = 400;

    public Bitmap encode(String text) throws WriterException {
        // Width and height are read back from the matrix rather than taken from SIZE, because the
        // writer may return a larger matrix when the code needs it; empty text makes the writer
        // throw.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: with a width of 400, cell (x=3, y=2) goes to index
                // 2*400+3 = 803.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
