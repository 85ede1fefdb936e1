package com.braverex.glui;

/**
 * An image that shows its pressed texture while held. It posts BUTTON_START on press, BUTTON_END
 * on release and BUTTON_CANCEL when the pointer leaves it.
 */
public class GLButton extends GLImage {
    private GLTexture normal;
    private GLTexture pressed;

    public GLButton(GLTexture normal, GLTexture pressed) {
        super(normal);
        this.normal = normal;
        this.pressed = pressed;
        enableDetect(true);
    }

    @Override
    protected void pointerDown(GLContext context) {
        // The texture set from outside is the one to come back to.
        normal = getTexture();
        setTexture(pressed);
        enqueueMessage(new GLMessage(this, "BUTTON_START"));
    }

    @Override
    protected void pointerUp(GLContext context) {
        setTexture(normal);
        enqueueMessage(new GLMessage(this, "BUTTON_END"));
    }

    @Override
    protected void pointerLeave(GLContext context) {
        setTexture(normal);
        enqueueMessage(new GLMessage(this, "BUTTON_CANCEL"));
    }
}
