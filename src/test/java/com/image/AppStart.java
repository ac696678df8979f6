/*
 * Goes through start-up the way a user would under Robolectric: storage is granted, SplashActivity
 * is created, and the main looper is advanced by one second so work the splash posted with a delay
 * up to that runs. The class named in the intent the splash fired is loaded by reflection, so the
 * test follows whichever screen the splash picks. That screen's decor view is then drawn into a
 * bitmap of its laid-out size, which relies on the native graphics mode set on the class.
 */
package com.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric: launches SplashActivity, lets its second pass, opens the
 * screen it routes to, prints that screen's name and writes a PNG of it to target/home.png.
 * Run: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        // The user allows storage when asked
        grantStorage();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = nextStarted();
        // Passes the splash's own intent, so the started screen sees the same extras and data a
        // real launch would give it.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Showing: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        // Width and height come from the laid-out decor view, which follows the screen qualifiers
        // in the Config annotation.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
