/*
 * Home screen that offers several ways to search and a few side actions. A photo comes from the
 * camera or the media picker and lands in one shared temp file. onActivityResult then hands that
 * file's path to the crop screen. The link and word searches do not put their input on the Intent:
 * they store it in static fields and then start the next screen. On SDK 23 and up, gallery,
 * camera, crop and the saved-art screen first pass through requestStoragePermission, whose request
 * code picks the follow-up action. Gallery opens and word searches share a stored counter that
 * shows the interstitial on every third use.
 */
package com.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.freesharpapps.reverse.image.search.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.image.crop.NetworkChecker;
import com.image.saved.ArtWorkActivity;
import com.image.util.AppUtils;
import com.image.util.mProvider;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

@SuppressLint("NewApi")
public class MainTskActivity extends AppCompatActivity {


    /**
     * Static, so the value outlives this instance. Both search dialogs set it true, and the
     * gallery, camera and crop buttons reset it to false.
     */
    public static boolean isSearchRequested = false;
    /**
     * Holds the typed link or the typed word, whichever search was submitted last.
     */
    public static String searchQuery = "";

    /**
     * True after a word search and false after a link search. This tells the two query kinds in
     * searchQuery apart.
     */
    public static boolean isWordSearch = false;
    public static String searchWord;
    /**
     * Assigned to this in onCreate. The listeners use it as their Context, so it is null only
     * before that assignment.
     */
    private Activity hostActivity;
    /**
     * The one destination shared by camera output and copies of picked images, so each new photo
     * overwrites the last. It stays null until setupTempPhotoFile succeeds.
     */
    private File tempPhotoFile;
    private InterstitialAd interstitialAd;

    /**
     * The dialog cannot be cancelled, so only Exit or a successful Done closes it. Clear just
     * empties the field.
     */
    private void showLinkSearchDialog() {
        final Dialog dialog = new Dialog(MainTskActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.search_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);

        final EditText etINPUT = dialog.findViewById(R.id.etINPUT);
        etINPUT.setHint("e.g http://www.myweb.com/abc.png");

        Button clear = dialog.findViewById(R.id.maind_clear);
        Button done = dialog.findViewById(R.id.maind_done);
        Button exit = dialog.findViewById(R.id.maind_exit);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etINPUT.setText("");
            }
        });
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    NetworkChecker networkChecker = new NetworkChecker(hostActivity);
                    if (networkChecker.isConnected()) {
                        MainTskActivity.isSearchRequested = true;
                        MainTskActivity.isWordSearch = false;
                        String typedLink = etINPUT.getText().toString();
                        // The only check on the link is its length. Input of six characters or
                        // fewer is refused, while seven, such as "abc.png", passes.
                        if (typedLink.length() > 6) {
                            dialog.dismiss();
                            MainTskActivity.searchQuery = typedLink;
                            // The link reaches the next screen only through the static
                            // searchQuery, not through an Intent extra.
                            startActivity(new Intent(hostActivity, SingleFrmLink.class));
                            return;
                        }
                        AppUtils.showToast(hostActivity, "Type full link e.g http://www.yoursite.com/abc.png");
                        return;
                    }
                    AppUtils.showToast(hostActivity, "No Internet Connection");
                } catch (Exception e) {
                    // Any exception thrown while handling the link is shown using its own message.
                    AppUtils.showToast(hostActivity, e.getMessage());
                }
            }
        });
        dialog.show();
    }

    /**
     * Uses the same layout as the link dialog but with no hint, and it also drives the
     * interstitial counter.
     */
    private void showWordSearchDialog() {
        final Dialog dialog = new Dialog(MainTskActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.search_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);

        final EditText etINPUT = dialog.findViewById(R.id.etINPUT);
        Button clear = dialog.findViewById(R.id.maind_clear);
        Button done = dialog.findViewById(R.id.maind_done);
        Button exit = dialog.findViewById(R.id.maind_exit);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etINPUT.setText("");
            }
        });
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    NetworkChecker networkChecker = new NetworkChecker(hostActivity);
                    if (networkChecker.isConnected()) {
                        MainTskActivity.isSearchRequested = true;
                        MainTskActivity.isWordSearch = true;
                        MainTskActivity.searchWord = etINPUT.getText().toString();
                        // Any non-empty text is accepted, including text that is only spaces.
                        if (MainTskActivity.searchWord.length() > 0) {
                            dialog.dismiss();
                            MainTskActivity.searchQuery = MainTskActivity.searchWord;
                            // The interstitial is shown on every third count
                            int adCount = AppUtils.getAdCounter(hostActivity);
                            // Example: a counter at 1 becomes 2, and at 2 becomes 3. At 3 the ad
                            // shows if it is loaded and the counter resets to 1. If the ad is not
                            // loaded, the counter stays at 3, so the next search tries again.
                            if (adCount % 3 == 0) {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                    AppUtils.setAdCounter(hostActivity, 1);
                                }
                            } else {
                                AppUtils.setAdCounter(hostActivity, adCount + 1);
                            }
                            // WebJobActivity starts whether or not the interstitial was shown.
                            hostActivity.startActivity(new Intent(hostActivity, WebJobActivity.class));
                            return;
                        }
                        AppUtils.showToast(hostActivity, "Type any word in Text Box");
                        return;
                    }
                    AppUtils.showToast(hostActivity, "No Internet Connection");
                } catch (Exception e) {
                    AppUtils.showToast(hostActivity, "Try Again...");
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens this app's page in the system settings. Request code 101 falls to the default case in
     * onActivityResult, so its result is ignored.
     */
    private void openAppSettings() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        i.setData(uri);
        startActivityForResult(i, 101);
    }

    /**
     * Builds a fresh request each time. It runs once at setup and again from the listener's onAdClosed()
     * callback.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shown when a permission is permanently denied, since the system will not prompt again. Only
     * the settings page can grant it then.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Picks the output Uri. When storage is mounted, SDK 24 and up get a FileProvider content Uri
     * under the package name plus ".fileprovider", and older SDKs get a file Uri. Otherwise
     * mProvider.CONTENT_URI is used. The mounted branches need tempPhotoFile to be set. The result
     * comes back to onActivityResult under code 200.
     */
    private void launchCamera() {
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri savedUri = "mounted".equals(Environment.getExternalStorageState()) ? Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempPhotoFile) : Uri.fromFile(tempPhotoFile) : mProvider.CONTENT_URI;
        cameraIntent.putExtra("output", savedUri);
        cameraIntent.putExtra("return-data", true);
        startActivityForResult(cameraIntent, 200);
    }


    /**
     * Copies in 1 KB chunks until read returns -1. Example: 2500 bytes are written as 1024, 1024,
     * then 452. It does not close either stream; the caller's try-with-resources does that.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int bytesRead = input.read(buffer);
            if (bytesRead != -1) {
                output.write(buffer, 0, bytesRead);
            } else {
                return;
            }
        }
    }

    /**
     * The request code chooses the follow-up once everything is granted: 0 prepares the temp file,
     * 1 opens the gallery and counts the ad, 2 launches the camera, 3 picks an image for cropping,
     * and any other value opens ArtWorkActivity. onSameThread delivers the callbacks on the
     * calling thread.
     */
    private void requestStoragePermission(int requestCode) {
        Dexter.withActivity(this).withPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Skips any custom rationale and lets the system permission prompt appear right
                // away.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    // On SDK above 23, startup defers the temp file to this point. If the
                    // permission was refused then, the first later grant sets it up.
                    if (tempPhotoFile == null) {
                        setupTempPhotoFile();
                    }
                    // For code 0 the temp file is set up again. When it was null the previous step
                    // already did this, and the same path is assigned each time.
                    if (requestCode == 0) {
                        setupTempPhotoFile();
                    } else if (requestCode == 1) {
                        startActivity(new Intent(MainTskActivity.this.hostActivity, PhotosGallery.class));
                        int adCount = AppUtils.getAdCounter(MainTskActivity.this.hostActivity);
                        if (adCount % 3 == 0) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                AppUtils.setAdCounter(hostActivity, 1);
                            }
                        } else {
                            AppUtils.setAdCounter(hostActivity, adCount + 1);
                        }
                    } else if (requestCode == 2) {
                        MainTskActivity.this.launchCamera();
                    } else if (requestCode == 3) {
                        Intent intent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 100);
                    } else {
                        startActivity(new Intent(MainTskActivity.this, ArtWorkActivity.class));
                    }
                }
                // A fully granted report has no permanent denials, so at most one of these two
                // blocks acts. Code 3 falls to the last branch and gets the crop message.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    if (requestCode == 0) {
                        showPermissionRationale();
                        AppUtils.showToast(MainTskActivity.this, "Please grant SDCard permission to show photos for searching");
                    } else if (requestCode == 1 || requestCode == 4) {
                        showPermissionRationale();
                        AppUtils.showToast(MainTskActivity.this, "Please grant gallery permission to the View Photos");
                    } else if (requestCode == 2) {
                        showPermissionRationale();
                        AppUtils.showToast(MainTskActivity.this, "Please grant SDCard permission to save captured image");
                    } else {
                        showPermissionRationale();
                        AppUtils.showToast(MainTskActivity.this, "Please grant SDCard permission to crop photos");
                    }
                }
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                // Errors raised by the permission library itself are only reported in a toast;
                // nothing is retried.
                AppUtils.showToast(MainTskActivity.this, "Error occurred! " + error.toString());
            }
        }).onSameThread().check();
    }

    /**
     * The banner and the imagebb view take turns: callback onAdFailedToLoad hides the banner and
     * shows imagebb, and onAdLoaded does the reverse.
     */
    private void setupBannerAd() {
        final AdView adview = findViewById(R.id.adViewMain);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adview.setVisibility(View.GONE);
                findViewById(R.id.imagebb).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                adview.setVisibility(View.VISIBLE);
                findViewById(R.id.imagebb).setVisibility(View.GONE);
            }
        });
    }


    /**
     * Builds a mailto SENDTO intent whose subject comes from the app_name string, then lets the
     * user pick a mail app from a chooser.
     */
    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "support@apps.example", null));
        emailIntent.putExtra("android.intent.extra.EMAIL", "support@apps.example");
        emailIntent.putExtra("android.intent.extra.SUBJECT", "About " + getResources().getString(R.string.app_name));
        emailIntent.putExtra("android.intent.extra.TEXT", "");
        startActivity(Intent.createChooser(emailIntent, "Send Email..."));
    }

    /**
     * Must run before any path that calls interstitialAd.isLoaded or show. onCreate calls it
     * first. onAdClosed starts a new load so a fresh ad is ready for the next third count.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    /**
     * Bottom-aligned dialog. Close only dismisses it, while Exit dismisses it and finishes the
     * activity.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(MainTskActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Styling errors are swallowed so the dialog still shows.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        } catch (Exception e) {
        }
        LinearLayout rate = dialog.findViewById(R.id.maind_rate);
        LinearLayout moreapp = dialog.findViewById(R.id.maind_moreapp);
        LinearLayout exit = dialog.findViewById(R.id.maind_exit);
        LinearLayout close_btn = dialog.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent rateIntent = new Intent("android.intent.action.VIEW");
                    // Tries the market: scheme first. If no app handles it, startActivity throws
                    // and the web listing is tried instead. The dialog is dismissed either way.
                    rateIntent.setData(Uri.parse("market://details?id=" + MainTskActivity.this.getPackageName()));
                    MainTskActivity.this.startActivity(rateIntent);
                } catch (Exception e) {
                    try {
                        Uri webPage = Uri.parse("https://market.android.com/details?id=" + MainTskActivity.this.getPackageName());
                        Intent intent = new Intent("android.intent.action.VIEW", webPage);
                        MainTskActivity.this.startActivity(intent);
                    } catch (Exception e2) {
                        AppUtils.showToast(hostActivity, "No App Found to open link");
                    }

                }
                dialog.dismiss();
            }
        });
        moreapp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Unlike Rate, this leaves the dialog open after launching.
                    MainTskActivity.this.startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse("market://search?q=pub:SamplePublisher")));
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(hostActivity, "Couldn't find market");
                }
            }
        });
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                MainTskActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Uses the root of external storage when it is mounted, otherwise the app's private files
     * directory, with the same file name in both. If an exception is caught, tempPhotoFile keeps
     * its previous value.
     */
    private void setupTempPhotoFile() {
        try {
            tempPhotoFile = "mounted".equals(Environment.getExternalStorageState()) ? new File(Environment.getExternalStorageDirectory(), "temp_photo") : new File(getFilesDir(), "temp_photo");
        } catch (Exception e) {
            AppUtils.showToast(hostActivity, "No External Storage");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent i;
        // Cancelled or failed results do nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Picked image: copy it into the temp file before cropping
                    if (data != null) {
                        try {
                            // Overwrites tempPhotoFile with the picked image. Any error is shown,
                            // and no crop screen opens.
                            try (InputStream input = getContentResolver().openInputStream(data.getData());
                                 FileOutputStream output = new FileOutputStream(tempPhotoFile)) {
                                copyStream(input, output);
                            }
                            i = new Intent(this, SingleFrmCrop.class);
                            i.putExtra("image_path", tempPhotoFile.getPath());
                            startActivity(i);
                            return;
                        } catch (Exception e) {
                            AppUtils.showToast(hostActivity, "Error occurred! " + e.getMessage());
                            return;
                        }
                    }
                    return;
                case 200:
                    // Camera capture: the photo is already written to the temp file
                    try {
                        // If tempPhotoFile is null, getPath throws here and the catch returns
                        // without any message.
                        i = new Intent(this, SingleFrmCrop.class);
                        i.putExtra("image_path", tempPhotoFile.getPath());
                        startActivity(i);
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the exit dialog instead of finishing the activity. If the dialog
        // throws, the press does nothing.
        try {
            showExitDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        try {
            // A VmPolicy built with no detect options turns off every VM-level StrictMode check
            // for the process.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        } catch (Exception e) {

        }
        // Runs before hostActivity is assigned. That is fine because the interstitial setup never
        // reads it.
        setupInterstitialAd();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        this.hostActivity = this;
        setupBannerAd();
        // SDK thresholds differ. On SDK 23 exactly, the buttons take the permission path, while
        // startup takes the direct path.
        if (Build.VERSION.SDK_INT > 23) {
            // Request code 0 only prepares the temp file once access is granted; no screen opens.
            requestStoragePermission(0);
        } else {
            setupTempPhotoFile();
        }
        ImageView btnCamera = findViewById(R.id.mCamera);
        ImageView btnGallery = findViewById(R.id.mGallary);
        ImageView btnCrop = findViewById(R.id.mCrop);
        ImageView btnLinks = findViewById(R.id.mLinks);
        ImageView btnWord = findViewById(R.id.mWord);
        ImageView btnMore = findViewById(R.id.mMore);
        ImageView btnFB = findViewById(R.id.mFeedBack);
        ImageView btnRate = findViewById(R.id.mRate);
        ImageView btnShare = findViewById(R.id.mShare);
        btnRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String marketLink = "market://details?id=" + MainTskActivity.this.getPackageName();
                try {
                    // Unlike the exit dialog's Rate action, there is no web fallback here, only a
                    // toast.
                    MainTskActivity.this.startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse(marketLink)));
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(hostActivity, "Couldn't launch the market");
                }
            }
        });
        btnFB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from building or starting the mail chooser is reported as a
                    // mail-app problem.
                    MainTskActivity.this.sendFeedbackEmail();
                } catch (Exception e) {
                    AppUtils.showToast(hostActivity, "Please Update Your GMail");
                }
            }
        });
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // SDK 23 and up need the storage grant before ArtWorkActivity opens, through
                // request code 4.
                if (Build.VERSION.SDK_INT >= 23) {
                    MainTskActivity.this.requestStoragePermission(4);
                } else {
                    startActivity(new Intent(MainTskActivity.this, ArtWorkActivity.class));
                }
            }
        });
        btnWord.setOnClickListener(new OnClickListener() {
            @SuppressLint({"InlinedApi", "NewApi"})
            @Override
            public void onClick(View v) {
                showWordSearchDialog();
            }
        });
        btnLinks.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLinkSearchDialog();
            }
        });
        btnGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainTskActivity.isSearchRequested = false;
                // SDK 23 and up go through requestStoragePermission(1).
                if (Build.VERSION.SDK_INT < 23) {
                    // Below SDK 23 the gallery opens directly, and the same every-third-use
                    // counter logic runs here.
                    startActivity(new Intent(hostActivity, PhotosGallery.class));
                    int adCount = AppUtils.getAdCounter(hostActivity);
                    if (adCount % 3 == 0) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            AppUtils.setAdCounter(hostActivity, 1);
                        }
                    } else {
                        AppUtils.setAdCounter(hostActivity, adCount + 1);
                    }
                } else {
                    requestStoragePermission(1);
                }

            }
        });
        btnCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainTskActivity.isSearchRequested = false;
                // On SDK 23 and up, the storage grant comes before the camera so the temp file can
                // be written.
                if (Build.VERSION.SDK_INT >= 23) {
                    MainTskActivity.this.requestStoragePermission(2);
                } else {
                    MainTskActivity.this.launchCamera();
                }
            }
        });
        btnCrop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainTskActivity.isSearchRequested = false;
                if (Build.VERSION.SDK_INT < 23) {
                    // The picker result returns under code 100, where the image is copied into the
                    // temp file and sent to cropping.
                    Intent intent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100);
                    return;
                }
                MainTskActivity.this.requestStoragePermission(3);
            }
        });
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares plain text made of the app name and its store listing address, which is
                // built from the package name.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) + ":\nhttps://play.google.com/store/apps/details?id=" +
                        getPackageName());
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });
    }
}
