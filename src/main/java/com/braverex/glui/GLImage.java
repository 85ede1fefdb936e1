package com.braverex.glui;

/**
 * A textured rectangle of getWidth() x getHeight(), tinted by its colour and alpha. Its size
 * starts as the texture's size.
 */
public class GLImage extends GLObject {
    private GLTexture texture;
    float red = 1, green = 1, blue = 1, alpha = 1;

    public GLImage(GLTexture texture) {
        this.texture = texture;
        if (texture != null)
            setSize(texture.getWidth(), texture.getHeight());
    }

    /**
     * Changes the texture and keeps the current size.
     */
    public void setTexture(GLTexture texture) {
        this.texture = texture;
    }

    public GLTexture getTexture() {
        return texture;
    }

    public void setSize(float width, float height) {
        setSize(width, height, getSize().z);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setColor(GLColor color) {
        setColor(color.r, color.g, color.b);
    }

    public void setColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void render(GLContext context) {
        context.effect.draw(texture, 0, 0, getWidth(), getHeight(), red, green, blue, alpha);
    }
}
