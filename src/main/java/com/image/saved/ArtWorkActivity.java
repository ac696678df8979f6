/*
 * Keeps the gallery's grid and tap handling and replaces only where the paths come from: the files
 * in the ReversePhotos folder of external storage.
 */
package com.image.saved;

import android.os.Environment;

import com.image.PhotosGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery over the pictures saved from results pages, which WebJobActivity downloads into
 * ReversePhotos.
 */
public class ArtWorkActivity extends PhotosGallery {

    @Override
    protected List<String> loadPaths() {
        List<String> paths = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, which leaves an empty
        // grid; files come in listFiles order, unsorted.
        File[] files = new File(Environment.getExternalStorageDirectory(), "ReversePhotos").listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }
}
