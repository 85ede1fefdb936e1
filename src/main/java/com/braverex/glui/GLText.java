package com.braverex.glui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A line of text. Its location is the bottom-left corner of the text box, which is drawn over
 * [0, width] x [-height, 0]. The text is drawn white, so the colour tints it.
 */
public class GLText extends GLImage {
    private GLFont font;
    private String text;
    private boolean changed;

    public GLText(GLFont font, String text) {
        super(null);
        this.font = font;
        setText(text);
    }

    /**
     * Changes the text and measures it at once; the texture is made when it is next drawn.
     */
    public void setText(String text) {
        if (text == null)
            text = "";
        if (text.equals(this.text))
            return;
        this.text = text;
        Paint.FontMetrics metrics = font.paint.getFontMetrics();
        setSize((float) Math.ceil(font.paint.measureText(text)),
                (float) Math.ceil(metrics.descent - metrics.ascent));
        changed = true;
    }

    @Override
    public void render(GLContext context) {
        if (changed) {
            changed = false;
            if (getTexture() != null)
                getTexture().release();
            int width = (int) getWidth(), height = (int) getHeight();
            if (width > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawText(text, 0, -font.paint.getFontMetrics().ascent, font.paint);
                setTexture(TextureManager.convertBitmapToTexture(bitmap));
                bitmap.recycle();
            } else
                setTexture(null);
        }
        context.effect.draw(getTexture(), 0, -getHeight(), getWidth(), getHeight(), red, green,
                blue, alpha);
    }
}
