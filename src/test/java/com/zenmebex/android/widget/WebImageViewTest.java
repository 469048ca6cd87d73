/*
 * Checks that WebImageView, pointed at a file the test server does not have, keeps its placeholder
 * and never calls its load-finished callback.
 */
package com.zenmebex.android.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.zenmebex.android.TestBackend;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Images loaded from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WebImageViewTest {
    @Rule public TestBackend backend = new TestBackend();

    @Test
    public void anImageTheServerDoesNotHaveKeepsThePlaceholder() throws Exception {
        WebImageView view = new WebImageView(backend.start());
        AtomicBoolean finished = new AtomicBoolean();
        view.setOnLoadFinished(() -> finished.set(true));
        Drawable placeholder = new ColorDrawable(Color.GRAY);
        view.setImageURL(backend.server.getBaseUrl() + "/apps/1698/files/none.png", placeholder);
        // The load runs off the main thread, so the test sleeps to give it time and then idles the
        // main looper to run any result posted back.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks identity, so even an equal copy of the placeholder would fail.
        assertSame(placeholder, view.getDrawable());
        assertFalse(finished.get());
    }
}
