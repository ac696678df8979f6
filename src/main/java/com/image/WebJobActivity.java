/*
 * Runs an in-app browser on a JavaScript-enabled WebView, with a banner and an interstitial ad. On
 * creation it loads a word image search, a prepared search URL from SingleFrmLink, or an
 * http/https URL from the intent data. A long press registers the WebView for a context menu. The
 * menu's items depend on the hit-test type, and the chosen item sends the pressed URL to one
 * helper: save, view, copy, share, search or open externally. Saving uses DownloadManager and, on
 * API 23 and above, a Dexter storage permission check first. A saved image and leaving the screen
 * both advance an ad counter kept through AppUtils, and the interstitial shows when that counter
 * is a multiple of three.
 */
package com.image;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.freesharpapps.reverse.image.search.R;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.image.util.AppUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint({"NewApi"})
public class WebJobActivity extends AppCompatActivity {
    // Set to this activity in onCreate; the helpers use it for system services, toasts and
    // starting activities.
    private Context context;
    private InterstitialAd interstitialAd;
    private SpinKitView progressBar;
    private WebView webView;

    // Keeps every followed link inside this WebView and shows the spinner from the moment a link
    // is followed until the page finishes.
    class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebJobActivity.this.progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            // True tells the WebView the app handled the URL, since the loadUrl above already
            // started the load.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            WebJobActivity.this.progressBar.setVisibility(View.GONE);
        }
    }

    // Each helper below does nothing and returns false when the extra does not start with "http".
    // A null extra throws NullPointerException at that check.
    private boolean copyToClipboard(String extra) {
        if (!extra.startsWith("http")) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("websitelink", extra));
        }
        AppUtils.showToast(getApplicationContext(), "Copied to clipboard...");
        return true;
    }

    private boolean saveImage(String extra) {
        if (!extra.startsWith("http")) {
            return false;
        }
        // The quoted parts are literal, so the name is RPS_ plus date and time to the second plus
        // .png. Two saves in the same second get the same name.
        String timeStamp = new SimpleDateFormat("'RPS_'yyyyMMdd_HHmmss'.png'").format(new Date());
        try {
            // The ReversePhotos folder under external storage is created on the first save.
            File rpsDirectory = new File(Environment.getExternalStorageDirectory(), "ReversePhotos");
            if (!rpsDirectory.exists()) {
                rpsDirectory.mkdirs();
            }
            File destinationFile = new File(rpsDirectory.getAbsolutePath() + File.separator + timeStamp);
            DownloadManager downloadManager = (DownloadManager) this.context.getSystemService("download");
            DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(extra));
            // Both mobile data and Wi-Fi may carry the download.
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            downloadRequest.setDestinationUri(Uri.fromFile(destinationFile));
            // The download notification stays visible after completion.
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file exists only once the download ends; the download manager scans it then.
            downloadRequest.allowScanningByMediaScanner();
            if (downloadManager != null) {
                downloadManager.enqueue(downloadRequest);
            }
            AppUtils.showToast(this.context, "Starting download...");
            MediaScannerConnection.scanFile(this, new String[]{destinationFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            AppUtils.showToast(this.context, "Error occurred! " + e.getMessage());
            return false;
        }
        // Show an interstitial every third time, otherwise advance the counter
        int adCount = AppUtils.getAdCounter(this.context);
        // Counter 1 becomes 2, then 3. At 3 the ad shows if loaded and the counter resets to 1. If
        // the ad is not loaded, the counter stays at 3 and the next save tries again.
        if (adCount % 3 == 0) {
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
                AppUtils.setAdCounter(this.context, 1);
            }
        } else {
            AppUtils.setAdCounter(this.context, adCount + 1);
        }
        return true;
    }

    private boolean openInBrowser(String extra) {
        if (!extra.startsWith("http")) {
            return false;
        }
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(extra)));
        return true;
    }

    private boolean searchByImage(String extra) {
        if (!extra.startsWith("http")) {
            return false;
        }
        // The pressed image URL goes into the image_url query parameter of the search-by-image
        // endpoint, and the results load in this WebView.
        this.webView.loadUrl("http://www.google.com/searchbyimage?sbisrc=ff_1_1_1&image_url=" + extra);
        return true;
    }

    private boolean shareLink(String extra) {
        if (!extra.startsWith("http")) {
            return false;
        }
        Intent textIntent = new Intent("android.intent.action.SEND");
        textIntent.setType("text/plain");
        textIntent.putExtra("android.intent.extra.SUBJECT", "Link");
        textIntent.putExtra("android.intent.extra.TEXT", extra);
        // Checks that some app handles a text/plain ACTION_SEND before showing the chooser;
        // otherwise it shows a toast.
        if (textIntent.resolveActivity(this.context.getPackageManager()) != null) {
            this.context.startActivity(Intent.createChooser(textIntent, "Share using"));
        } else {
            AppUtils.showToast(this.context, "No app found on your phone which can perform this action");
        }
        return true;
    }

    private boolean loadLink(String extra) {
        if (!extra.startsWith("http")) {
            return false;
        }
        this.webView.loadUrl(extra);
        return true;
    }

    private void loadBannerAd() {
        // The banner is shown only after an ad loads and is hidden if loading fails.
        final AdView mAdView = findViewById(R.id.adsweb);
        mAdView.loadAd(new AdRequest.Builder().build());
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    // The interstitial loads once here and again after each close, so a fresh ad is pending for
    // the next counter hit.
    private void setupInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                WebJobActivity.this.loadInterstitialAd();
            }
        });
        loadInterstitialAd();
    }

    // Opens this app's system details page, where the user can change denied permissions.
    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 101);
    }

    private void loadInterstitialAd() {
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // Used only after a storage permission is permanently denied; the positive button leads to the
    // app settings page.
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                WebJobActivity.this.openAppSettings();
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

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        // AppUtils.setupActivity runs before super.onCreate and before the layout is set.
        AppUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webjobactivity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        this.context = this;
        loadBannerAd();
        setupInterstitialAd();
        this.progressBar = findViewById(R.id.progressBarFranceWeb);
        this.webView = findViewById(R.id.webView1);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new PageClient());
        // The static flags in MainTskActivity choose the start page. A word search appends
        // searchWord to an image-search query (tbm=isch); otherwise the URL prepared in
        // SingleFrmLink loads.
        if (MainTskActivity.isSearchRequested) {
            if (MainTskActivity.isWordSearch) {
                this.webView.loadUrl("https://www.google.com/search?site=imghp&tbm=isch&q=" + MainTskActivity.searchWord);
            } else {
                this.webView.loadUrl(SingleFrmLink.searchUrl);
            }
        } else if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            String scheme = data.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                this.webView.loadUrl(data.toString());
            }
        }
        // Registering inside the long press, then returning false, lets the default long-press
        // handling go on and open the context menu that is now attached.
        this.webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebJobActivity.this.registerForContextMenu(WebJobActivity.this.webView);
                return false;
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Captured once per menu so every item acts on the element that was pressed.
        final WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
        MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // On API 23 and above, the save runs only from the Dexter callback when all
                    // permissions are granted. A permanent denial opens the settings dialog with a
                    // toast. Below 23 the save runs directly, and its exceptions are dropped.
                    case 1:
                        if (Build.VERSION.SDK_INT >= 23) {
                            Dexter.withActivity(WebJobActivity.this).withPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    if (report.areAllPermissionsGranted()) {
                                        try {
                                            WebJobActivity.this.saveImage(hitTestResult.getExtra());
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (report.isAnyPermissionPermanentlyDenied()) {
                                        WebJobActivity.this.showPermissionDialog();
                                        AppUtils.showToast(WebJobActivity.this, "Please grant SDCard permission to Save Image");
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    token.continuePermissionRequest();
                                }
                            }).withErrorListener(new PermissionRequestErrorListener() {
                                @Override
                                public void onError(DexterError error) {
                                    AppUtils.showToast(WebJobActivity.this, "Error occurred! " + error.toString());
                                }
                            }).onSameThread().check();
                            // Breaks before the direct save because the callback above performs
                            // it.
                            break;
                        }
                        try {
                            WebJobActivity.this.saveImage(hitTestResult.getExtra());
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    case 2:
                        WebJobActivity.this.loadLink(hitTestResult.getExtra());
                        break;
                    // Ids 3 and 5 are the same action added to different menus; likewise 4 and 6,
                    // and 8 and 9.
                    case 3:
                    case 5:
                        WebJobActivity.this.copyToClipboard(hitTestResult.getExtra());
                        break;
                    case 4:
                    case 6:
                        WebJobActivity.this.shareLink(hitTestResult.getExtra());
                        break;
                    case 7:
                        WebJobActivity.this.searchByImage(hitTestResult.getExtra());
                        break;
                    case 8:
                    case 9:
                        WebJobActivity.this.openInBrowser(hitTestResult.getExtra());
                        break;
                }
                // Returns true for every id, so the click counts as handled.
                return true;
            }
        };
        // Images get the full image menu (ids 1, 2, 3, 4, 7, 8). Links get the link menu (ids 5, 6,
        // 9). Other types get no items.
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle(hitTestResult.getExtra());
            menu.add(0, 1, 0, "Save image").setOnMenuItemClickListener(menuItemClickListener);
            menu.add(0, 2, 0, "View image").setOnMenuItemClickListener(menuItemClickListener);
            menu.add(0, 3, 0, "Copy link").setOnMenuItemClickListener(menuItemClickListener);
            menu.add(0, 4, 0, "Share link").setOnMenuItemClickListener(menuItemClickListener);
            menu.add(0, 7, 0, "Search this").setOnMenuItemClickListener(menuItemClickListener);
            menu.add(0, 8, 0, "Open in Browser").setOnMenuItemClickListener(menuItemClickListener);
        } else if (hitTestResult.getType() == WebView.HitTestResult.ANCHOR_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            menu.setHeaderTitle(hitTestResult.getExtra());
            menu.add(0, 5, 0, "Copy Link").setOnMenuItemClickListener(menuItemClickListener);
            menu.add(0, 6, 0, "Share Link").setOnMenuItemClickListener(menuItemClickListener);
            menu.add(0, 9, 0, "Open in Browser").setOnMenuItemClickListener(menuItemClickListener);
        }
    }

    // Back walks the WebView history first. Only when no history is left does it leave the screen
    // and advance the ad counter.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history before leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Cleared on both exit paths before the activity finishes.
        AppUtils.webPageOpen = false;
        int adCount;
        // A fresh launch just finishes. A launch through the typed-intent path instead restores
        // isFresh and reopens MainTskActivity, so later exits behave like a fresh launch.
        if (SplashActivity.isFresh) {
            finish();
            adCount = AppUtils.getAdCounter(this.context);
            if (adCount % 3 == 0) {
                if (this.interstitialAd.isLoaded()) {
                    this.interstitialAd.show();
                    AppUtils.setAdCounter(this.context, 1);
                }
            } else {
                AppUtils.setAdCounter(this.context, adCount + 1);
            }
        } else {
            SplashActivity.isFresh = true;
            startActivity(new Intent(this, MainTskActivity.class));
            finish();
            adCount = AppUtils.getAdCounter(this.context);
            // Same counter rule as in saveImage, written with the test inverted: non-multiples of
            // three advance, and multiples show a loaded ad and reset to 1.
            if (adCount % 3 != 0) {
                AppUtils.setAdCounter(this.context, adCount + 1);
            } else if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
                AppUtils.setAdCounter(this.context, 1);
            }
        }
        // The superclass still receives Back after finish has been requested.
        return super.onKeyDown(keyCode, event);
    }
}
