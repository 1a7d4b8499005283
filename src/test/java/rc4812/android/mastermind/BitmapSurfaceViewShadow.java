/*
 * Replaces the surface of every SurfaceView with one holder whose canvas draws into an ARGB bitmap
 * of the size last set. Every post stores a fresh copy of that bitmap, so a test can read the
 * latest frame from its own thread. createSurface fires the created and changed callbacks a real
 * surface would send once shown.
 */
package rc4812.android.mastermind;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface: Robolectric gives a SurfaceView none, so this holder hands out a canvas over
 * a bitmap of the fixed size and keeps the last frame posted.
 */
@Implements(SurfaceView.class)
public class BitmapSurfaceViewShadow extends ShadowSurfaceView {
    private final BitmapHolder holder = new BitmapHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public BitmapHolder getBitmapHolder() {
        return holder;
    }

    public static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Until setFixedSize is called, the surface is 1 by 1.
         */
        private int w = 1, h = 1;
        private Bitmap bitmap;
        private volatile Bitmap lastPosted;

        @Override
        public void setFixedSize(int width, int height) {
            w = width;
            h = height;
            // Dropping the bitmap makes the next lock allocate one of the new size.
            bitmap = null;
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public synchronized Canvas lockCanvas(Rect dirty) {
            // Every lock wraps the same bitmap, so a frame draws over the one before unless the
            // renderer clears it.
            if (bitmap == null) bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            return new Canvas(bitmap);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // A copy, so the render thread's next frame cannot change what the test reads; the
            // volatile field makes the copy visible across threads.
            lastPosted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, w, h);
        }

        public Bitmap getLastPosted() {
            return lastPosted;
        }

        /** Reports the surface as created, as a real one would once shown. */
        public void createSurface() {
            // Created comes before changed, the same order a real surface uses.
            for (SurfaceHolder.Callback cb : getCallbacks()) cb.surfaceCreated(this);
            emitSurfaceChanged(PixelFormat.RGBA_8888, w, h);
        }
    }
}
