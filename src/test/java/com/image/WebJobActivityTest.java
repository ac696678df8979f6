/*
 * Drives WebJobActivity's WebView through Robolectric shadows. The address arrives as intent data,
 * and page events are simulated by calling the installed WebViewClient. A long press is faked by
 * setting a hit-test result, firing the long-click listener and opening the context menu, which
 * shows as an AlertDialog. The type numbers are WebView.HitTestResult constants: 5 is an image, 8
 * an image inside a link, 7 a link and 1 an anchor.
 */
package com.image;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;

import com.freesharpapps.reverse.image.search.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebJobActivityTest extends AppTest {
    private static final String IMAGE = "https://example.com/cat.png";

    private WebJobActivity web;
    private WebView view;

    @Test
    public void spinnerShowsWhileAPageLoads() {
        open("https://example.com/results");
        assertEquals("https://example.com/results", shadowOf(view).getLastLoadedUrl());
        View spinner = web.findViewById(R.id.progressBarFranceWeb);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, "https://example.com/results");
        assertEquals(View.GONE, spinner.getVisibility());
        // Returning true means the activity loads the link itself, which shows the spinner again
        // and passes the address to loadUrl.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/next"));
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void onlyWebAddressesAreLoaded() {
        // A file: address is refused outright, and nothing reaches loadUrl.
        open("file:///sdcard/page.html");
        assertNull(shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void imageMenuActsOnTheLongPressedImage() {
        grantStorage();
        open("https://example.com/results");
        // Type 5 is a plain image, and all six actions are offered in this order.
        assertEquals(Arrays.asList("Save image", "View image", "Copy link", "Share link", "Search this", "Open in Browser"), menu(5, IMAGE));

        choose(5, IMAGE, "Save image");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1);
        assertEquals(Uri.parse(IMAGE), shadowOf(request).getUri());
        // Only the shape of the file name is checked, not its digits.
        assertTrue(shadowOf(request).getDestination().getPath().matches(".*/ReversePhotos/RPS_\\d{8}_\\d{6}\\.png"));

        // Type 8 is an image inside a link, and View image loads the image itself into this
        // WebView.
        choose(8, IMAGE, "View image");
        assertEquals(IMAGE, shadowOf(view).getLastLoadedUrl());

        choose(5, IMAGE, "Copy link");
        assertEquals(IMAGE, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        choose(5, IMAGE, "Share link");
        // With nothing registered to take a text/plain share, the activity reports this instead of
        // starting anything.
        assertEquals("No app found on your phone which can perform this action", ShadowToast.getTextOfLatestToast());
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.share";
        sharer.activityInfo.name = "Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        choose(5, IMAGE, "Share link");
        // Once an app resolves the share, the started intent wraps it in EXTRA_INTENT, as a
        // chooser does.
        assertEquals(IMAGE, ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        choose(5, IMAGE, "Search this");
        // The image address is appended as it is, with no URL encoding.
        assertEquals("http://www.google.com/searchbyimage?sbisrc=ff_1_1_1&image_url=" + IMAGE, shadowOf(view).getLastLoadedUrl());

        choose(5, IMAGE, "Open in Browser");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(IMAGE, browser.getDataString());
    }

    @Test
    public void imageThatCannotBeDownloadedIsReported() {
        grantStorage();
        open("https://example.com/results");
        // The scheme differs only in letter case, and saving it queues no download and shows the
        // error toast.
        choose(5, "httpS://example.com/cat.png", "Save image");
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error occurred! "));
    }

    @Test
    public void linkMenuIgnoresAddressesThatAreNotWeb() {
        open("https://example.com/results");
        // Type 7 is a link, and its menu has three entries, spelt with a capital L unlike the
        // image menu.
        assertEquals(Arrays.asList("Copy Link", "Share Link", "Open in Browser"), menu(7, "javascript:void(0)"));
        choose(1, "javascript:void(0)", "Open in Browser");
        assertNull(nextStarted());
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        open("https://example.com/results");
        // With history available, back goes back inside the WebView and the activity stays open.
        shadowOf(view).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(view).setCanGoBack(false);
        // With no history left, back finishes the activity without opening another screen.
        back();
        assertTrue(web.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void backAfterASharedPhotoGoesHome() {
        // A false flag sends back to the home screen and resets the flag to true.
        SplashActivity.isFresh = false;
        open("https://example.com/results");
        back();
        assertEquals(MainTskActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(SplashActivity.isFresh);
        assertTrue(web.isFinishing());
    }

    private void open(String address) {
        web = Robolectric.buildActivity(WebJobActivity.class, new Intent().setData(Uri.parse(address))).setup().get();
        view = web.findViewById(R.id.webView1);
    }

    private void back() {
        // Calls onKeyDown directly rather than dispatching a key event through the window.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Long-presses an element of the given hit type and returns the menu that opens. */
    private AlertDialog longPress(int type, String extra) {
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // The hit result is set first so that the listener and the menu see the faked element.
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        web.openContextMenu(view);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<String> menu(int type, String extra) {
        ListAdapter items = longPress(type, extra).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    private void choose(int type, String extra, String title) {
        // Re-runs the long press each time, so every choice acts on a freshly built menu, and a
        // missing title gives position -1.
        int position = menu(type, extra).indexOf(title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        // Lets posted work such as toasts and page loads run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
