/*
 * Lists image file paths, then shows them as a grid of thumbnails; tapping a cell starts
 * SingleFrmCrop with that cell's path as the image_path extra. onCreate calls loadPaths once, so
 * the grid shows the list as it was when the screen opened. Subclasses change only where the paths
 * come from by overriding loadPaths. The one list backs both the adapter and the click listener,
 * so a tapped position always maps to the path its cell shows.
 */
package com.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.freesharpapps.reverse.image.search.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the device's photos, newest first; a tap opens SingleFrmCrop on that photo.
 */
public class PhotosGallery extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_gallery);
        final List<String> paths = loadPaths();
        GridView grid = findViewById(R.id.photoGrid);
        // Resource id 0 is passed because getView never inflates a layout; it builds or reuses a
        // plain ImageView itself.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell can be cast safely because this adapter only ever returns
                // ImageViews.
                ImageView thumb = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                thumb.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at one eighth of the width and height, so a 4000x3000 photo becomes a
                // 500x375 thumbnail with one sixty-fourth of the pixels.
                options.inSampleSize = 8;
                // decodeFile gives null for a file it cannot read or decode, which leaves the cell
                // blank.
                thumb.setImageBitmap(BitmapFactory.decodeFile(getItem(position), options));
                return thumb;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(PhotosGallery.this, SingleFrmCrop.class).putExtra("image_path", paths.get(position)));
            }
        });
    }

    /**
     * The file paths of the photos in MediaStore.
     */
    protected List<String> loadPaths() {
        List<String> paths = new ArrayList<>();
        // Only the DATA column is requested, so the path is column 0; DATE_ADDED descending puts
        // the newest photo in the first cell.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query may return null, and then the list stays empty and the grid shows nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }
}
