/*
 * Tests build on it by granting storage and opening screens, then reading what each screen started
 * from the application's shadow. Permission answers work in two ways: grantStorage sets them on
 * the application before anything asks, while refuseStorage answers a request Dexter has already
 * launched by driving its DexterActivity. resetState runs before each test so that no test depends
 * on the order the tests run in.
 */
package com.image;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's static state (and FileProvider's cached folders, which change
 * with each test's storage) reset before each test, and the user's answers to
 * the storage permission request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Every screen's plain startActivity intents queue on this application's shadow, which
     * nextStarted reads.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetState() throws Exception {
        // Dexter's static instance is cleared through reflection so that a request left over from
        // an earlier test does not carry into this one.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The app's own static flags go back to their start values.
        SplashActivity.isFresh = true;
        SplashActivity.pendingIntent = null;
        MainTskActivity.isSearchRequested = false;
    }

    void grantStorage() {
        // Grants both storage permissions up front, so permission checks made after this call
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The home screen, with storage allowed. */
    MainTskActivity home() {
        grantStorage();
        // setup runs create, start and resume, leaving the screen visible and its views clickable.
        return Robolectric.buildActivity(MainTskActivity.class).setup().get();
    }

    Intent nextStarted() {
        // Returns the oldest intent not yet read and removes it from the queue, or gives null when
        // none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Writes a blank PNG of that size to the cache folder. */
    File png(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers Dexter's pending request with a refusal, for good or for this time only. */
    void refuseStorage(boolean forGood) {
        // The refusal goes through the DexterActivity that Dexter started, built from the intent
        // it queued.
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, nextStarted()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        for (String permission : request.requestedPermissions) {
            // The rationale flag marks the kind of refusal: false stands for a user who chose not
            // to be asked again, true for a refusal this time only.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !forGood);
        }
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Delivers a refusal for every requested permission at once.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
    }
}
