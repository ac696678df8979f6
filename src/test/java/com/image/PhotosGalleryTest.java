/*
 * Checks both galleries end to end: home button, gallery screen, a tap on the second cell, then
 * the crop intent. The system gallery reads from MediaRows, registered under the MediaStore
 * authority so that the real query in loadPaths reaches it; the saved gallery reads files placed
 * in ReversePhotos. Each photo file holds a single byte, not an image, because only paths and taps
 * are checked.
 */
package com.image;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.freesharpapps.reverse.image.search.R;
import com.image.saved.ArtWorkActivity;
import com.image.util.mProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PhotosGalleryTest extends AppTest {

    /** The host's MediaStore: one row a photo file that the test made. */
    public static class MediaRows extends mProvider {
        /**
         * Set by each test before the provider answers a query.
         */
        static String[] paths = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns come from the caller's projection, which loadPaths makes the single DATA
            // column, so each row carries one path.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows come back in array order and sortOrder is ignored, so the array order stands in
            // for newest first.
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
    }

    @Test
    public void galleryOpensTheTappedPhoto() throws Exception {
        MediaRows.paths = new String[]{photo(app.getCacheDir(), "new.jpg"), photo(app.getCacheDir(), "old.jpg")};
        // Registering under MediaStore.AUTHORITY makes the gallery's query for external images
        // land on this provider.
        Robolectric.buildContentProvider(MediaRows.class).create(MediaStore.AUTHORITY);
        // The second row fills the second cell, so the tapped path has to be old.jpg's.
        assertEquals(MediaRows.paths[1], tapSecond(R.id.mGallary, PhotosGallery.class));
    }

    @Test
    public void savedPicturesOpenTheTappedOne() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "ReversePhotos");
        saved.mkdirs();
        List<String> pictures = Arrays.asList(photo(saved, "RPS_20260101_000000.png"), photo(saved, "RPS_20260102_000000.png"));
        // Only membership is checked, because the saved gallery keeps listFiles order, which is
        // not fixed.
        assertTrue(pictures.contains(tapSecond(R.id.mMore, ArtWorkActivity.class)));
    }

    @Test
    public void emptyGalleryShowsAnEmptyGrid() {
        PhotosGallery gallery = Robolectric.buildActivity(PhotosGallery.class).setup().get();
        // With nothing registered for MediaStore in this test, the list comes back empty and so
        // does the grid.
        assertEquals(0, ((GridView) gallery.findViewById(R.id.photoGrid)).getCount());
    }

    /** Opens the screen from the home button, taps its second picture and returns the path the crop screen gets. */
    private String tapSecond(int button, Class<? extends PhotosGallery> screen) {
        home().findViewById(button).performClick();
        Intent open = nextStarted();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        GridView grid = Robolectric.buildActivity(screen, open).setup().get().findViewById(R.id.photoGrid);
        // Both files have to be listed, otherwise position 1 would not exist.
        assertEquals(2, grid.getCount());
        // Clicks position 1 without a view, since the listener only uses the position.
        grid.performItemClick(null, 1, 1);
        Intent crop = nextStarted();
        assertEquals(SingleFrmCrop.class.getName(), crop.getComponent().getClassName());
        return crop.getStringExtra("image_path");
    }

    private static String photo(File folder, String name) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[]{1});
        return file.getPath();
    }
}
