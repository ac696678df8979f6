/*
 * Loads one photo, lets a drag draw a rectangle over it, and on search crops the photo to that
 * rectangle, compresses it to JPEG and posts it from a background thread. The upload reads the
 * address from the server's redirect, and the UI thread then opens WebJobActivity on it. The touch
 * listener and search share the selection and start-point fields. The rectangle is kept in view
 * pixels and is converted to photo pixels only when search runs.
 */
package com.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.freesharpapps.reverse.image.search.R;
import com.image.crop.NetworkChecker;
import com.image.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Crop screen. Shows the photo named by the extra image_path, or the one shared through
 * SplashActivity.pendingIntent. A drag over the photo selects a rectangle; search uploads the
 * selection (the whole photo when nothing is selected) and opens WebJobActivity on the address
 * the upload server redirects to.
 */
public class SingleFrmCrop extends Activity {
    /**
     * Public, static and not final, so upload reads whatever value it holds when the search runs.
     */
    public static String uploadUrl = "https://www.google.com/searchbyimage/upload";

    private Bitmap photo;
    private ImageViewFull imageView;
    private View frame;
    /**
     * Held in the image view's own pixel coordinates and clipped to the view; while it is empty,
     * search sends the whole photo.
     */
    private final Rect selection = new Rect();
    /**
     * Where the current drag began, recorded on ACTION_DOWN and kept for the MOVE and UP events
     * that follow.
     */
    private float startX;
    private float startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_frm_crop);
        String path = getIntent().getStringExtra("image_path");
        try {
            // A path extra takes precedence over a shared stream; only decodeShared throws, and
            // both decoders return null for data they cannot decode.
            photo = path != null ? BitmapFactory.decodeFile(path) : decodeShared();
        } catch (IOException e) {
            photo = null;
        }
        // Ends the screen before any view is wired when the photo cannot be opened, so the
        // listeners below can rely on photo being set.
        if (photo == null) {
            AppUtils.showToast(this, "Can't open this photo");
            finish();
            return;
        }
        imageView = findViewById(R.id.cropImage);
        frame = findViewById(R.id.cropFrame);
        imageView.setImageBitmap(photo);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                }
                // Every event rebuilds the rectangle from the start point and the current finger
                // position, ordered with min and max so dragging up or left works too; start (200,
                // 150) with the finger at (50, 300) gives left 50, top 150, right 200, bottom 300.
                selection.set((int) Math.min(startX, event.getX()), (int) Math.min(startY, event.getY()),
                        (int) Math.max(startX, event.getX()), (int) Math.max(startY, event.getY()));
                // Clips to the view's bounds; intersect returns false and leaves the rectangle
                // unchanged when the drag lies wholly outside, so it is emptied here instead.
                if (!selection.intersect(0, 0, v.getWidth(), v.getHeight())) {
                    selection.setEmpty();
                }
                // The cast requires the frame's parent to be a FrameLayout; the margins place the
                // frame's top-left corner at the selection's corner.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
                params.leftMargin = selection.left;
                params.topMargin = selection.top;
                params.width = selection.width();
                params.height = selection.height();
                frame.setLayoutParams(params);
                // A tap with no drag gives an empty rectangle, which hides the frame.
                frame.setVisibility(selection.isEmpty() ? View.GONE : View.VISIBLE);
                // Returning true consumes the gesture, so the later MOVE and UP events keep
                // arriving at this listener.
                return true;
            }
        });
        findViewById(R.id.cropSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    /**
     * Decodes the EXTRA_STREAM URI of the intent SplashActivity kept; try-with-resources closes
     * the stream even when decoding fails.
     */
    private Bitmap decodeShared() throws IOException {
        Uri stream = SplashActivity.pendingIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream input = getContentResolver().openInputStream(stream)) {
            return BitmapFactory.decodeStream(input);
        }
    }

    private void search() {
        // Checks connectivity before any cropping or compression, so nothing is done while
        // offline.
        if (!new NetworkChecker(this).isConnected()) {
            AppUtils.showToast(this, "No Internet Connection");
            return;
        }
        Bitmap image = photo;
        if (!selection.isEmpty()) {
            // fitXY: the view shows the whole photo, scaled separately on each axis
            float scaleX = (float) photo.getWidth() / imageView.getWidth();
            float scaleY = (float) photo.getHeight() / imageView.getHeight();
            // With a 2000x1000 photo in a 500x500 view, scaleX is 4 and scaleY is 2, so the
            // selection (100, 50, 200, 150) becomes x 400, y 100, width 400, height 200; Math.max
            // keeps each side at least one pixel when a thin selection would round down to zero.
            image = Bitmap.createBitmap(photo, (int) (selection.left * scaleX), (int) (selection.top * scaleY),
                    Math.max(1, (int) (selection.width() * scaleX)), Math.max(1, (int) (selection.height() * scaleY)));
        }
        // Compression runs on the UI thread before the worker starts, so only the finished bytes
        // cross to the other thread.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The upload blocks on the network, which is why it runs on its own thread;
                    // both outcomes are passed back through runOnUiThread so the activity start
                    // and the toast happen on the main thread.
                    final String results = upload(jpeg.toByteArray());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The results come from the upload, not from a home screen search
                            MainTskActivity.isSearchRequested = false;
                            startActivity(new Intent(SingleFrmCrop.this, WebJobActivity.class).setData(Uri.parse(results)));
                        }
                    });
                } catch (IOException e) {
                    // Any IOException, including a reply without a redirect, ends here as a toast,
                    // and the screen stays open for another try.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(SingleFrmCrop.this, "Upload failed, try again");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posts the JPEG as the multipart field encoded_image and returns the address of the
     * redirect that answers it.
     */
    private static String upload(byte[] jpeg) throws IOException {
        // The nanoTime suffix makes it unlikely that the boundary text also appears inside the
        // JPEG bytes.
        String boundary = "----ImageSearch" + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
        try {
            // Redirects are not followed, so the Location header of the first reply stays
            // readable; following it would return the page behind the redirect and no address.
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Closing the stream completes the request body before any part of the reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                // One multipart part: the boundary line, the part headers, a blank line, then the
                // raw JPEG; the closing boundary ends with two dashes.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"encoded_image\"; filename=\"image.jpg\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                out.write(jpeg);
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            // Reading a header sends the request and waits for the reply.
            String location = connection.getHeaderField("Location");
            if (location == null) {
                // The status code appears only in the message; any reply without a Location header
                // counts as a failure.
                throw new IOException("No results address, status " + connection.getResponseCode());
            }
            return location;
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
