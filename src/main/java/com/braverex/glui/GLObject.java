package com.braverex.glui;

import android.opengl.Matrix;

import com.braverex.animation.DecrementalVectorAnimator;

import java.util.ArrayList;

/**
 * Base of the scene graph. Its transform, T(translation) R(rotation) S(scale) T(origin), is
 * multiplied into the effect's transform while it is presented. With detection on, it takes the
 * pointer when [0, width] x [0, height] of its local space covers it, and turns the pointer phases
 * into pointerDown/Up/Leave calls and clicks. Messages wait in its queue until the parent
 * container collects them.
 */
public class GLObject {
    public interface GLAction {
        void onAction(GLObject sender);
    }

    public interface PointerEvent {
        void onPointerDown(GLContext context);

        void onPointerUp(GLContext context);

        void onPointerLeave(GLContext context);
    }

    public static class GLMessage {
        public GLObject sender;
        public String message;

        public GLMessage(GLObject sender, String message) {
            this.sender = sender;
            this.message = message;
        }
    }

    // Messages not collected by anyone are dropped beyond this count.
    private static final int MAX_MESSAGES = 100;
    private static final float[] corner = new float[4], projected = new float[4];
    private static final float[] cornerX = new float[4], cornerY = new float[4];

    final ArrayList<GLMessage> messages = new ArrayList<>();

    private final GLVector translation = new GLVector();
    private final GLVector rotation = new GLVector();
    private final GLVector scaling = new GLVector(1, 1, 1);
    private final GLVector origin = new GLVector();
    private final GLVector size = new GLVector();
    private final float[] saved = new float[16];

    private boolean visible = true;
    private boolean detect = false;
    private boolean pressed = false;
    private GLAction clickAction;
    private PointerEvent pointerEvent;
    private DecrementalVectorAnimator mover;
    private double hideTime = -1;

    public GLObject() {
    }

    public void present(GLContext context) {
        if (mover != null) {
            mover.animate(context, translation);
            if (!mover.isAlive())
                mover = null;
        }
        if (hideTime >= 0) {
            hideTime -= context.elapsed;
            if (hideTime <= 0) {
                hideTime = -1;
                visible = false;
            }
        }
        if (!visible)
            return;

        float[] matrix = context.effect.getTransform();
        System.arraycopy(matrix, 0, saved, 0, 16);
        Matrix.translateM(matrix, 0, translation.x, translation.y, translation.z);
        if (rotation.x != 0)
            Matrix.rotateM(matrix, 0, rotation.x, 1, 0, 0);
        if (rotation.y != 0)
            Matrix.rotateM(matrix, 0, rotation.y, 0, 1, 0);
        if (rotation.z != 0)
            Matrix.rotateM(matrix, 0, rotation.z, 0, 0, 1);
        Matrix.scaleM(matrix, 0, scaling.x, scaling.y, scaling.z);
        Matrix.translateM(matrix, 0, origin.x, origin.y, origin.z);

        // Hit test before render, so objects drawn later (on top) take the pointer from this one.
        if (detect)
            processPointer(context, matrix);
        render(context);

        System.arraycopy(saved, 0, matrix, 0, 16);
    }

    /**
     * Draws the object in its local space; draws nothing here.
     */
    public void render(GLContext context) {
    }

    protected void pointerDown(GLContext context) {
    }

    protected void pointerUp(GLContext context) {
    }

    protected void pointerLeave(GLContext context) {
    }

    public void enableDetect(boolean enable) {
        detect = enable;
    }

    /**
     * Sets the one action run on a click (press and release over this object).
     */
    public void registerClickEvent(GLAction action) {
        clickAction = action;
        detect = true;
    }

    public void registerPointerEvent(PointerEvent event) {
        pointerEvent = event;
        detect = true;
    }

    public void enqueueMessage(GLMessage message) {
        if (messages.size() >= MAX_MESSAGES)
            messages.remove(0);
        messages.add(message);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Makes the object visible and cancels a pending hide.
     */
    public void show() {
        hideTime = -1;
        visible = true;
    }

    public void hide() {
        hideTime = -1;
        visible = false;
    }

    /**
     * Hides the object after the given milliseconds; a hide already pending keeps its time.
     */
    public void hide(double milliseconds) {
        if (!visible || hideTime >= 0)
            return;
        if (milliseconds <= 0)
            visible = false;
        else
            hideTime = milliseconds;
    }

    public void showList() {
        show();
    }

    /**
     * Animates the translation from one point to another, slowing down towards the end.
     */
    public void Move(GLVector from, GLVector to, double milliseconds) {
        translate(from);
        mover = new DecrementalVectorAnimator(from, to, milliseconds, 0);
    }

    public boolean isTransforming() {
        return mover != null;
    }

    public void translate(float x, float y, float z) {
        translation.x = x;
        translation.y = y;
        translation.z = z;
    }

    public void translate(GLVector vector) {
        translate(vector.x, vector.y, vector.z);
    }

    public GLVector getTranslation() {
        return translation;
    }

    public void setLocation(float x, float y) {
        translation.x = x;
        translation.y = y;
    }

    public void setCenter(float x, float y) {
        setLocation(x - getWidth() / 2, y - getHeight() / 2);
    }

    /**
     * Rotation in degrees about x, then y, then z.
     */
    public void rotate(float x, float y, float z) {
        rotation.x = x;
        rotation.y = y;
        rotation.z = z;
    }

    public void scale(float x, float y, float z) {
        scaling.x = x;
        scaling.y = y;
        scaling.z = z;
    }

    public void setOrigin(float x, float y, float z) {
        origin.x = x;
        origin.y = y;
        origin.z = z;
    }

    public void setSize(float width, float height, float depth) {
        size.x = width;
        size.y = height;
        size.z = depth;
    }

    public GLVector getSize() {
        return size;
    }

    public float getWidth() {
        return size.x;
    }

    public float getHeight() {
        return size.y;
    }

    private void processPointer(GLContext context, float[] matrix) {
        GLPointerState state = context.pointerState;
        if (state == GLPointerState.PointerDetect) {
            pressed = false;
            if (isInside(context, matrix))
                context.owner = this;
        } else if (state == GLPointerState.PointerDown) {
            if (context.owner == this) {
                pressed = true;
                pointerDown(context);
                if (pointerEvent != null)
                    pointerEvent.onPointerDown(context);
            }
        } else if (state == GLPointerState.PointerHold) {
            if (pressed && (context.owner != this || !isInside(context, matrix))) {
                pressed = false;
                pointerLeave(context);
                if (pointerEvent != null)
                    pointerEvent.onPointerLeave(context);
            }
        } else if (state == GLPointerState.PointerUp && pressed) {
            pressed = false;
            pointerUp(context);
            if (pointerEvent != null)
                pointerEvent.onPointerUp(context);
            if (clickAction != null && context.owner == this && isInside(context, matrix))
                clickAction.onAction(this);
        }
    }

    /**
     * Projects the corners of [0, width] x [0, height] to window coordinates (y up) and tests
     * whether the pointer lies in that quad. Quads reaching behind the eye are never hit.
     */
    private boolean isInside(GLContext context, float[] matrix) {
        for (int i = 0; i < 4; i++) {
            corner[0] = (i == 1 || i == 2) ? size.x : 0;
            corner[1] = i >= 2 ? size.y : 0;
            corner[2] = 0;
            corner[3] = 1;
            Matrix.multiplyMV(projected, 0, matrix, 0, corner, 0);
            if (projected[3] <= 0)
                return false;
            cornerX[i] = (projected[0] / projected[3] + 1) * context.width / 2;
            cornerY[i] = (projected[1] / projected[3] + 1) * context.height / 2;
        }
        // The quad is convex: the pointer is inside when it is on the same side of every edge.
        float sign = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            float cross = (cornerX[j] - cornerX[i]) * (context.pointerY - cornerY[i])
                    - (cornerY[j] - cornerY[i]) * (context.pointerX - cornerX[i]);
            if (sign == 0)
                sign = Math.signum(cross);
            else if (cross * sign < 0)
                return false;
        }
        return sign != 0;
    }
}
