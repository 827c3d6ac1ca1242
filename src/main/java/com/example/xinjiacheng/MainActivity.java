/*
 * Hosts a WebView that runs a bundled HTML app from assets and links it to location and camera
 * features. onCreate starts a Baidu LocationClient whose listener keeps overwriting the
 * coordinates in Config, and onPageFinished passes them to two pages through the page function
 * latlon. Page scripts reach the camera through the MyJs object registered as "native". The photo
 * returns through onActivityResult, is scaled to fit within 800 pixels, and is handed to the page
 * as a base64 string through getImg64. The back key steps through WebView history first, and once
 * that history is empty, a second press within 1200 ms leaves the app.
 */
package com.example.xinjiacheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {
    public String fileStr;
    public String picturePath;
    private WebView mWebView ;
    public MyJs mMyjs;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    //定位监听器
    public class MyLocationListener implements BDLocationListener {
        /**
         * Each fix overwrites both Config fields with decimal strings, so only the newest position
         * is kept for onPageFinished to read.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
        	 //获取纬度
        	 Config.latitude=String.valueOf(location.getLatitude());
        	 //获取经度
        	 Config.longitude=String.valueOf(location.getLongitude());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mMyjs=new MyJs(this,mWebView);
        //百度地图定位
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        initLocation();
        mWebView = findViewById(R.id.web_parent);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        //配置webView
        WebSettings setting = mWebView.getSettings();
        //允许JavaScript执行
        setting.setJavaScriptEnabled(true);// 设置页面支持javascript       
        setting.setUseWideViewPort(false);
        setting.setLoadWithOverviewMode(true);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH); 
        setting.setCacheMode(WebSettings.LOAD_DEFAULT); 
        setting.setDomStorageEnabled(true); 
        setting.setDatabaseEnabled(true); 
        setting.setAppCacheEnabled(true);
        setting.setAllowFileAccessFromFileURLs(true);  
        setting.setAllowUniversalAccessFromFileURLs(true);  
        // Exposes mMyjs to page JavaScript as the global object "native", so scripts can call
        // native.openCamera.
        mWebView.addJavascriptInterface(mMyjs, "native");  
        // Entry page of the bundled app; every later navigation passes through mWebViewClient.
        mWebView.loadUrl("file:///android_asset/newapp/views/index.html");     
    }
    //设置定位参数
    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // Asks for a new fix every 30*1000 = 30000 ms, so Config may change between page loads.
        option.setScanSpan(30*1000);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setOpenGps(true);//设置使用gps
        option.setLocationNotify(true);//设置当gps有效时输出GPS结果
        mLocationClient.setLocOption(option);
        // start begins the periodic requests; onDestroy calls stop to end them.
        mLocationClient.start();
    }
    /** 在主线程中刷新H5页面 */
    private WebViewClient mWebViewClient =new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {           
            // Any URL outside the bundled assets is handed to the system through ACTION_VIEW, and
            // asset URLs load in this same WebView. Returning true in both cases stops the WebView
            // from also handling the URL itself.
            if(!url.startsWith("file:///android_asset/")){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only these two pages get coordinates. They receive whatever Config holds when
            // loading finishes, which is still the initial value if no fix has arrived yet.
            if(url.equals("file:///android_asset/newapp/views/GPS_27.html")||url.equals("file:///android_asset/newapp/views/out_registration.html")){
                // Posting queues the script call on the WebView's thread after the finished page,
                // so latlon is already defined when it runs.
                mWebView.post(new Runnable(){ 
                    public void run() {  
                        String url="javascript:latlon('"+Config.latitude+","+Config.longitude+"');";
                        mWebView.loadUrl(url);
                    } 
                });}
        }
    };
    /** 监控加载进度 */  
    private WebChromeClient mWebChromeClient = new WebChromeClient()  {  
        public void onProgressChanged(WebView view, int progress) {

        }
    };
    @Override
    protected void onDestroy() {
        // Ends the periodic location requests so the listener stops writing Config after the
        // activity is gone.
        mLocationClient.stop();
        super.onDestroy();
    }
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {       
        super.onConfigurationChanged(newConfig);  
    }

    /**  
     * 摄像头拍照返回的图片  
     */  
    protected void  onActivityResult(int requestCode,  int resultCode, Intent data) {
         switch (requestCode) {      
            case MyJs.CAMERA:    
                 // resultCode is not checked, so this exists test is what decides whether a photo
                 // was actually written to the path MyJs chose before the camera opened.
                 if (MyJs.cameraFile != null  && MyJs.cameraFile.exists()) {    
                	 final String filePath = MyJs.cameraFile.getAbsolutePath();  
                	 // The base64 string is built before posting, so the Runnable only captures
                	 // the finished string.
                	 final String imgBase64=getBase64Str(filePath);                 
                     mWebView.post(new Runnable(){ 
                         public void run() {  
                             String url="javascript:getImg64('"+imgBase64+"');";
                             mWebView.loadUrl(url);
                         } 
                     });
                 }  
                 break;     
             }  
         // super runs for every request code, whether or not the CAMERA case matched.
         super.onActivityResult(requestCode, resultCode, data);  
     } 
     private String getBase64Str(String filePath){       
            BitmapFactory.Options op = new BitmapFactory.Options();        
            // decodeFile fills op.outWidth and op.outHeight with the stored image's size, and
            // those values set the aspect ratio below.
            BitmapFactory.decodeFile(filePath, op);           
            int ww = op.outWidth;       
            int hh = op.outHeight;      
            int newWidth =800;                   
            int newHeight =800;      
            // Scales the longer side to 800 and keeps the ratio with integer division. For
            // example, 4000x3000 gives newHeight = 800*3000/4000 = 600, so 800x600, and 3000x4000
            // gives 600x800. A square image takes the else branch and stays 800x800.
            if(ww>hh){      
             newHeight = newWidth*hh/ww;      
            }else{      
             newWidth = newHeight*ww/hh;      
            }       
            // The target size goes to ToolFor9Ge.getBitmapFromPath, and the string from
            // ToolFor9Ge.compressImage is embedded as the argument of getImg64.
            return ToolFor9Ge.compressImage(ToolFor9Ge.getBitmapFromPath(filePath, newWidth, newHeight));  
     } 
    /**
     * Time in ms of the last back press that showed the exit toast. Because it starts at 0, the
     * first press always shows the toast.
     */
    long lastBackPressTime=0;  
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        switch (keyCode) { 
        case KeyEvent.KEYCODE_BACK: 
        // Back moves through page history first, and returning true consumes the key so the
        // activity is not finished by default handling.
        if (mWebView.canGoBack()) { 
        mWebView.goBack(); 
        } else { 
        exit(); 
        } 
        return true; 
        } 
        return super.onKeyDown(keyCode, event); 
    } 
    private void exit() { 
        // Sets a 1200 ms window. A second press 1000 ms after the toast leaves the app, while one
        // at 1500 ms shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 1200) { 
            Toast.makeText(this, "再按一次退出程序！", Toast.LENGTH_SHORT).show(); 
            lastBackPressTime = System.currentTimeMillis(); 
        } else { 
            // Brings the home screen forward first, and then the process is ended.
            Intent home = new Intent(Intent.ACTION_MAIN); 
            home.addCategory(Intent.CATEGORY_HOME); 
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            startActivity(home); 
            android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程   
        }   
    } 
}
