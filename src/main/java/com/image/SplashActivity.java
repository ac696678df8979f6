/*
 * Shows a splash layout for one second, then routes the launch based on the starting intent. A
 * plain launch, meaning the intent lacks a MIME type or an action, resets the two static fields
 * and opens MainTskActivity. An intent carrying both a type and an action is stored in
 * pendingIntent with isFresh cleared, then SingleFrmCrop opens. On API 23 and above that hand-off
 * waits for a storage permission check through Dexter. Any exception during routing falls back to
 * the plain launch.
 */
package com.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.freesharpapps.reverse.image.search.R;
import com.image.util.AppUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class SplashActivity extends Activity {
    /**
     * Starts true and stays true on a plain launch; false means the launch came with a typed
     * intent. WebJobActivity reads it when Back leaves the screen and sets it back to true.
     */
    public static boolean isFresh = true;
    /**
     * Holds the incoming typed intent for the screen opened next; null on every plain-launch path.
     */
    public static Intent pendingIntent;
    private String intentAction = null;
    private String intentType = null;

    /**
     * The empty body swallows Back, so the splash stays until the delayed task runs.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // The Handler is created on the main thread, so run executes there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent intent;
                try {
                    intent = SplashActivity.this.getIntent();
                    SplashActivity.this.intentType = intent.getType();
                    SplashActivity.this.intentAction = intent.getAction();
                    // A launcher start normally has an action but no type, so it takes this
                    // branch.
                    if (SplashActivity.this.intentType == null || SplashActivity.this.intentAction == null) {
                        SplashActivity.isFresh = true;
                        SplashActivity.pendingIntent = null;
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainTskActivity.class));
                    } else if (Build.VERSION.SDK_INT >= 23) {
                        // onSameThread makes Dexter deliver the callbacks on the calling thread,
                        // here the main thread.
                        Dexter.withActivity(SplashActivity.this).withPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // Any denial, plain or permanent, ends the splash with a message.
                                if (report.areAllPermissionsGranted()) {
                                    SplashActivity.isFresh = false;
                                    SplashActivity.pendingIntent = intent;
                                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, SingleFrmCrop.class));
                                    SplashActivity.this.finish();
                                } else {
                                    AppUtils.showToast(SplashActivity.this, "Allow all permissions then try");
                                    SplashActivity.this.finish();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Skips any custom rationale and lets the system permission dialog
                                // appear.
                                token.continuePermissionRequest();
                            }
                        }).withErrorListener(new PermissionRequestErrorListener() {
                            @Override
                            public void onError(DexterError error) {
                                AppUtils.showToast(SplashActivity.this, "Error occurred! " + error.toString());
                            }
                        }).onSameThread().check();
                        // Returns before the finish below because the permission callback finishes
                        // the activity once the result is known.
                        return;
                    } else {
                        SplashActivity.isFresh = false;
                        SplashActivity.pendingIntent = intent;
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, SingleFrmCrop.class));
                    }
                    // Reached by both branches that need no permission check.
                    SplashActivity.this.finish();
                } catch (Exception e) {
                    // Any exception while reading the intent or starting an activity is handled
                    // like a plain launch.
                    SplashActivity.isFresh = true;
                    SplashActivity.pendingIntent = null;
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainTskActivity.class));
                    SplashActivity.this.finish();
                }
            }
        }, 1000);
    }
}
