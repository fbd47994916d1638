/*
 * Reads the book name, author and share text from the launching Intent and fills three text views.
 * When the text is not empty, it also renders the text as a square QR bitmap 200 dp wide.
 * encodeQRCode asks ZXing's QRCodeWriter for a BitMatrix and copies it pixel by pixel into an
 * ARGB_8888 Bitmap.
 */
package com.obletec.bplusc.reader.ui.share;

import java.util.HashMap;
import java.util.Map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.util.ReaderIntentKeys;
import com.solraren.client.R;

/**
 * 二维码分享页：显示分享对话框传来的书名、作者和分享内容，并把分享内容画成二维码。
 */
public class ShareQRCodeActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_qrcode);
        setTitleBarText(R.string.share_qrcode_title);
        Intent intent = getIntent();
        // 阅读页的分享对话框只以来源名传书名
        String bookName = intent.getStringExtra(ReaderIntentKeys.KEY_BOOK_NAME);
        // If both extras are missing, the name is null and the TextView shows nothing.
        if (bookName == null) {
            bookName = intent.getStringExtra(ReaderIntentKeys.KEY_SOURCE_NAME);
        }
        ((TextView) findViewById(R.id.share_qrcode_book_name)).setText(bookName);
        ((TextView) findViewById(R.id.share_qrcode_author)).setText(intent.getStringExtra(ReaderIntentKeys.KEY_BOOK_AUTHOR));
        String content = intent.getStringExtra(ReaderIntentKeys.KEY_SHARE_CONTENT);
        ((TextView) findViewById(R.id.share_qrcode_content)).setText(content);
        // Empty or missing content skips encoding, so the image view keeps whatever its layout
        // gives it.
        if (!TextUtils.isEmpty(content)) {
            // 200 dp in pixels; e.g. density 2.0 gives 400 px per side.
            int size = (int) (200 * getResources().getDisplayMetrics().density);
            ((ImageView) findViewById(R.id.share_qrcode_image)).setImageBitmap(encodeQRCode(content, size));
        }
    }

    /** 把分享内容画成二维码：黑色模块，白色底；内容过长画不出时为 null。 */
    static Bitmap encodeQRCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // ZXing defaults to ISO-8859-1; UTF-8 lets non-Latin text be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            // Null then goes to setImageBitmap, which leaves the image view empty.
            return null;
        }
        // The size is read from the matrix rather than taken from the request, so the bitmap
        // follows whatever size ZXing returned.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: for width 400, pixel x=3, y=2 goes to 2*400+3 = 803.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
