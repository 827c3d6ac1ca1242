/*
 * Drives MainActivity under Robolectric and checks what reaches its WebView: the start page with
 * its JavaScript bridge, GPS positions pushed into two pages, camera photos sent as Base64 JPEG,
 * and the back key. Each test gets a fresh activity from launch, acts through Robolectric shadows
 * and reads the last URL loaded after idling the main looper. Config's coordinates and
 * MyJs.cameraFile are static, so whatever one test leaves in them is still there for later tests.
 */
package com.example.xinjiacheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every page URL the activity loads must start with this asset base; page() reads the same
     * files through AssetManager.
     */
    private static final String VIEWS = "file:///android_asset/newapp/views/";
    private MainActivity activity;
    private WebView view;
    private ShadowWebView web;

    /**
     * Uses the package's own launcher intent so the activity starts as it would from the home
     * screen; setup() takes it through create, start and resume before the WebView is looked up.
     */
    @Before
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.xinjiacheng");
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        view = activity.findViewById(R.id.web_parent);
        web = shadowOf(view);
    }

    private String page(String name) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one token; an empty asset would throw NoSuchElementException.
        return new Scanner(activity.getAssets().open("newapp/views/" + name), "UTF-8").useDelimiter("\\A").next();
    }

    private String loadedAfterIdle() {
        // Runs the main-looper tasks that are queued, so that any loads posted there have happened
        // before the last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return web.getLastLoadedUrl();
    }

    @Test
    public void launchShowsIndexWithBridge() throws Exception {
        assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(VIEWS + "index.html", web.getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertSame(activity.mMyjs, web.getJavascriptInterface("native"));
        assertTrue(page("index.html").contains("native.openCamera("));
    }

    @Test
    public void positionReachesConfig() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.25);
        location.setLongitude(121.5);
        // The stub LocationClient listens on the GPS provider, so this fix reaches MainActivity's
        // listener once the looper runs. The expected strings show the coordinates are stored as
        // plain decimal text.
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31.25", Config.latitude);
        assertEquals("121.5", Config.longitude);
    }

    @Test
    public void positionGoesToTheTwoPagesOnly() throws Exception {
        // Set directly, so the injected call gets known values without a location fix.
        Config.latitude = "30.5";
        Config.longitude = "114.25";
        WebViewClient client = web.getWebViewClient();
        // A true return means the client takes the link and loads it itself. Only GPS_27 and
        // out_registration get latlon('lat,lon') after they finish, and each page must define that
        // function.
        for (String name : new String[] {"GPS_27.html", "out_registration.html", "index.html"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, VIEWS + name));
            assertEquals(VIEWS + name, loadedAfterIdle());
            client.onPageFinished(view, VIEWS + name);
            if (!name.equals("index.html")) {
                assertEquals("javascript:latlon('30.5,114.25');", loadedAfterIdle());
                assertTrue(page(name).contains("function latlon("));
            }
        }
        // index.html got no injection, so it is still the last URL loaded.
        assertEquals(VIEWS + "index.html", loadedAfterIdle());
        // An outside link is also taken, but it is not loaded into the WebView; another activity
        // is started with that URI as its data.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/"));
        assertEquals(VIEWS + "index.html", loadedAfterIdle());
        assertEquals(Uri.parse("https://example.com/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void openCameraWithoutSdCardOnlyWarns() {
        // With the SD card removed, the bridge shows only the SD-card toast and never starts a
        // camera activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.mMyjs.openCamera("");
        assertEquals(activity.getString(R.string.sd_card_does_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private ShadowActivity.IntentForResult openCamera() {
        // Mounts storage first because openCamera starts a capture only when an SD card is
        // present; returns the request it queued.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.mMyjs.openCamera("");
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void openCameraStartsCaptureIntoMimitian() {
        ShadowActivity.IntentForResult started = openCamera();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(MyJs.CAMERA, started.requestCode);
        // EXTRA_OUTPUT must name the same file that the result handler reads later:
        // MyJs.cameraFile, a .jpg file in a mimitian folder.
        File out = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(MyJs.cameraFile, out);
        assertEquals("mimitian", out.getParentFile().getName());
        assertTrue(out.getName().endsWith(".jpg"));
    }

    @Test
    public void photoGoesToPageScaledIntoFrame() throws Exception {
        // Each row gives the capture width and height, then the width and height expected on the
        // page. So 1600x1200 must arrive as 800x600 and 600x1200 as 400x800, each keeping its
        // aspect ratio.
        int[][] sizes = {{1600, 1200, 800, 600}, {600, 1200, 400, 800}};
        for (int[] size : sizes) {
            ShadowActivity.IntentForResult started = openCamera();
            // Writes a real JPEG where the camera would have saved one, because the test runs with
            // no camera app.
            try (FileOutputStream out = new FileOutputStream(MyJs.cameraFile)) {
                Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
            String url = loadedAfterIdle();
            assertTrue(url.startsWith("javascript:getImg64('") && url.endsWith("');"));
            assertFalse(url.contains("\n"));
            // The prefix javascript:getImg64(' is 21 characters long and the closing '); is 3, so
            // only the Base64 is decoded. The bytes 0xFF 0xD8 are the JPEG start-of-image marker.
            byte[] jpeg = Base64.decode(url.substring(21, url.length() - 3), Base64.DEFAULT);
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
            Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertEquals(size[2], photo.getWidth());
            assertEquals(size[3], photo.getHeight());
        }
    }

    @Test
    public void cancelledCameraSendsNothing() {
        ShadowActivity.IntentForResult started = openCamera();
        // A cancelled capture must send no getImg64 call, so index.html stays the last URL.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(VIEWS + "index.html", loadedAfterIdle());
    }

    private boolean back() {
        // Sends only ACTION_DOWN; the return value tells whether the activity consumed the key.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backGoesBackInHistory() {
        web.setCanGoBack(true);
        assertTrue(back());
        assertEquals(1, web.getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTimeLeavesApp() throws Exception {
        assertTrue(back());
        assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
        // The test expects this pause to outlast the double-press window, so the next press does
        // not exit. The third press comes at once and falls inside the window, so it sends the
        // home intent and the process is killed.
        Thread.sleep(1300);
        back();
        assertNull(shadowOf(activity).getNextStartedActivity());
        back();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
