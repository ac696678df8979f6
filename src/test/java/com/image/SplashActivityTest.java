/*
 * Checks where the splash screen sends the user. A plain launch opens MainTskActivity after one
 * second and resets the shared static state. A shared photo, once storage is granted, opens the
 * crop screen on that photo, and refusing storage ends the splash with a toast.
 */
package com.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest extends AppTest {

    @Test
    public void launchOpensHomeAfterOneSecond() {
        // Both fields are seeded opposite to the expected end state, so the assertions below prove
        // the launch changed them.
        SplashActivity.isFresh = false;
        SplashActivity.pendingIntent = new Intent();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling 900 ms and then 100 more shows that nothing starts before the full second and
        // something does at it.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(nextStarted());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainTskActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(SplashActivity.isFresh);
        assertNull(SplashActivity.pendingIntent);
    }

    @Test
    public void sharedPhotoOpensTheCropScreen() throws Exception {
        grantStorage();
        share(Uri.fromFile(png("shared.png", 64, 48)));
        Intent crop = nextStarted();
        assertEquals(SingleFrmCrop.class.getName(), crop.getComponent().getClassName());
        assertFalse(SplashActivity.isFresh);
        SingleFrmCrop screen = Robolectric.buildActivity(SingleFrmCrop.class, crop).setup().get();
        // The bitmap given to the crop view keeps the shared photo's 64×48 size.
        Bitmap shown = ((BitmapDrawable) ((ImageViewFull) screen.findViewById(com.freesharpapps.reverse.image.search.R.id.cropImage)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
    }

    @Test
    public void sharedPhotoRefusedFinishes() {
        // Whether storage is denied for good or just this once, the outcome is the same toast and
        // finish.
        for (boolean forGood : new boolean[]{true, false}) {
            // The toast record is cleared so the second pass cannot pass on the first pass's
            // toast.
            ShadowToast.reset();
            SplashActivity splash = share(Uri.parse("content://nowhere/photo.png")).get();
            refuseStorage(forGood);
            assertEquals("Allow all permissions then try", ShadowToast.getTextOfLatestToast());
            assertTrue(splash.isFinishing());
        }
    }

    private ActivityController<SplashActivity> share(Uri photo) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, photo);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, send).setup();
        // Idles a full second, the delay a plain launch needs before it opens a screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return splash;
    }
}
