/*
 * Builds a hidden hint node that draws a spec's curve bitmap vertically centered in its bounds.
 * When a spec is given, it also adds an image button at the spec's first point, tinted with the
 * current theme through the shared renderer. Pause, resume and release pass to the button, and
 * release also hands the spec back to the renderer.
 */
package app.view.hint;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.core.AdHost;

import app.graphics.BubbleBoardRenderer;
import app.graphics.CurveData;
import app.graphics.Palette;

import view.ViewNode;

import app.widget.ImageButton;

import util.MathUtil;

public final class HintShape extends ViewNode {
    public final BubbleBoardRenderer resources;
    public float centerX;
    public ImageButton hintImage;
    public CurveData hint;
    public final AdHost game;
    public float offsetY;
    public final float originX;
    /** How far the marker moves left when shown; where it rests when hidden. */
    public final float shiftX, targetY;

    public HintShape(float x, float y, float width, float height, CurveData imageSpec, float minGap) {
        super(x, y, width, height);
        this.game = AdHost.getInstance();
        this.resources = game.renderer;
        setId(103);
        setPanelId(103);
        setEnabled(true);
        setVisible(false);
        this.originX = x;
        this.shiftX = minGap;
        this.targetY = y;
        if (imageSpec != null) {
            this.hint = imageSpec;
            // Centers the curve vertically: height 40 and startY 30 give an offset of 5. A startY
            // taller than the shape gives a negative value, which is clamped to 0 so the image
            // stays at the top.
            this.offsetY = (getHeight() - imageSpec.startY) * 0.5f;
            if (offsetY < 0.0f) {
                offsetY = 0.0f;
            }
            this.centerX = imageSpec.getPoint(0)[0] + (imageSpec.endY * 0.5f);
            // Move the center left until it is more than minGap away from this shape's left edge.
            while (true) {
                float left = getX();
                float current = this.centerX;
                // Example: with left 100, minGap 10 and centerX 120, centerX steps down one unit
                // at a time to 89, where 100 - 89 = 11 first exceeds 10. A centerX already below
                // 90 is left as is.
                if (!(left - current <= minGap)) {
                    break;
                }
                this.centerX = current - 1.0f;
            }

            float size = MathUtil.scaleDifference(imageSpec.step, imageSpec.endY, 0.5f, imageSpec.endY);
            float imageX = getX() + imageSpec.getPoint(0)[0];
            // Subtracting half the size here, and again on x below, puts the button's center on
            // the first point, shifted down by offsetY like the curve.
            float imageY = getY() + imageSpec.getPoint(0)[1] - (0.5f * size) + offsetY;
            BubbleBoardRenderer bubbleBoardRenderer = this.resources;
            Bitmap decodeResource = bubbleBoardRenderer.loadScaledResource(size, size, 2131230855);
            AdHost adHost = bubbleBoardRenderer.host;
            // loadTheme runs before theme.currentTheme is read for the tint paint.
            adHost.loadTheme();
            Bitmap[] bitmaps = bubbleBoardRenderer.composeBitmapPair(2131230934, 2131230935, size, bubbleBoardRenderer.drawWithFilter(decodeResource, ((Palette) adHost.theme.currentTheme.get()).tertiaryPaint));
            this.hintImage = new ImageButton(imageX - (size * 0.5f), imageY, size, size, bitmaps);
            this.hintImage.setId(103);
            this.hintImage.setPanelId(getId());
            addChild(this.hintImage);
        }
    }

    @Override
    public final void resume() {
        if (this.hintImage != null) {
            this.hintImage.resume();
        }
    }

    @Override
    public final void release() {
        super.release();
        this.resources.recycleBubble(this.hint);
        if (this.hintImage != null) {
            this.hintImage.release();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        Bitmap bitmap = null;
        if (canvas != null) {
            if (this.hint != null) {
                bitmap = this.hint.curveBitmap;
            }
            // Skips drawing when there is no canvas, spec or bitmap, or when the bitmap was
            // already recycled. The bitmap's monitor is held while it is drawn.
            if (bitmap != null && !bitmap.isRecycled()) {
                synchronized (bitmap) {
                    canvas.drawBitmap(bitmap, getX(), getY() + this.offsetY, null);
                }
            }
        }
    }

    @Override
    public final void pause() {
        if (this.hintImage != null) {
            this.hintImage.pause();
        }
    }
}
