/*
 * Draws one selectable option row: a bubble sprite in a height-by-height square at the left edge,
 * an optional text label filling the rest of the row, and a check icon over the bubble. The check
 * icon appears only when the pending GameStatus matches the setting chosen by the button's id. The
 * sprite and icon come from a two-slot data array that callers may share between buttons. draw
 * reads slot 0 again on every frame, so replacing that slot changes every button sharing the
 * array. release hands the sprite and icon captured at construction back to the renderer.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.core.AdHost;
import app.core.GameStatus;

import app.graphics.BubbleBoardRenderer;
import app.graphics.CurveData;

import view.ViewNode;

import app.util.ResourceLookup;

public final class OptionButton extends ViewNode {
    public final float[] iconPosition;
    public final AdHost state;
    public final CurveData sprite;
    public final Bitmap icon;
    public ResourceLookup labelItem;
    public final Paint fillPaint;
    public final Paint iconPaint;
    /**
     * Slot 0 holds a CurveData bubble and slot 1 the check Bitmap; a shorter array or other types
     * make the constructor throw.
     */
    public final Object[] data;
    /**
     * Offset of the bubble from the button's top-left corner, used so the bubble sits centred in
     * the left square.
     */
    public final float[] spritePosition;

    public OptionButton(
            float x,
            float y,
            float width,
            float height,
            Object[] data,
            String label,
            Paint textPaint,
            int adm
    ) {
        super(x, y, width, height);
        this.setId(adm);
        this.setPanelId(60);
        this.setTouchable(true);
        this.state = AdHost.getInstance();

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setColor(Color.TRANSPARENT);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setDither(true);

        this.iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.iconPaint.setColor(Color.TRANSPARENT);
        this.iconPaint.setDither(true);
        this.iconPaint.setAlpha(255);

        this.data = data;
        this.sprite = (CurveData) data[0];
        this.icon = (Bitmap) data[1];
        // Centres the sprite in the left square, taking startX and startY as its horizontal and
        // vertical size: height 40 and startX 30 give an offset of 5.
        float dxBall = (height - sprite.startX) / 2.0f;
        float dyBall = (height - sprite.startY) / 2.0f;
        spritePosition = new float[]{dxBall, dyBall};

        // Centres an icon of side endY on the sprite's first curve point: offset 5, point x 20 and
        // endY 16 give 5 + 20 - 8 = 17.
        float dxImg = dxBall + sprite.getPoint(0)[0] - sprite.endY / 2.0f;
        float dyImg = dyBall + sprite.getPoint(0)[1] - sprite.endY / 2.0f;
        iconPosition = new float[]{dxImg, dyImg};

        // The label starts after the left square (x + height) and takes the remaining width; it is
        // not touchable, so touches land on the button itself.
        if (label != null) {
            labelItem = new ResourceLookup(
                    x + height,
                    getY(),
                    width - height,
                    height,
                    textPaint,
                    0
            );
            labelItem.setId(getId());
            labelItem.setPanelId(getPanelId());
            labelItem.setText(label);
            labelItem.setTouchable(false);
            addChild(labelItem);
        }
    }

    /**
     * Does nothing for buttons built with a null label.
     */
    public final synchronized void setLabel(String label) {
        if (this.labelItem != null) {
            this.labelItem.setText(label);
        }
    }

    @Override
    public final void release() {
        // Recycles the sprite captured in the constructor, not whatever data[0] holds now.
        BubbleBoardRenderer resources = state.renderer;
        resources.recycleBubble(sprite);
        resources.recycleBitmap(icon);
    }

    @Override
    public final void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        canvas.drawRect(
                getX(),
                getY(),
                getX() + getWidth(),
                getY() + getHeight(),
                fillPaint
        );

        // Reads data[0] instead of the sprite field so that a bubble swapped into the shared array
        // is drawn at once; iconPaint's alpha dims only this bubble.
        var bitmap = ((CurveData) data[0]).curveBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            synchronized (bitmap) {
                canvas.drawBitmap(
                        bitmap,
                        getX() + spritePosition[0],
                        getY() + spritePosition[1],
                        iconPaint
                );
            }
        }

        if (icon != null && !icon.isRecycled()) {
            AdHost host = this.state;
            int id = this.getId();
            // Every switch branch overwrites this value, and ids outside 62..86 fall to false.
            boolean isShown = true;
            GameStatus status = (GameStatus) host.pendingStatus.get();
            if (status != null) {
                // the check icon is shown when the option of this button is the active one
                switch (id) {
                    case 62 -> isShown = (status.codeLength == 4);
                    case 63 -> isShown = (status.codeLength == 5);
                    case 64 -> isShown = (status.codeLength == 6);
                    case 65 -> isShown = (status.codeLength == 7);
                    case 66 -> isShown = (status.codeLength == 8);
                    case 67 -> isShown = (status.codeLength == 9);
                    // Ids 68 and 69 are opposites, so exactly one of them is checked; 70 is
                    // checked only while initiation mode is on as well.
                    case 68 -> isShown = (status.initiationMode);
                    case 69 -> isShown = (!status.initiationMode);
                    case 70 -> isShown = status.initiationMode && status.autocomplete;
                    case 71 -> isShown = (status.symbols == 0);
                    case 72 -> isShown = (status.symbols == 1);
                    case 73 -> isShown = (status.symbols == 2);
                    case 74 -> isShown = (status.symbols == 3);
                    // Here symbols 5 maps to id 75 and 4 to id 76, the reverse of the id order.
                    case 75 -> isShown = (status.symbols == 5);
                    case 76 -> isShown = (status.symbols == 4);
                    case 77 -> isShown = status.repeatedColors;
                    case 78 -> isShown = status.extraColors;
                    case 79 -> isShown = status.zoom;
                    case 80 -> isShown = status.sound;
                    case 81 ->
                            isShown = (status.palette == 0);
                    case 82 ->
                            isShown = (status.palette == 1);
                    case 83 -> isShown = (status.palette == 2);
                    case 84 -> isShown = (status.palette == 3);
                    case 85 -> isShown = status.autoCheck;
                    case 86 -> isShown = status.flash;
                    default -> isShown = false;
                }
                if (isShown) {
                    // A null paint means the check icon keeps full opacity, whatever iconPaint's
                    // alpha is.
                    canvas.drawBitmap(
                            icon,
                            getX() + iconPosition[0],
                            getY() + iconPosition[1],
                            null
                    );
                }
            }
        }
    }
}
