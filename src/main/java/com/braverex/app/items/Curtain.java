/*
 * Renders a two-arrow curtain tile whose whole state comes from three device registers named by
 * the "control", "action" and "current" XML attributes. The constructor builds the arrow icons, a
 * progress border, two bars and a name label, and adds them all to objects. Each present call
 * fades them with eyeAlpha and then calls updateIcons, which reads the registers and works out
 * which arrows show, their textures and the bar lengths. Taps on the arrows write a new value to
 * the control register through the device service. The opening, closing and currentState fields
 * persist between frames, so texture swaps and bar resizes happen only when the register readings
 * change.
 */
package com.braverex.app.items;

import com.braverex.app.ColorManager;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;
import com.smarthome.main.R;

public class Curtain extends Device {
    private GLImage leftIcon;
    private GLImage rightIcon;
    private GLImage progressBorder;
    private GLImage leftBar;
    private GLImage rightBar;
    private GLImage text;
    
    /**
     * Set once the current register drops below the action register and cleared when they match
     * again. updateIcons uses it to hide the left arrow while the right arrow shows its running
     * texture.
     */
    private boolean opening;
    private boolean closing;
    /**
     * Last current-register value applied to the bars. It starts at 0, which matches the
     * half-width sizes the constructor gives both bars, so the first resize happens only once the
     * register reads non-zero.
     */
    private double currentState;
    
    private String controlAddr;
    private String actionAddr;
    private String currentAddr;
    
    /**
     * Resolved lazily by name in the register getters and cached once found. It stays null while
     * the device service has no device with that name.
     */
    private com.braverex.sync.interfaces.device.Device device;
    
    public Curtain(Xml xml, double scale) {
        super(xml, scale);
        
        controlAddr = xml.getAttrib("control");
        actionAddr = xml.getAttrib("action");
        currentAddr = xml.getAttrib("current");
        
        // khởi tạo Icon bên trái
        leftIcon = new GLImage(TextureManager.getTexture(R.raw.open_left));
        // Shifting the origin by half the image size makes setLocation place the icon's centre,
        // here 35 units left of the tile centre.
        leftIcon.setOrigin(-leftIcon.getWidth() / 2, -leftIcon.getHeight() / 2, 0);
        leftIcon.setLocation((float) width / 2 - 35, (float) height / 2);
        leftIcon.setColor(ColorManager.normalIconColor());
        leftIcon.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                leftIconTap();
            }
        });
        
        // These pointer handlers only tint the icon while it is pressed; the command itself is
        // sent from the click handler.
        leftIcon.registerPointerEvent(new GLObject.PointerEvent() {
            @Override
            public void onPointerUp(GLContext context) {
                leftIcon.setColor(ColorManager.normalIconColor());
            }
            
            @Override
            public void onPointerLeave(GLContext context) {
                leftIcon.setColor(ColorManager.normalIconColor());
            }
            
            @Override
            public void onPointerDown(GLContext context) {
                leftIcon.setColor(ColorManager.activeIconColor());
            }
        });

        objects.add(leftIcon);
        
        // khởi tạo Icon bên phải
        rightIcon = new GLImage(TextureManager.getTexture(R.raw.open_right));
        rightIcon.setOrigin(-rightIcon.getWidth() / 2, -rightIcon.getHeight() / 2, 0);
        rightIcon.setLocation((float) width / 2 + 35, (float) height / 2);
        rightIcon.setColor(ColorManager.normalIconColor());
        rightIcon.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                rightIconTap();
            }
        });
        
        rightIcon.registerPointerEvent(new GLObject.PointerEvent() {
            @Override
            public void onPointerUp(GLContext context) {
                rightIcon.setColor(ColorManager.normalIconColor());
            }
            
            @Override
            public void onPointerLeave(GLContext context) {
                rightIcon.setColor(ColorManager.normalIconColor());
            }
            
            @Override
            public void onPointerDown(GLContext context) {
                rightIcon.setColor(ColorManager.activeIconColor());
            }
        });

        objects.add(rightIcon);
        
        // khởi tạo thanh border cho thanh progress
        progressBorder = new GLImage(TextureManager.getTexture(R.raw.progress_border));
        progressBorder.setOrigin(-progressBorder.getWidth() / 2, -progressBorder.getHeight() / 2, 0);
        progressBorder.setLocation((float) width / 2, (float) height / 2 + 45);
        progressBorder.setColor(ColorManager.normalIconColor());
        objects.add(progressBorder);
        
        // khởi tạo thanh progress bên trái
        leftBar = new GLImage(TextureManager.getTexture(R.raw.progress_bar));
        // The left bar starts at the border's left edge with half its width, so together with the
        // right bar it spans the whole border when the level is 0.
        leftBar.setSize(progressBorder.getWidth() / 2, progressBorder.getHeight());
        leftBar.setLocation((float) width / 2 - progressBorder.getWidth() / 2, 
                (float) height / 2 - progressBorder.getHeight() / 2 + 45);
        leftBar.setColor(ColorManager.normalIconColor());
        objects.add(leftBar);
        
        // khởi tạo thanh progress bên phải
        rightBar = new GLImage(TextureManager.getTexture(R.raw.progress_bar));
        // A negative width anchored at the border's right edge makes this bar grow leftward,
        // mirroring the left bar toward the centre.
        rightBar.setSize( - progressBorder.getWidth() / 2, progressBorder.getHeight());
        rightBar.setLocation((float) width / 2 + progressBorder.getWidth() / 2, 
                (float) height / 2 - progressBorder.getHeight() / 2 + 45);
        rightBar.setColor(ColorManager.normalIconColor());
        objects.add(rightBar);
        
        // khởi tạo đoạn text
        text = new GLText(FontManager.TINY_FONT, name);
        // Centres the label between the two bar anchors, which are the border edges and so the
        // tile centre, nudged 3 units right and placed 30 units below the bar row.
        text.setLocation(leftBar.getTranslation().x + 
                (rightBar.getTranslation().x - leftBar.getTranslation().x) / 2 - text.getWidth() / 2 + 3, 
                leftBar.getTranslation().y + 30);
        text.setColor(ColorManager.normalIconColor());
        objects.add(text);
    }
    
    @Override
    public void present(GLContext glc) {
        // Every element takes the same eyeAlpha value each frame, so the whole tile fades
        // together.
        leftIcon.setAlpha((float) eyeAlpha());
        rightIcon.setAlpha((float) eyeAlpha());
        progressBorder.setAlpha((float) eyeAlpha());
        leftBar.setAlpha((float) eyeAlpha());
        rightBar.setAlpha((float) eyeAlpha());
        text.setAlpha((float) eyeAlpha());
        
        // Icon and bar state is derived before super.present runs, so changes appear in the same
        // frame.
        updateIcons();
        
        super.present(glc);
    }
    
    /**
     * controlAddr is parsed on every write; a missing or non-numeric "control" attribute makes
     * Integer.parseInt throw NumberFormatException here.
     */
    private void setControlRegister(int value) {
        ApplicationService.deviceService.setDeviceRegister(
                Integer.parseInt(controlAddr), value, getDeviceName());
    }
    
    /**
     * While current differs from action the curtain is moving, and a tap writes 0xFF, the same
     * value CurtainControl sends as CHANNEL_STOP_RUN. Otherwise it targets 0 and flips bit 7
     * relative to the control register: a control of 50 (<= 100) writes 128, and a control of 128
     * writes plain 0.
     */
    private void leftIconTap() {
        if (getCurrentValue() != getActionValue()) {
            setControlRegister(0xFF);
        } else if (getControlValue() <= 100) {
            setControlRegister(128);
        } else {
            setControlRegister(0);
        }
    }
    
    /**
     * Same scheme as leftIconTap with target 100: a control of 0 writes 100 + 128 = 228, a control
     * of 228 writes 100, and a moving curtain gets 0xFF.
     */
    private void rightIconTap() {
        if (getCurrentValue() != getActionValue()) {
            setControlRegister(0xFF);
        } else if (getControlValue() <= 100) {
            setControlRegister(100 + 128);
        } else {
            setControlRegister(100);
        }
    }
    
    /**
     * cập nhật các icon thuộc về curtain
     */
    private void updateIcons() {
        // xử lí việc thể hiện icon nào
        if (opening || closing) {
            // This visibility step runs before the flags are updated further down, so it reacts to
            // the opening and closing values left from the previous frame. While moving, only the
            // left arrow (opening) or right arrow (closing) is hidden and the other keeps its last
            // visibility.
            if (opening) {
                leftIcon.setVisible(false);
            } else if (closing) {
                rightIcon.setVisible(false);
            }
        } else {
            // At rest both arrows show for readings 1 to 99, only the right one at 0, and only the
            // left one at 100.
            rightIcon.setVisible(getCurrentValue() < 100);
            leftIcon.setVisible(getCurrentValue() > 0);
        }
        
        // xử lí việc thể hiện vị trí của icon
        if (leftIcon.isVisible() && rightIcon.isVisible()) {
            leftIcon.setLocation((float) width / 2 - 35, (float) height / 2);
            rightIcon.setLocation((float) width / 2 + 35, (float) height / 2);
        } else if (leftIcon.isVisible()) {
            leftIcon.setLocation((float) width / 2 - 11, (float) height / 2);
        } else if (rightIcon.isVisible()) {
            rightIcon.setLocation((float) width / 2 + 11, (float) height / 2);
        }
        
        // xử lí ảnh của việc hiện mũi tên bên phải
        if (opening && getCurrentValue() == getActionValue()) {
            // đã mở xong
            rightIcon.setTexture(TextureManager.getTexture(R.raw.open_right));
            // Reaching the action value ends the opening phase and restores the idle right-arrow
            // texture. The running texture is set only once, on the frame where current first
            // drops below action.
            opening = false;
        } else if (!opening && getCurrentValue() < getActionValue()) {
            // bắt đầu mở
            rightIcon.setTexture(TextureManager.getTexture(R.raw.running_right));
            opening = true;
        }
        
        // xử lí ảnh của việc hiển thị mũi tên bên trái
        if (closing && getActionValue() == getCurrentValue()) {
            // đã đóng xong
            leftIcon.setTexture(TextureManager.getTexture(R.raw.open_left));
            // Mirror of the opening logic: current above action swaps in the running left-arrow
            // texture once, and equality restores the idle texture.
            closing = false;
        } else if (!closing && getCurrentValue() > getActionValue()) {
            // bắt đầu đóng
            leftIcon.setTexture(TextureManager.getTexture(R.raw.running_left));
            closing = true;
        }
        
        // xử lí việc hiển thị giá trị cho progress
        if (currentState != getCurrentValue()) {
            // Bars are resized only when the reading changes. With border width W and reading c,
            // the left width is (100 - c) * W / 200 and the right width is (c - 100) * W / 200. So
            // c = 0 gives W/2 and -W/2 and fills the border, c = 40 gives 0.3W and -0.3W, and c =
            // 100 shrinks both to zero.
            currentState = getCurrentValue();
            leftBar.setSize((float) (100 - currentState) * progressBorder.getWidth() / 200, progressBorder.getHeight());
            rightBar.setSize((float) (currentState - 100) * progressBorder.getWidth() / 200, progressBorder.getHeight());
        }
    }
    
    /**
     * Lấy hiện trạng của control register
     */
    private int getControlValue() {
        // All three getters share this lookup: the device is fetched once and then cached. Without
        // a device name or a matching device they return 0, so current equals action and the tile
        // reads as resting at level 0.
        if (device == null && getDeviceName() != null) {
            device = ApplicationService.deviceService.getDeviceByName(getDeviceName());
        }
        
        if (device != null) {
            return device.getRegisterValue(Integer.parseInt(controlAddr));
        } else {
            return 0;
        }
    }
    
    /**
     * Lấy hiện trạng của action register
     */
    private int getActionValue() {
        if (device == null && getDeviceName() != null) {
            device = ApplicationService.deviceService.getDeviceByName(getDeviceName());
        }
        if (device != null) {
            return device.getRegisterValue(Integer.parseInt(actionAddr));
        } else {
            return 0;
        }
    }
    
    /**
     * Lấy hiện trạng của current register
     */
    private int getCurrentValue() {
        if (device == null && getDeviceName() != null) {
            device = ApplicationService.deviceService.getDeviceByName(getDeviceName());
        }
        
        if (device != null) {
            return device.getRegisterValue(Integer.parseInt(currentAddr));
        } else {
            return 0;
        }
    }
}
