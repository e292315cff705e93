package com.common.android.social_network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

/** Sharing an image opens an ACTION_SEND chooser for the file, request code 100. */
public class NativeNetworkShareTest extends AppTestBase {
    @Test
    public void shareWithImageStartsTheChooserForResult() {
        // The file is never written; only its path is passed to shareWithImage.
        File image = new File(activity.getCacheDir(), "dish.png");
        SocialNetworkCenter.instance().getNativeNetWork().shareWithImage(image.getPath());
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // The chooser carries the actual send intent in its EXTRA_INTENT extra.
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
