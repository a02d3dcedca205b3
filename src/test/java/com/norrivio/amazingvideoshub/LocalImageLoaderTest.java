/*
 * Checks LocalImageLoader's thumbnails for local video paths. load() must show the stub drawable
 * at once; once the main looper idles, a new drawable replaces it, and for a file with no readable
 * frame that drawable still holds the stub bitmap. A second test installs a shadow retriever that
 * counts release() calls to check that each file read frees its MediaMetadataRetriever.
 */
package com.norrivio.amazingvideoshub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.norrivio.amazingvideoshub.utils.LocalImageLoader;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class LocalImageLoaderTest extends AppTestBase {

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void showsTheStubImageWhileLoadingAndForAFileWithoutThumbnail() {
        // Bitmaps are compared with sameAs, which compares pixels, because the loader decodes its
        // own copy of the stub.
        Bitmap stub = BitmapFactory.decodeResource(app.getResources(), R.drawable.default_video);
        LocalImageLoader loader = new LocalImageLoader(app, R.drawable.default_video, true);
        ImageView view = new ImageView(app);

        loader.load("/sdcard/no-such-video.mp4", view);
        assertTrue(shown(view).sameAs(stub));
        BitmapDrawable whileLoading = (BitmapDrawable) view.getDrawable();
        idle();
        // A different drawable object shows that the loaded result was applied, not just the
        // placeholder left in place.
        assertNotSame(whileLoading, view.getDrawable());
        assertTrue(shown(view).sameAs(stub));

        // A second view for the same path must show the stub too, whether or not the loader reads
        // the file again.
        ImageView again = new ImageView(app);
        loader.load("/sdcard/no-such-video.mp4", again);
        assertTrue(shown(again).sameAs(stub));
    }

    /** Counts the retrievers let go of. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountingRetriever extends ShadowMediaMetadataRetriever {
        /**
         * The count is static because Robolectric makes one shadow per retriever, and it is reset
         * at the start of the test.
         */
        static int released;

        @Implementation
        protected void release() {
            // This replaces the shadow's release(), so the count is the only effect.
            released++;
        }
    }

    @Test
    @Config(shadows = CountingRetriever.class)
    public void releasesTheRetrieverOfEachFileRead() {
        CountingRetriever.released = 0;
        LocalImageLoader loader = new LocalImageLoader(app, R.drawable.default_video, false);
        ImageView view = new ImageView(app);

        loader.load("/sdcard/clip.mp4", view);
        idle();
        assertTrue(shown(view).sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.default_video)));
        // One load of one file must release exactly one retriever.
        assertEquals(1, CountingRetriever.released);
    }
}
