/*
 * A modal confirmation box for removing a schedule. It starts hidden and, once shown, dims the
 * whole screen with a half-transparent black cover, with a localized background image and
 * localized OK and Cancel buttons on top. arrange must run with the current GL context before the
 * box is shown, because all positions are computed there from the screen size. Every tap vibrates
 * first. OK queues a "REMOVE_SCHEDULE" message and hides the box, while Cancel or a tap on the
 * cover only hides it.
 */
package com.braverex.device.schedule;

import com.braverex.glui.GLButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;

public class ScheduleDeleteConfirmContainer extends GLContainer {
    private GLImage cover;
    private GLImage ground;
    private GLButton ok;
    private GLButton cancel;
    
    public ScheduleDeleteConfirmContainer() {
		setVisible(false);

		cover = new GLImage(
				TextureManager.loadTextureFromUI("main/black.png"));
		cover.registerClickEvent(new GLAction() {
			
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onCoverClick();
			}
		});
		
		add(cover);

		ground = new GLImage(
				TextureManager.loadTextureFromUI("device/schedule/"
						+ ApplicationService.languageManager
								.getValue("device_schedule_confirm_ground")));
		ground.enableDetect(true);//khong cho click xuong duoi
		add(ground);

		
		GLTexture temp = TextureManager.loadTextureFromUI("device/schedule/"
				+ ApplicationService.languageManager
						.getValue("device_schedule_confirm_ok"));
		// The button's size is taken from the localized label texture, so its tap area matches the
		// drawn image whatever the language.
		ok = new GLButton(
				TextureManager.loadTextureFromUI("main/empty.png"), temp);
		ok.setSize(temp.getWidth(), temp.getHeight());
		ok.registerClickEvent(new GLAction() {
			
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onOkClick();
			}
		});
		add(ok);
		
		temp = TextureManager.loadTextureFromUI("device/schedule/"
				+ ApplicationService.languageManager
						.getValue("device_schedule_confirm_cancel"));
		cancel = new GLButton(
				TextureManager.loadTextureFromUI("main/empty.png"),temp);
		cancel.setSize(temp.getWidth(), temp.getHeight());
		cancel.registerClickEvent(new GLAction() {
			
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onCoverClick();
			}
		});
		add(cancel);
	}


	public void arrange(GLContext gl, float mPanelSize) {
		cover.setSize(gl.width, gl.height);
		cover.setAlpha(0.5f);
		cover.setLocation(0, 0);
		// The background is centered horizontally and raised by mPanelSize above the vertical
		// center of the screen.
		ground.setCenter(gl.width / 2, gl.height / 2 - mPanelSize);
		// OK sits on the background's left edge, bottom-aligned 3 px above its lower edge; e.g.
		// background top 100, height 200, button height 50 gives y = 247.
		ok.setLocation(ground.getTranslation().x, ground.getTranslation().y
				+ ground.getSize().y - ok.getSize().y - 3);
		// Cancel goes on the same row as OK, 2 px to its right.
		cancel.setLocation(ok.getTranslation().x + ok.getSize().x + 2, ok.getTranslation().y);
	}
    
	private void onOkClick() {
		// The box holds no reference to any schedule; it only announces the choice, and the
		// receiver of the message decides what to remove.
		enqueueMessage(new GLMessage(this, "REMOVE_SCHEDULE"));
		setVisible(false);
	}
	
	private void onCoverClick() {
		setVisible(false);
	}

}
