/*
 * Checks whether external storage is mounted before the camera photo file is created there.
 */
package com.example.xinjiacheng;

import android.os.Environment;

public class FileUtils {
    public static boolean checkSDcard() {    
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());  //判断是否有sdkcard卡
    }  

}
