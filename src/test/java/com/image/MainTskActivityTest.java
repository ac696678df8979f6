package com.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.freesharpapps.reverse.image.search.R;
import com.image.util.AppUtils;
import com.image.util.mProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test taps home-screen buttons, types into the dialog that opens and reads the next intent
 * queued, sometimes building that intent's screen to see what it loads.
 */
public class MainTskActivityTest extends AppTest {

    @Test
    public void wordSearchLoadsImageResults() {
        click(home(), R.id.mWord);
        search("cats");
        // loadedBy builds the results screen from this very intent and reads what its WebView
        // loaded, so the address is checked end to end.
        Intent results = nextStarted();
        assertEquals(WebJobActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("https://www.google.com/search?site=imghp&tbm=isch&q=cats", loadedBy(results));
    }

    @Test
    public void linkSearchLoadsSearchByImagePage() {
        click(home(), R.id.mLinks);
        Dialog dialog = search("http://example.com/a.png");
        // A well-formed link closes the dialog before the link screen starts.
        assertFalse(dialog.isShowing());
        Intent link = nextStarted();
        assertEquals(SingleFrmLink.class.getName(), link.getComponent().getClassName());
        // The link screen hands over as soon as it is created, so the next intent queued after
        // this line is the results screen.
        Robolectric.buildActivity(SingleFrmLink.class, link).setup();
        assertEquals("http://www.google.com/searchbyimage?sbisrc=ff_1_1_1&image_url=http://example.com/a.png", loadedBy(nextStarted()));
    }

    @Test
    public void searchDialogsRefuseBadInput() {
        MainTskActivity home = home();
        click(home, R.id.mWord);
        // An empty word only shows a toast and leaves the dialog open.
        assertTrue(search("").isShowing());
        assertEquals("Type any word in Text Box", ShadowToast.getTextOfLatestToast());
        click(home, R.id.mLinks);
        // A link cut short after the scheme is refused the same way: toast, dialog still open.
        Dialog dialog = search("http:/");
        assertTrue(dialog.isShowing());
        assertEquals("Type full link e.g http://www.yoursite.com/abc.png", ShadowToast.getTextOfLatestToast());
        // Clear empties the input but keeps the dialog up; exit then closes it.
        click(dialog, R.id.maind_clear);
        assertEquals("", ((EditText) dialog.findViewById(R.id.etINPUT)).getText().toString());
        click(dialog, R.id.maind_exit);
        assertFalse(dialog.isShowing());
        // With no active network, even a valid word is refused and the dialog stays open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(home, R.id.mWord);
        assertTrue(search("cats").isShowing());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoOpensTheCropScreen() {
        // With storage mounted, the camera is given a FileProvider URI for temp_photo on external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainTskActivity home = home();
        Intent camera = clickForResult(home, R.id.mCamera);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Uri output = camera.getParcelableExtra("output");
        assertEquals("content://com.freesharpapps.reverse.image.search.fileprovider/external/temp_photo", output.toString());
        // RESULT_OK with no data: the path sent on is where the camera was told to write, not
        // anything from the result intent.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted();
        assertEquals(SingleFrmCrop.class.getName(), crop.getComponent().getClassName());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temp_photo").getPath(), crop.getStringExtra("image_path"));
    }

    @Test
    public void cameraWritesThroughTheProviderWhenStorageIsNotMounted() throws Exception {
        // With storage removed, the camera is pointed at mProvider, which backs temp_photo in the
        // app's files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainTskActivity home = home();
        Intent camera = clickForResult(home, R.id.mCamera);
        assertEquals(mProvider.CONTENT_URI, camera.getParcelableExtra("output"));
        // Writes through the provider as a camera app would, then checks that the bytes landed in
        // the files folder.
        try (OutputStream out = app.getContentResolver().openOutputStream(mProvider.CONTENT_URI)) {
            out.write(new byte[]{1, 2, 3});
        }
        File photo = new File(app.getFilesDir(), "temp_photo");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(photo.toPath()));
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), nextStarted().getStringExtra("image_path"));
    }

    @Test
    public void pickedPhotoIsCopiedAndCropped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // Three arbitrary bytes, not an image; the test checks that they are copied, not that they
        // decode.
        Files.write(picked.toPath(), new byte[]{4, 5, 6});
        MainTskActivity home = home();
        Intent pick = clickForResult(home, R.id.mCrop);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker answers with a file URI, and the home screen passes the crop screen the path
        // of a copy.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted();
        assertEquals(SingleFrmCrop.class.getName(), crop.getComponent().getClassName());
        // Compares content rather than path, because where the copy goes is up to the home screen.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(crop.getStringExtra("image_path")).toPath()));
    }

    @Test
    public void cameraWorksWhenStorageIsAllowedAfterARefusalAtStart() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built without granting storage, so Dexter's start-up request is still pending for
        // refuseStorage to answer.
        MainTskActivity home = Robolectric.buildActivity(MainTskActivity.class).setup().get();
        // A one-time refusal followed by a later grant must still give the camera the FileProvider
        // URI.
        refuseStorage(false);
        grantStorage();
        Intent camera = clickForResult(home, R.id.mCamera);
        assertEquals("content://com.freesharpapps.reverse.image.search.fileprovider/external/temp_photo", camera.getParcelableExtra("output").toString());
    }

    @Test
    public void feedbackRateAndShare() {
        MainTskActivity home = home();
        click(home, R.id.mFeedBack);
        // The mail intent sits inside the started intent's EXTRA_INTENT, the way a chooser wraps
        // one.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("About Image Web Search", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(home, R.id.mRate);
        assertEquals("market://details?id=com.freesharpapps.reverse.image.search", nextStarted().getDataString());
        click(home, R.id.mShare);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Image Web Search:\nhttps://play.google.com/store/apps/details?id=com.freesharpapps.reverse.image.search",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitDialog() {
        MainTskActivity home = home();
        // Back does not finish the screen; it opens the exit dialog.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Close only dismisses the dialog; the screen keeps running.
        click(dialog, R.id.close_btn);
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // Each back press opens a new dialog, so the latest one is looked up again every time.
        click(ShadowDialog.getLatestDialog(), R.id.maind_rate);
        assertEquals("market://details?id=com.freesharpapps.reverse.image.search", nextStarted().getDataString());
        home.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.maind_moreapp);
        assertEquals("market://search?q=pub:SamplePublisher", nextStarted().getDataString());
        // Exit is tapped on the dialog opened by the last back press, the same one used for more
        // apps, and it finishes the screen.
        click(ShadowDialog.getLatestDialog(), R.id.maind_exit);
        assertTrue(home.isFinishing());
    }

    @Test
    public void storageRefusedForGoodLeadsToSettings() {
        // Storage is not granted, so the start-up permission request is pending and is refused for
        // good.
        MainTskActivity home = Robolectric.buildActivity(MainTskActivity.class).setup().get();
        refuseStorage(true);
        // Dismisses the dialog left by the start-up refusal, so the dialog checked below is the
        // one from the gallery tap.
        ShadowDialog.getLatestDialog().dismiss();
        click(home, R.id.mGallary);
        // A second permanent refusal, this time from the gallery button, gives the toast and a
        // settings dialog.
        refuseStorage(true);
        assertEquals("Please grant gallery permission to the View Photos", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Drains the requests queued before the tap, so the next one read is the settings screen.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // the permission requests that Dexter made
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper runs after the click so that any work the button posted is done before the
        // intent is read.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opened is this app's own details page.
        assertEquals("package:com.freesharpapps.reverse.image.search", settings.getDataString());
    }

    @Test
    public void bannerNeverLoadsAndTheAdCounterWaitsForAnAd() {
        MainTskActivity home = home();
        // Runs posted main-thread work first, so the visibility checks see the settled state.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, home.findViewById(R.id.adViewMain).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imagebb).getVisibility());
        // The counter starts at 1 and each word search adds one, giving 2 and then 3; it never
        // resets here because no interstitial is shown.
        for (int count = 2; count <= 3; count++) {
            click(home, R.id.mWord);
            search("cats");
            assertEquals(count, AppUtils.getAdCounter(home));
        }
        click(home, R.id.mGallary);
        assertEquals(PhotosGallery.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // At 3 the gallery still opens, and with no ad shown the count stays at 3.
        assertEquals(3, AppUtils.getAdCounter(home));
    }

    private static void click(Activity activity, int id) {
        // performClick calls the view's click listener directly, with no touch events.
        activity.findViewById(id).performClick();
    }

    /** Taps a home button that starts another app for its result, and returns that request. */
    private static Intent clickForResult(MainTskActivity home, int id) {
        click(home, id);
        // Gives back only the request's intent; its request code is not used.
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Types the text into the open search dialog and taps its search button. */
    private static Dialog search(String text) {
        // Relies on the tap before it having opened the dialog, which is then the latest.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etINPUT)).setText(text);
        click(dialog, R.id.maind_done);
        return dialog;
    }

    private static String loadedBy(Intent results) {
        // Builds the results screen from the given intent and reports the last URL its WebView was
        // asked to load.
        WebJobActivity web = Robolectric.buildActivity(WebJobActivity.class, results).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
    }
}
