package com.braverex.glui;

import static com.braverex.glui.GLPointerState.*;
import static org.junit.Assert.*;

import android.opengl.Matrix;

import com.braverex.extension.SlidePad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the GL toolkit: hit testing through the projections, pointer phases and clicks,
 * message bubbling, and the frame-timed parts (Move, hide, RecurrentTimer).
 */
@RunWith(RobolectricTestRunner.class)
public class GLObjectTest {
    private static final int W = 1280, H = 720;
    private final GLContext ctx = new GLContext();
    private final float[] projection = new float[16];
    private final List<String> log = new ArrayList<>();

    public GLObjectTest() {
        ctx.effect = new GLEffect();
        ctx.width = W;
        ctx.height = H;
        ctx.elapsed = 20;
        // The overlay projection of DeviceContainer: pixels, origin top left, y down
        Matrix.orthoM(projection, 0, 0, W, H, 0, -1, 1);
    }

    /** One frame; (x, yDown) in overlay pixels, turned into the bottom-up pointer MainRenderer gives. */
    private void frame(GLObject root, GLPointerState state, float x, float yDown) {
        ctx.pointerState = state;
        ctx.pointerX = x;
        ctx.pointerY = H - yDown;
        ctx.effect.setTransform(projection);
        root.present(ctx);
    }

    private GLObject area(float x, float y, float w, float h) {
        GLObject o = new GLObject();
        o.setLocation(x, y);
        o.setSize(w, h, 0);
        o.enableDetect(true);
        return o;
    }

    private Object ownerAt(GLObject root, float x, float yDown) {
        ctx.owner = null;
        frame(root, PointerDetect, x, yDown);
        return ctx.owner;
    }

    @Test
    public void hitTestThroughOrthoAndPerspective() {
        GLObject a = area(100, 50, 200, 100);
        assertSame(a, ownerAt(a, 150, 80));
        assertNull(ownerAt(a, 150, 200));
        assertNull(ownerAt(a, 350, 80));
        // A negative width (Curtain's halves) spans to the left of the location
        GLObject left = area(300, 50, -200, 100);
        assertSame(left, ownerAt(left, 150, 80));
        assertNull(ownerAt(left, 350, 80));

        // The later of two overlapping objects takes the pointer; a hidden one does not
        GLObject b = area(150, 50, 200, 100);
        GLContainer both = new GLContainer();
        both.add(a);
        both.add(b);
        assertSame(b, ownerAt(both, 200, 80));
        assertSame(a, ownerAt(both, 120, 80));
        b.setVisible(false);
        assertSame(a, ownerAt(both, 200, 80));

        // The 3D projection of DeviceContainer: a 1x1 quad two units ahead covers the centre
        GLObject wall = area(0, 0, 1, 1);
        wall.translate(-.5f, -.5f, -2);
        Matrix.perspectiveM(projection, 0, 80, (float) W / H, .1f, 10);
        assertSame(wall, ownerAt(wall, 640, 360));
        assertSame(wall, ownerAt(wall, 700, 300));
        assertNull(ownerAt(wall, 800, 360));
        // Turned round, the quad is behind the eye and never hit, though it projects onto the centre
        Matrix.rotateM(projection, 0, 180, 0, 1, 0);
        assertNull(ownerAt(wall, 640, 360));
    }

    private GLObject logged(GLObject o) {
        o.registerPointerEvent(new GLObject.PointerEvent() {
            public void onPointerDown(GLContext c) { log.add("down"); }
            public void onPointerUp(GLContext c) { log.add("up"); }
            public void onPointerLeave(GLContext c) { log.add("leave"); }
        });
        o.registerClickEvent(s -> log.add("ignored"));
        // The last click action registered is the one that runs
        o.registerClickEvent(s -> log.add("click"));
        return o;
    }

    private void press(GLObject o, float x, float yDown) {
        log.clear();
        ctx.owner = null;
        frame(o, PointerDetect, x, yDown);
        frame(o, PointerDown, x, yDown);
    }

    @Test
    public void pointerPhasesAndClicks() {
        // Registering a pointer event or a click turns detection on
        GLObject o = logged(new GLObject());
        o.setLocation(100, 50);
        o.setSize(200, 100, 0);

        press(o, 150, 80);
        frame(o, PointerHold, 160, 90);
        frame(o, PointerUp, 160, 90);
        assertEquals(List.of("down", "up", "click"), log);

        // Sliding off while held leaves; the release is then no click
        press(o, 150, 80);
        frame(o, PointerHold, 400, 80);
        frame(o, PointerUp, 400, 80);
        assertEquals(List.of("down", "leave"), log);

        // Released outside without a hold frame: up, but no click
        press(o, 150, 80);
        frame(o, PointerUp, 400, 80);
        assertEquals(List.of("down", "up"), log);

        // Another object taking the pointer (SlidePad after a drag) cancels the press
        press(o, 150, 80);
        ctx.owner = null;
        frame(o, PointerHold, 150, 80);
        frame(o, PointerUp, 150, 80);
        assertEquals(List.of("down", "leave"), log);

        // Nothing happens to an object that did not take the pointer in the Detect frame
        press(o, 400, 80);
        frame(o, PointerUp, 150, 80);
        assertEquals(List.of(), log);
    }

    @Test
    public void slidePadFollowsThePointerOnlyWhileItMoves() {
        SlidePad pad = new SlidePad();
        pad.setSize(W, H, 0);
        ctx.owner = null;
        frame(pad, PointerDetect, 100, 300);
        frame(pad, PointerDown, 100, 300);
        // 50 right and 50 up in the second frame of the drag: half of it at its mean speed
        ctx.moved = true;
        frame(pad, PointerHold, 150, 250);
        assertEquals(25, pad.getPositionX(), 1e-9);
        assertEquals(-25, pad.getPositionY(), 1e-9);

        // Held still, the pad stays where the drag took it
        ctx.moved = false;
        frame(pad, PointerHold, 150, 250);
        frame(pad, PointerHold, 150, 250);
        assertEquals(25, pad.getPositionX(), 1e-9);
        assertEquals(-25, pad.getPositionY(), 1e-9);
    }

    @Test
    public void buttonMessagesBubbleUpToTheHandlingContainer() {
        GLTexture normal = new GLTexture(0, 40, 30), pressed = new GLTexture(0, 40, 30);
        GLButton button = new GLButton(normal, pressed);
        button.setLocation(10, 10);
        GLContainer middle = new GLContainer();
        middle.add(button);
        List<GLObject.GLMessage> got = new ArrayList<>();
        GLContainer root = new GLContainer() {
            @Override
            public boolean processMessage(GLMessage message) {
                got.add(message);
                return true;
            }
        };
        root.add(middle);

        ctx.owner = null;
        frame(root, PointerDetect, 20, 20);
        frame(root, PointerDown, 20, 20);
        assertSame(pressed, button.getTexture());
        assertEquals(40, button.getWidth(), 0);
        frame(root, PointerHold, 20, 20);
        frame(root, PointerUp, 20, 20);
        assertSame(normal, button.getTexture());
        ctx.owner = null;
        frame(root, PointerDetect, 20, 20);
        frame(root, PointerDown, 20, 20);
        frame(root, PointerHold, 300, 300);
        assertSame(normal, button.getTexture());

        List<String> names = new ArrayList<>();
        for (GLObject.GLMessage m : got) {
            assertSame(button, m.sender);
            names.add(m.message);
        }
        assertEquals(List.of("BUTTON_START", "BUTTON_END", "BUTTON_START", "BUTTON_CANCEL"), names);
        // The root handled them: nothing is left queued on the way up
        assertTrue(middle.messages.isEmpty() && root.messages.isEmpty());
    }

    @Test
    public void moveHideAndTimersRunOnFrameTime() {
        GLObject o = new GLObject();
        GLContainer root = new GLContainer();
        root.add(o);
        // Move eases out: three quarters of the way at half time, exactly there at the end
        o.Move(new GLVector(0, 100, 0), new GLVector(0, 0, 0), 300);
        for (int t = 0; t < 140; t += 20)
            frame(root, PointerNone, 0, 0);
        float y = o.getTranslation().y;
        assertTrue("at 140 ms: " + y, y > 20 && y < 35 && o.isTransforming());
        for (int t = 140; t < 320; t += 20)
            frame(root, PointerNone, 0, 0);
        assertEquals(0, o.getTranslation().y, 0);
        assertFalse(o.isTransforming());

        // hide(ms) keeps a pending hide's time when called again; show() cancels it
        o.hide(100);
        frame(root, PointerNone, 0, 0);
        o.hide(100);
        for (int t = 20; t < 80; t += 20)
            frame(root, PointerNone, 0, 0);
        assertTrue(o.isVisible());
        frame(root, PointerNone, 0, 0);
        assertFalse(o.isVisible());
        o.show();
        o.hide(50);
        o.show();
        for (int t = 0; t < 100; t += 20)
            frame(root, PointerNone, 0, 0);
        assertTrue(o.isVisible());

        // RecurrentTimer ticks once per deadline offset + n * period, never at the start
        RecurrentTimer blinkOn = new RecurrentTimer(500, 0), blinkOff = new RecurrentTimer(1000, 500);
        StringBuilder ticks = new StringBuilder();
        ctx.elapsed = 100;
        for (int t = 100; t <= 2500; t += 100) {
            blinkOn.Count(ctx);
            blinkOff.Count(ctx);
            if (blinkOn.Tick())
                ticks.append(" on").append(t);
            if (blinkOff.Tick())
                ticks.append(" off").append(t);
        }
        assertEquals(" on500 on1000 on1500 off1500 on2000 on2500 off2500", ticks.toString());
    }
}
