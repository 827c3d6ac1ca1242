/*
 * Static helpers with no shared state: one turns an image file into a bitmap of exactly the given
 * size, the other turns a bitmap into Base64 text at JPEG quality 80.
 */
package com.example.xinjiacheng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ToolFor9Ge {
    /** 读取图片并缩放到指定大小 */
    public static Bitmap getBitmapFromPath(String path, int width, int height) {
        // Aspect ratio is not kept, so a 1600x1200 file asked for at 800x800 comes out square.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), width, height, true);
    }

    /** 压缩为JPEG，返回不换行的Base64 */
    public static String compressImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
