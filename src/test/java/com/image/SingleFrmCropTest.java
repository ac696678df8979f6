/*
 * Runs the crop screen under Robolectric against a loopback upload server: before each test the
 * static upload address is aimed at that server, and a 200×100 PNG is opened in SingleFrmCrop. A
 * search click uploads off the main thread, so each check idles the main looper until the results
 * screen or a toast appears. The results address ends in the hash the server kept the upload
 * under, so assertUploaded can decode the JPEG actually sent and check its size.
 */
package com.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.freesharpapps.reverse.image.search.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import searchbyimage.UploadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SingleFrmCropTest extends AppTest {
    private UploadServer server;
    private SingleFrmCrop crop;

    @Before
    public void openPhoto() throws Exception {
        server = new UploadServer();
        // A static field, so it is set afresh before each test.
        SingleFrmCrop.uploadUrl = server.address() + "/upload";
        String photo = png("photo.png", 200, 100).getPath();
        crop = Robolectric.buildActivity(SingleFrmCrop.class, new Intent().putExtra("image_path", photo)).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void uploadsTheSelectionAndOpensTheResults() throws Exception {
        View image = crop.findViewById(R.id.cropImage);
        // 360dp at xhdpi (×2) gives 720px, and the 2:1 photo scaled to that width is 360px tall, a
        // scale of 3.6.
        assertEquals(720, image.getWidth());
        assertEquals(360, image.getHeight());
        // nothing selected: the whole photo
        assertUploaded(200, 100);
        // Drags from the image centre to y 400, which is past the image's 360px bottom edge.
        drag(image, 360, 180, 720, 400);
        View frame = crop.findViewById(R.id.cropFrame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(360, frame.getLayoutParams().width);
        // The frame is 720−360 = 360 wide but only 360−180 = 180 tall, so the selection is clipped
        // at the image's edge.
        assertEquals(180, frame.getLayoutParams().height);
        // Dividing by the 3.6 scale gives 360/3.6 = 100 and 180/3.6 = 50 photo pixels.
        assertUploaded(100, 50);
    }

    @Test
    public void failedSearchesStay() throws Exception {
        // A POST to a result path with an unknown hash gets a 404 from the server, so the upload
        // fails.
        SingleFrmCrop.uploadUrl = server.address() + "/result/none";
        crop.findViewById(R.id.cropSearch).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Upload failed, try again", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // With no active network the click is refused at once, since the toast is read here
        // without idling.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        crop.findViewById(R.id.cropSearch).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    /** Searches, and checks that the results open on the address for a JPEG of that size. */
    private void assertUploaded(int width, int height) throws Exception {
        crop.findViewById(R.id.cropSearch).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent results = nextStarted();
        assertEquals(WebJobActivity.class.getName(), results.getComponent().getClassName());
        String address = results.getDataString();
        assertTrue(address.startsWith(server.address() + "/result/"));
        byte[] jpeg = server.image(address.substring(address.lastIndexOf('/') + 1));
        Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(width, uploaded.getWidth());
        assertEquals(height, uploaded.getHeight());
    }

    /** Runs the main looper until the upload's thread has handed back, or five seconds pass. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Sleeping gives the worker thread time to progress, and idling then runs what it posted.
        // A timeout returns quietly and leaves the failure to the caller's assertions.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Sends one midpoint move between the down and up events, all at the same timestamp.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
