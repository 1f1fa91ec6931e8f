/*
 * Activity that takes a string from the "mac" intent extra, shows it as text and draws it as a QR
 * code image.
 */
package com.ralvivan.speedtest.supermodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.QrCodeEncoder;

public class TwoCodeActivity extends Activity {

    QrCodeEncoder qrCodec = null;


    TextView macText;
    ImageView qrImage;


    public void showQrCode(String mac) {

        Bitmap bitmap = null;

        try {
            // A null or empty string, or a failed encoding, leaves bitmap null, so the image view
            // keeps its layout content.
            if (!(null == mac || "".equals(mac)))
                bitmap = qrCodec.encode(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (null != bitmap) {
            qrImage.setImageBitmap(bitmap);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twocode);

        // The encoder must exist before showQrCode runs below.
        qrCodec = new QrCodeEncoder();
        qrImage = (ImageView) this.findViewById(R.id.code_img);
        macText = (TextView) findViewById(R.id.textView_mac);


        Intent intent = getIntent();
        String strMac = intent.getStringExtra("mac");
        macText.setText(strMac);
        showQrCode(strMac);
    }


}
