/*
 * Renders a door lock row showing lock state, door state and a battery percentage, plus a settings
 * button. StateMonitors on fixed registers supply the values: battery at 256, lock at 308, door at
 * 309, and a block from 312 upward. The constructor builds text from their current values. present
 * then refreshes changed values and re-lays out the row on every frame. The on/off button writes
 * register 308 and is hidden and disabled for five seconds after each click. The settings button
 * sends a message to ApplicationService.lockHandler and writes 1 to register 312.
 */
package com.braverex.app.items;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.braverex.app.ColorManager;
import com.braverex.app.Slider;
import com.braverex.app.items.lock.Lock;
import com.braverex.device.schedule.RelaySchedule;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLColor;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LockControl extends ChannelControl {

	private int roomID;
	private String nameRoom;
	private String nameDevice;
	private DeviceItem deviceItem;
	private int controlRegister;
	private int stateRegister;
	private int setRegister;

	/**
	 * Values of the lock register: 0 shows the open icon and button state true, and 1 the closed
	 * icon. The door register compares against LOCK_DOOR_OFF to pick its status text.
	 */
	public static final int LOCK_DOOR_ON = 0;
	public static final int LOCK_DOOR_OFF = 1;

	public static final int FAN_TIMER_CODE = 5;

	private static final int BATTERY_REGISTER = 256;
	private static final int LOCK_REGISTER = 308;
	public static final int PIN_MONITOR_REGISTER = 312;

	private StateMonitor batteryStateMonitor;
	private StateMonitor onOffStateMonitor;
	private StateMonitor doorStateMonitor;

	private StateMonitor passwordBattery;
	private StateMonitor leghtMaster;
	private StateMonitor masterPin0;
	private StateMonitor masterPin1;
	private StateMonitor masterPin2;

	private GLText timerText;
	private GLText statusText;
	private GLText labelText;

	private GLColor red;
	private GLText statusLock;
	private GLImage settingImage;
	private RelaySchedule relaySchedule;

	/**
	 * Main-looper handler used to run code on the UI thread from the background timer thread in
	 * setDisableButton.
	 */
	public static Handler UIHandler = new Handler(Looper.getMainLooper());

	public LockControl(DeviceItem lockDoor, int roomID, String nameRoom) {

		super(lockDoor);

		this.roomID = roomID;
		this.nameRoom = nameRoom;
		this.deviceItem = lockDoor;
		controlRegister = lockDoor.getControlRegister();
		setRegister = lockDoor.getSetRegister();

		activeIcon = TextureManager.loadTextureFromUI("device/lock/unlock.png");
		inactiveIcon = TextureManager.loadTextureFromUI("device/lock/close_lock.png");
		logo.setTexture(inactiveIcon);

		decreaseButton.setVisible(false);
		increaseButton.setVisible(false);
		level.setVisible(false);

		batteryStateMonitor = new StateMonitor(deviceID, BATTERY_REGISTER);
		onOffStateMonitor = new StateMonitor(deviceID, LOCK_REGISTER);
		// The door state is read from the register right after the lock register.
		doorStateMonitor = new StateMonitor(deviceID, LOCK_REGISTER + 1);

		passwordBattery = new StateMonitor(deviceID, PIN_MONITOR_REGISTER);
		leghtMaster = new StateMonitor(deviceID, PIN_MONITOR_REGISTER + 9);
		masterPin0 = new StateMonitor(deviceID, PIN_MONITOR_REGISTER + 10);
		masterPin1 = new StateMonitor(deviceID, PIN_MONITOR_REGISTER + 11);
		masterPin2 = new StateMonitor(deviceID, PIN_MONITOR_REGISTER + 12);



		// Formats the current battery value as a percentage, so a value of 57 becomes "57%".
		timerText = new GLText(font, String.format(Locale.US, "%d%%", batteryStateMonitor.getValue()));
		controlBar.add(timerText);

		if (doorStateMonitor.getValue() == LOCK_DOOR_OFF) {
			statusText = new GLText(font, " - Cửa đang mở");
			controlBar.add(statusText);
		} else {
			statusText = new GLText(font, " - Cửa đang đóng");
			controlBar.add(statusText);
		}

		labelText = new GLText(font, "Pin : ");
		controlBar.add(labelText);
		red = new GLColor();

		// Sets the initial icon, button state and lock status text from the current lock value,
		// before any update has been seen.
		if (onOffStateMonitor.getValue() == LOCK_DOOR_ON) {
			logo.setTexture(activeIcon);
			onOffButton.setState(true);

			statusLock = new GLText(font, " đang mở");
			controlBar.add(statusLock);

		} else {
			logo.setTexture(inactiveIcon);
			onOffButton.setState(false);

			statusLock = new GLText(font, " đang đóng");
			controlBar.add(statusLock);

		}

		// Same battery check as updateState. At 20 or below, the label switches text and both
		// texts take the warning colour. Nothing here sets the colour back.
		if (batteryStateMonitor.updated()) {
			if (batteryStateMonitor.getValue() > 20) {
				labelText.setText("Pin : ");
			} else {
				labelText.setText("Pin yếu : ");
				labelText.setColor(ColorManager.warningIconColor());
				timerText.setColor(ColorManager.warningIconColor());
			}
			timerText.setText(String.format(Locale.US, "%d%%", batteryStateMonitor.getValue()));
			Log.e("LockControl", "updateState: " + batteryStateMonitor.getValue());
		}

		settingImage = new GLButton(TextureManager.loadTextureFromUI("device/security_setting.png"),
				TextureManager.loadTextureFromUI("device/security_setting.png"));
		settingImage.setSize(64, 64);

		controlBar.add(settingImage);

		// Replaces the shared ApplicationService.enableHandler, so the most recently built
		// LockControl receives its messages. what 1 turns off touch detection on the settings
		// button, and what 2 turns it back on.
		ApplicationService.enableHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				switch (what) {
					case 1:
						settingImage.enableDetect(false);
						break;
					case 2:
						settingImage.enableDetect(true);
						break;
				}

			}
		};

		settingImage.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {

				ApplicationService.vibrateSoundService.vibrate();

				Message msg = new Message();
				msg.what = Lock.MASTER;
				msg.obj = deviceItem;

				// Sends the device item to lockHandler with Lock.MASTER, then writes 1 to register
				// 312 for this device.
				ApplicationService.lockHandler.sendMessage(msg);
				ApplicationService.deviceService.setDeviceRegister(PIN_MONITOR_REGISTER, 1, deviceID);
			}
		});

		onOffButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				// Blocks the button before the write so a second tap cannot be sent during the
				// five-second window.
				setDisableButton();
				onOffClick();
			}
		});

		relaySchedule = new RelaySchedule(ground.getHeight(), deviceID, deviceName + " , " + statusText, this.roomID,
				setRegister, 4);
		relaySchedule.setVisible(false);
		add(relaySchedule);

	}

	@Override
	public void present(GLContext glContext) {
		super.present(glContext);
		if (!isArranged()) {
			setArranged(true);
			arrange(glContext);
			relaySchedule.arrange(glContext, 35.0f);
		}

		// Layout runs on every frame, not only the first, because the status texts are chained by
		// their widths. Text changed by updateState then moves the texts after it.
		updateState();
		arrange(glContext);
	}

	@Override
	public boolean processMessage(GLMessage msg) {
		switch (msg.message) {
			case "CLOSE_SONG_PICKER": {
				relaySchedule.setVisible(false);
				touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
				touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
				Slider.setEnableSilde(true);
				break;
			}
			default: {
				super.processMessage(msg);
				break;
			}
		}
		return true;
	}

	@Override
	protected void arrange(GLContext glContext) {
		super.arrange(glContext);
		float iconY = glContext.height - ground.getHeight() / 2.0f;

		// set dịnh vị cho settingIMAGE
		float settingIconY = glContext.height - ground.getHeight() / 2.0f;
		// Puts the settings button one button-width left of the on/off button's x, on the ground's
		// vertical centre.
		settingImage.setCenter(onOffButton.getTranslation().x - settingImage.getWidth(), settingIconY);

		// Top line: name, lock status and door status, each 10 units right of the one before and
		// 20 above the centre. The bottom line holds the battery label and value, 20 below the
		// centre.
		deviceNameGLText.setLocation(logo.getTranslation().x + logo.getWidth() + 10,
				iconY + deviceNameGLText.getHeight() / 2 - 20);
		statusLock.setLocation(deviceNameGLText.getTranslation().x + deviceNameGLText.getWidth() + 10,
				iconY + deviceNameGLText.getHeight() / 2 - 20);
		statusText.setLocation(statusLock.getTranslation().x + statusLock.getWidth() + 10,
				iconY + deviceNameGLText.getHeight() / 2 - 20);
		labelText.setLocation(logo.getTranslation().x + logo.getWidth() + 10,
				iconY + labelText.getHeight() / 2 + 20);
		timerText.setLocation(labelText.getTranslation().x + labelText.getWidth() + 10,
				iconY + labelText.getHeight() / 2 + 20);
	}

	@Override
	public void show() {
		super.show();
		relaySchedule.setVisible(false);
		touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
		touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
	}

	/**
	 * Each part refreshes only when its own monitor reports a change, so the lock, battery and
	 * door states update independently.
	 */
	private void updateState() {

		if (onOffStateMonitor.updated()) {
			if (onOffStateMonitor.getValue() == LOCK_DOOR_ON) {
				logo.setTexture(activeIcon);
				onOffButton.setState(true);
				statusLock.setText(" đang mở");
			} else {
				logo.setTexture(inactiveIcon);
				onOffButton.setState(false);
				statusLock.setText(" đang đóng");
			}
		}

		if (batteryStateMonitor.updated()) {

			if (batteryStateMonitor.getValue() > 20) {
				labelText.setText("Pin : ");
			} else {
				labelText.setText("Pin yếu : ");
				labelText.setColor(ColorManager.warningIconColor());
				timerText.setColor(ColorManager.warningIconColor());
			}
			timerText.setText(String.format(Locale.US, "%d%%", batteryStateMonitor.getValue()));
			Log.e("LockControl", "updateState: " + batteryStateMonitor.getValue());
		}

		if (doorStateMonitor.updated()) {
			if (doorStateMonitor.getValue() == LOCK_DOOR_OFF) {
				statusText.setText(" - Cửa đang mở");
			} else {
				statusText.setText(" - Cửa đang đóng");
			}
		}
	}

	private void onOffClick() {
		int value = onOffButton.getState() ? 0 : 1;
		// Register 308 is LOCK_REGISTER, the one onOffStateMonitor watches. The value is 0 when
		// the button state is true and 1 otherwise.
		ApplicationService.deviceService.setDeviceRegister(308, value, deviceID);
		Log.e("LightControl", "Điều khiển đèn10");
	}

	private void setDisableButton() {
		// Alpha 0 hides the button and enableDetect(false) ignores touches until the timer
		// restores both.
		onOffButton.setAlpha(0.0f);
		onOffButton.enableDetect(false);

		final Timer timer = new Timer();

		// The java.util.Timer task runs off the UI thread after 5000 ms. It cancels its timer so
		// the thread ends after one run, then posts the restore to the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				LockControl.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onOffButton.setAlpha(1.0f);
						onOffButton.enableDetect(true);
					}
				});
			}
		}, 5000);
	}

	/**
	 * Posts to UIHandler, which is bound to the main looper, so the runnable runs on the main
	 * thread.
	 */
	private static void runOnUiThread(Runnable runnable) {
		UIHandler.post(runnable);
	}

}
