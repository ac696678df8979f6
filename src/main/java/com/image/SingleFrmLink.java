/*
 * Passes the search address through a static field rather than the intent, so searchUrl is set
 * before WebJobActivity is started; finishing straight away keeps this screen out of the back
 * stack.
 */
package com.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Turns the link typed on the home screen into the search-by-image address, then hands over to
 * WebJobActivity, which loads searchUrl.
 */
public class SingleFrmLink extends Activity {
    public static String searchUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchUrl = "http://www.google.com/searchbyimage?sbisrc=ff_1_1_1&image_url=" + MainTskActivity.searchQuery;
        startActivity(new Intent(this, WebJobActivity.class));
        finish();
    }
}
