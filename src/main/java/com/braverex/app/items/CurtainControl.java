/*
 * Drives a curtain panel from three registers of one device: three StateMonitors watch the
 * control, state and set registers, and present copies their updated values into controlLevel,
 * currentLevel and nextLevel. A state change refreshes the percentage label, the logo image and
 * the open/close button through updateState. The pause button is shown while the current level
 * differs from the set level. Buttons write the control register through the device service,
 * rounding the level to a step of ten and flipping bit 7 against the last control value. A
 * TriacSchedule bound to the set register is added hidden and is closed through processMessage.
 */
package com.braverex.app.items;

import android.util.Log;

import com.braverex.app.Slider;
import com.braverex.device.schedule.TriacSchedule;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;

/**
 * Device may curtain.
 */
public class CurtainControl extends ChannelControl{	
	/**
	 * Step sizes, in percent, for one tap of the increase or decrease button.
	 */
	private int INCREASE_STEP =10, DECREASE_STEP =10;
	/**
	 * 128 is bit 7 of the control value. The click handlers OR it in only when the last control
	 * reading is below 128, so successive commands alternate that bit.
	 */
	private static final int CZ_ADJUST = 128, CHANNEL_STOP_RUN = 0xFF;
	/**
	 * Cached register readings; each stays 0 until its monitor reports an update.
	 */
	private int currentLevel = 0, nextLevel = 0, controlLevel = 0;
	private int roomID, controlRegister, stateRegister, setRegister;
	private StateMonitor stateMonitor, setMonitor, controlMonitor;
	private GLImage pauseButton;
	private String nameRoom;
	private TriacSchedule triacSchedule;

	public CurtainControl(DeviceItem deviceItem, int roomID, String nameRoom){
		super(deviceItem);
		this.roomID = roomID;
		this.nameRoom = nameRoom;
		controlRegister = deviceItem.getControlRegister();
		stateRegister = deviceItem.getStateRegister();
		setRegister = deviceItem.getSetRegister();				
		logo.setTexture(TextureManager.loadTextureFromUI("device/icon/curtain_0.png"));
		decreaseButton.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject object) {
			    ApplicationService.vibrateSoundService.vibrate();
			    onDecreaseClick();
			}
		});
		increaseButton.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject object) {
			    ApplicationService.vibrateSoundService.vibrate();
			    onIncreaseClick();
			}
		});	
		onOffButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onOpenCloseClick();
            }
        });
		
		
		pauseButton = new GLImage(TextureManager.loadTextureFromUI("device/power_pause.png"));
		pauseButton.setVisible(false);
		controlBar.add(pauseButton);
		pauseButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onPauseClick();
            }
		});

		stateMonitor = new StateMonitor(deviceID, stateRegister);
		setMonitor = new StateMonitor(deviceID, setRegister);
		controlMonitor = new  StateMonitor(deviceID, controlRegister);
		// Schedule view sized to the panel ground's height and tied to the set register; it starts
		// hidden.
		triacSchedule = new TriacSchedule(ground.getHeight(), deviceID, deviceName, roomID, setRegister, 4);
		triacSchedule.setVisible(false);
        add(triacSchedule);
	}

	@Override
	public void present(GLContext glc) {
	    super.present(glc);
	    // Layout needs the GL context, so it runs once on the first presented frame rather than in
	    // the constructor.
	    if(!isArranged()){
            setArranged(true);
            arrange(glc);
            triacSchedule.arrange(glc, 35.0f);
        }
        if (controlMonitor.updated()){
            controlLevel = controlMonitor.getValue();
        }
        if (setMonitor.updated()){
            nextLevel = setMonitor.getValue();
        }
        
        // Only a change in the state register refreshes the label and logo; updates to the other
        // two registers only change the cached values.
        if (stateMonitor.updated()){
            currentLevel = stateMonitor.getValue();
            updateState();
            
        }
        // Pause shows while motion toward the set level is pending, for example current 30 and set
        // 80, and hides once the two match. The visibility checks avoid setting it every frame.
        if(currentLevel != nextLevel && !pauseButton.isVisible()){
            pauseButton.setVisible(true);
        } else if(currentLevel == nextLevel && pauseButton.isVisible()){
            pauseButton.setVisible(false);
        }
        
	}
	
	@Override
	public boolean processMessage(GLObject.GLMessage msg) {
	    // Closing the schedule restores the touch area to the ground's size and position and
	    // re-enables slider swiping; every other message goes to the parent. In both cases the
	    // method returns true.
	    if(msg.message.equals("CLOSE_SONG_PICKER")){
	        this.triacSchedule.setVisible(false);
            this.touchDetector.setSize(this.ground.getWidth(), this.ground.getHeight(), 1.0f);
            this.touchDetector.translate(this.ground.getTranslation().x, this.ground.getTranslation().y, 0);
            Slider.setEnableSilde(true);
	    } else {
	        super.processMessage(msg);
	    }
	    return true;
	}
	
	@Override
	protected void arrange(GLContext glc) {
		super.arrange(glc);
		// The pause button takes the on/off button's position, so the two occupy the same spot.
		pauseButton.setLocation(onOffButton.getTranslation().x, onOffButton.getTranslation().y);
	}
	
	@Override
	public void showList(){
		super.showList(); 
		pauseButton.setVisible(false);
		triacSchedule.setVisible(false);
		this.touchDetector.setSize(this.ground.getWidth(), this.ground.getHeight(), 1.0f);
        this.touchDetector.translate(this.ground.getTranslation().x, this.ground.getTranslation().y, 0);
        updateState();
	}
	
	private void updateState(){
        this.level.setText(String.valueOf(currentLevel) + "%");
        this.level.setCenter(levelCenterX,levelCenterY + level.getHeight());
        // Exactly 100 and exactly 0 also set the open/close button state. Readings 1 to 32 show
        // the 25 image, 33 to 65 the 50 image, and 66 upward the 75 image; values below 0 fall
        // into the 25 case.
        if(currentLevel == 100){
            logo.setTexture(TextureManager.loadTextureFromUI("device/icon/curtain_100.png"));
            onOffButton.setState(false);
        } else if(currentLevel == 0){
            logo.setTexture(TextureManager.loadTextureFromUI("device/icon/curtain_0.png"));
            onOffButton.setState(true);
        } else if(currentLevel < 33 ){
            logo.setTexture(TextureManager.loadTextureFromUI("device/icon/curtain_25.png"));
        } else if(currentLevel >= 33 && currentLevel <66 ){
            logo.setTexture(TextureManager.loadTextureFromUI("device/icon/curtain_50.png"));
        } else if(currentLevel >= 66 ){
            logo.setTexture(TextureManager.loadTextureFromUI("device/icon/curtain_75.png"));
        }
	}
	
	private void onDecreaseClick(){
	    if(currentLevel == 0) return;
	    onOffButton.setState(false);
	    // Starts from the rounded level: current 47 rounds to 50, minus 10 gives 40, and with a
	    // control reading below 128 the value written is 40 | 128 = 168.
	    int temp = caculateTempLevel() - DECREASE_STEP;
	    if(temp < 0) temp = 0;
	    if(controlLevel < CZ_ADJUST){//Neu chua dat bit 7 thi gan them bit do vao
	        temp |= CZ_ADJUST;
	    }
	    ApplicationService.deviceService.setDeviceRegister(controlRegister, temp, this.deviceID);
	    Log.e("CurtainControl", "onDecreaseClick");
	}
	
	private void onIncreaseClick(){
	    if(currentLevel == 100) return;
	    onOffButton.setState(true);
	    // Current 95 rounds to 100, and adding 10 is clamped back to 100, which is written as 228
	    // or 100 depending on bit 7.
	    int temp = caculateTempLevel() + INCREASE_STEP;
	    if(temp > 100) temp = 100;
        if(controlLevel < CZ_ADJUST){//Neu chua dat bit 7 thi gan them bit do vao
            temp |= CZ_ADJUST;
        }
        ApplicationService.deviceService.setDeviceRegister(controlRegister, temp, this.deviceID);
        Log.e("CurtainControl", "onIncreaseClick");
	}
	
	/**
	 * Rounds currentLevel to the nearest multiple of ten, with halves going up: 43 gives 40, while
	 * 45 and 47 give 50. Exact multiples are returned unchanged.
	 */
	private int caculateTempLevel(){
	    int temp = currentLevel;
	    int value = temp%10;
	    if(value != 0){
	        temp += value < 5 ? 0 : 10;
	        temp -= value;
	    }
	    return temp;
	}
		
	private void onOpenCloseClick(){
	    // The button state picks the target: true writes 0 and false writes 100, with bit 7
	    // handled as in the step buttons.
	    int temp = onOffButton.getState() ? 0 : 100;
	    if(controlLevel < CZ_ADJUST){//Neu chua dat bit 7 thi gan them bit do vao
            temp |= CZ_ADJUST;
        }
	    ApplicationService.deviceService.setDeviceRegister(controlRegister, temp, this.deviceID);
	    Log.e("CurtainControl", "onOpenCloseClick");
	}
	
	private void onPauseClick(){
	    // Pause is hidden at once, and present shows it again on a later frame while the current
	    // and set levels still differ.
	    pauseButton.setVisible(false);
        ApplicationService.deviceService.setDeviceRegister(controlRegister, CHANNEL_STOP_RUN, this.deviceID);
        Log.e("CurtainControl", "onPauseClick");
	}
}
