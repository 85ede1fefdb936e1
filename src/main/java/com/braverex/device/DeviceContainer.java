/*
 * Renders the 3D room view and its 2D overlay. Rooms are loaded once from the home data at
 * construction, and one of them is active at a time. Each frame builds a perspective projection
 * from the active room's field of view times a zoom scale, rotates it by the slider's drag offsets
 * and draws the room. It then switches to a pixel-space orthographic projection for the room
 * overlay and the child controls. Rooms change through messages from children or through a delayed
 * switch after show(). Each switch persists the room id and resets the view and zoom.
 */
package com.braverex.device;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.braverex.animation.DecrementalScalarAnimator;
import com.braverex.app.Room;
import com.braverex.app.Slider;
import com.braverex.app.items.Space;
import com.braverex.camera3D.Camera3D;
import com.braverex.extension.CountdownTimer;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLPointerState;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.util.FileManager;

import java.util.ArrayList;

public class DeviceContainer extends GLContainer {
    /**
     * Bounds in degrees for the effective field of view; setDefaultFov turns them into scale
     * limits relative to the active room's own FOV.
     */
    public static final int MIN_FOV = 50;
    public static final int MAX_FOV = 110;

    private Context context;
    private float[] matrix = new float[16];

    private Room activeRoom = null;
    private ArrayList<Room> rooms = new ArrayList<Room>();
    private Navigator roomNavigator;
    private GLButton exitButton;
    /**
     * Layout waits for the first present() because the surface size is only known from the
     * GLContext then.
     */
    private boolean arranged = false;

    private boolean isDoubleClick = false;
    private double maxFovScale;
    private double  minFovScale;
    private double currentFov;
    private double fovScale;
    private DecrementalScalarAnimator fovAnimator;

    /**
     * Non-null only between a show() that found a room mismatch and the frame where its countdown
     * reaches zero.
     */
    private CountdownTimer timer = null;

    /**
     * Yaw and pitch in degrees, recomputed from the slider every frame and exposed statically for
     * other code to read.
     */
    public static double rotation;
    public static double rotationY ;

    public DeviceContainer(Context context) {
        this.context = context;

        // The navigator is created and added before loadRooms() because each Room is constructed
        // with it and loadRooms() calls showInform on it.
        roomNavigator = new Navigator();
        roomNavigator.setVisible(false);
        add(roomNavigator);

        loadRooms();

        exitButton = new GLButton(TextureManager
                .loadTextureFromUI("main/logo_icon.png"), TextureManager
                .loadTextureFromUI("main/logo_icon_tap.png"));
        add(exitButton);
        exitButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.appHandler
                        .sendEmptyMessage(48);
            }
        });
    }

    @Override
    public void present(GLContext context) {
        if (!arranged) {
            arrange(context);
            arranged = true;
        }

        processIdleTime(context);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        // Math.abs guards against a negative aspect; a zero height would still divide by zero.
        float aspect = Math.abs((float) context.width / (float) context.height);
        double fov = currentFov * fovScale;
        Matrix.perspectiveM(matrix, 0, (float) fov, aspect, 0.1f, 10.0f);

        // Slider offsets are divided by a seventieth of the shorter screen side; with a 700-pixel
        // side the divisor is 10, so dragging 300 gives -30 degrees of yaw.
        rotation = -Slider.positionX
                / (Math.min(context.width, context.height) / 70.0);
        rotationY = -Slider.positionY
                / (Math.min(context.width, context.height) / 70.0);

        // Clamping must happen before the rotation is applied so the camera never pitches past
        // straight up or down.
        processRotationY();

        // Pitch is applied about the negated X axis before the yaw about Y.
        Matrix.rotateM(matrix, 0, (float) rotationY, -1.0f, 0, 0);
        Matrix.rotateM(matrix, 0, (float) rotation, 0.0f, 1.0f, 0);

        context.effect.setTransform(matrix);

        // Draw items of active scene
        if (activeRoom != null) {
            activeRoom.present(context);
            collectMessages(activeRoom);
        }

        // Top-left origin with y growing downward, in context pixels, for overlay and UI drawing.
        Matrix.orthoM(matrix, 0, 0, context.width, context.height, 0, -1.0f,
                1.0f);
        context.effect.setTransform(matrix);

        if (activeRoom != null) {
            activeRoom.presentOverlay(context);
        }

        // The zoom animation advances after the room has drawn, so a new scale takes effect on the
        // next frame.
        resetFovAnimate(context);
        super.present(context);

        if (timer != null) {
            // Once the countdown hits zero the timer is dropped first, so the delayed room switch
            // runs only once.
            if (timer.count(context) == 0) {
                timer = null;

                selectRoom(ApplicationService.activeRoom);
                if (activeRoom != null)
                    roomNavigator.showInform(activeRoom.getAreaID());
            }
        }
    }

    @Override
    public boolean processMessage(GLMessage message) {
        // Every message is reported as handled; JUMP_TO expects its sender to be a Space carrying
        // the target room id.
        if (message.message.equals("JUMP_TO")) {
            selectRoom(((Space) message.sender).jumpTarget);

            if (activeRoom != null)
                roomNavigator.showInform(activeRoom.getAreaID());
        } else if (message.message.equals("SPACE_NAVIGATE")) {
            selectRoom(roomNavigator.getSpace());
        }
        return true;
    }

    @Override
    public void show() {
        super.show();

        Slider.setEnableSilde(true);
        // If the shown room already matches the globally active room, only its view and zoom are
        // reset; otherwise the switch is deferred by a 400 countdown handled in present().
        if (activeRoom != null
                && activeRoom.getAreaID() == ApplicationService.activeRoom) {
            setDefaultFov();
            resetView();
            Camera3D.showAndHideCamera(activeRoom.getAreaID() + "");
        } else {
            timer = new CountdownTimer(400);
        }
    }

    public double getFovScale() {
        return fovScale;
    }

    public void setFovScale(double fovScale) {
        this.fovScale = fovScale;
    }

    public double getMinFovScale() {
        return minFovScale;
    }
    public double getMaxFovScale() {
        return maxFovScale;
    }

    public void resetFov(boolean isDoubleClick) {
        // Does nothing when the room's stored scale is already 1; otherwise it seeds an animator
        // with the current scale and 1, and stores 1 on the room immediately.
        if(activeRoom.getFovScale() == 1) return;
        fovAnimator = new DecrementalScalarAnimator(fovScale, 1, 500, 0);
        this.isDoubleClick = isDoubleClick;
        Slider.resetDefaulAnimation();
        activeRoom.setFovScale(1);
    }

    public void resetFovZoomMaxMin(double minFovScale,double maxFovScale,boolean isDoubleClick) {
        // Replaces any running zoom animation; it only advances while isDoubleClick is true.
        fovAnimator = new DecrementalScalarAnimator(minFovScale, maxFovScale,
                400, 0);
        this.isDoubleClick = isDoubleClick;
    }

    public void setFovScaleActiveRoom(double fovZoom) {
        if (activeRoom != null)
            activeRoom.setFovScale(fovZoom);
    }

    public void resetFovAnimate(GLContext context) {
        // A pending animator is ignored unless isDoubleClick is set, and both are cleared together
        // once it finishes.
        if (fovAnimator != null && isDoubleClick) {
            fovScale = fovAnimator.animate(context);
            Slider.resetAnimation(context);
            if (!fovAnimator.isAlive()) {
                fovAnimator = null;
                isDoubleClick = false;
            }
        }
    }
    public void setPositionY(double letterBoxHeight) {
        if (activeRoom == null )  return ;
        activeRoom.setPositionY(letterBoxHeight);
    }
    public boolean isItemVisible() {
        if (activeRoom != null)
            return activeRoom.isItemVisible();
        else
            return false;
    }

    private void arrange(GLContext context) {
        exitButton
                .setLocation(context.width - exitButton.getWidth(), 0);
    }

    /**
     * If the home XML fails to load, no rooms are created and activeRoom stays null.
     */
    private void loadRooms() {
        // Load home data
        if (FileManager.loadXml(ApplicationService.homeFolder
                + "device/" + "home.xml") == null)
            return;

        // The room whose id matches the saved active room becomes active; without a match the
        // first room is used.
        for (RoomItem room : ApplicationService.homeDataService.getRoomItems()) {
            Room sceneTmp = new Room(room, roomNavigator);
            rooms.add(sceneTmp);
            if (sceneTmp.getAreaID() == ApplicationService.activeRoom) {
                setActiveRoom(sceneTmp);
            }
        }

        if (activeRoom == null) {
            setActiveRoom(rooms.get(0));
        }
        Slider.reset(0);
        activeRoom.setupView();
        roomNavigator.showInform(activeRoom.getAreaID());

      setDefaultFov();
    }

    private Room getRoom(int space) {
        for (int i = 0; i < rooms.size(); i++) {
            Room scene = rooms.get(i);
            if (scene.getAreaID() == space)
                return scene;
        }
        return null;
    }

    /**
     * Persists the new room id under "activeRoom" so the next load can restore it.
     */
    private void setActiveRoom(Room scene) {
        activeRoom = scene;
        ApplicationService.changeRoom(scene.getAreaID());

        ApplicationService.editor.putInt("activeRoom",
                ApplicationService.activeRoom);
        ApplicationService.editor.apply();

        Camera3D.showAndHideCamera(scene.getAreaID() + "");
    }

    /**
     * For a room FOV of 70, the scale limits become 50/70 ≈ 0.714 and 110/70 ≈ 1.571, keeping the
     * effective FOV between 50 and 110 degrees.
     */
    private void setDefaultFov() {
        if (activeRoom != null) {
            currentFov = activeRoom.getFov();
            minFovScale = (double) MIN_FOV / currentFov;
            maxFovScale = (double) MAX_FOV / currentFov;
            fovScale =  activeRoom.getFovScale();
        }
    }

    private void resetView() {
        Slider.positionY = 0;
        Slider.resetDefault();
    }

    /**
     * Idle time accumulates frame time only while no pointer is active; any touch state resets it
     * to zero.
     */
    private void processIdleTime(GLContext context) {
        if (context.pointerState == GLPointerState.PointerNone)
            ApplicationService.addIdleTime(context.elapsed);
        else
            ApplicationService.setIdleTime(0);
    }

    /**
     * An unknown id leaves the active room and view unchanged, but the camera is still toggled for
     * that id.
     */
    private void selectRoom(int space) {
        Room room = getRoom(space);
        if (room != null) {
            setActiveRoom(room);
            activeRoom.setupView();
           setDefaultFov();
           resetView();
        }

        Camera3D.showAndHideCamera(space +"");
    }

    /**
     * Past ±90 degrees the pitch is pinned, vertical swiping is locked, and the slider's Y
     * position is nudged 2 units back toward the limit. For example, rotationY below -90 means
     * positionY is positive, so 2 is subtracted from it.
     */
    private void processRotationY() {
        if (rotationY < -90) {
            rotationY = -90;
            Slider.isLockSwipeDownUp = true;
            Slider.resetPositionY(Slider.positionY - 2 );
            setPositionY(Slider.positionY);
        } else if (rotationY > 90) {
            rotationY = 90;
            Slider.isLockSwipeDownUp = true;
            Slider.resetPositionY(Slider.positionY+2);
            setPositionY(Slider.positionY);
        } else {
            Slider.isLockSwipeDownUp = false;
        }
    }
}
