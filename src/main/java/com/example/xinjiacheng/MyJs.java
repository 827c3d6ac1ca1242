/*
 * Bridge object that page JavaScript calls to take a photo. openCamera picks a new timestamped
 * .jpg path in a folder on external storage, keeps it in the static cameraFile, and starts the
 * system camera with that path as output under request code CAMERA. MainActivity.onActivityResult
 * then reads cameraFile to find the photo.
 */
package com.example.xinjiacheng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

public class  MyJs {
	public Context mContext;
	public static WebView thisWebView; 
	/**
	 * Shared with MainActivity.onActivityResult and replaced on every openCamera call, so only the
	 * latest path is ever read back.
	 */
	public static File cameraFile;
	public static String userId;
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	public static final int CAMERA =1;   
	/**
	 * mContext must be an Activity because openCamera casts it to start the camera for a result.
	 */
	public MyJs(Context mContext,WebView mWebView) {
		thisWebView = mWebView;
		this.mContext = mContext;
	}
	@JavascriptInterface
	public void openCamera(String mString){
	    
        // Without mounted external storage, only a toast is shown and no camera is started.
        if (!FileUtils.checkSDcard()) {
            Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.sd_card_does_not_exist), Toast.LENGTH_SHORT).show();
        } else {
                File sdCardDir = Environment.getExternalStorageDirectory();      
                String dir = sdCardDir.getPath() + "/mimitian";        
                File destDir = new File(dir);          
                if (!destDir.exists()) {            
                	// mkdir creates only this last folder, beneath the existing storage root.
                	destDir.mkdir();          
                } 
                // The current millisecond timestamp gives each call its own file name.
                cameraFile = new File(destDir.getPath(),System.currentTimeMillis()+".jpg");                      
                if (cameraFile == null) {
                    Toast.makeText(mContext ,"创建文件失败", Toast.LENGTH_SHORT).show();
                  
                } else {
                   ((Activity) mContext) .startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                           .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), CAMERA);
                }
            }
       
	}
}
