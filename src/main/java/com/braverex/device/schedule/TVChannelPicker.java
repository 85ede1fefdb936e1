/*
 * A numeric keypad overlay for typing a TV channel of up to three digits. A half-transparent cover
 * dims the screen above a bottom strip of height modeSize, and a keypad image sits centered with
 * the typed number right-aligned on it. arrange must run before show, since it computes the text
 * position and builds the keypad. Keypad taps reach processMessage as "TAB_CLICK" messages whose
 * sender is a TabImage carrying a key value. OK or a tap on the cover queues "CHANNAL_SELECTED"
 * and hides the overlay, and the receiver then reads getChannelText.
 */
package com.braverex.device.schedule;

import android.util.Log;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.validation.TabImage;

public class TVChannelPicker extends GLContainer{
	
	/**
	 * The digit limit; isFinish is true once index reaches it.
	 */
	private static final int MAX_NUMBER = 3;
	private GLImage cover;
	private GLImage groundCenter;
	private GLText channel;
	private GLContainer keyboardContainer;
	private float coverSize;
	private float textX, textY;
	private String channelText = "";
	/**
	 * Set by show so that the first key pressed replaces the preset text instead of appending to
	 * it.
	 */
	private boolean isFirst;
	/**
	 * Count of typed characters. setChannelText, clear and backspace keep it in step with
	 * channelText.
	 */
	private int index = 0;
	public TVChannelPicker(float modeSize) {
		this.coverSize = modeSize;
		cover = new GLImage(TextureManager.loadTextureFromUI("main/black.png"));
		add(cover);
		cover.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject sender) {
				onChannelSelected();
			}
		});

		groundCenter = new GLImage(
				TextureManager.loadTextureFromUI("device/tv/tv_number.png"));
		groundCenter.enableDetect(true);
		add(groundCenter);

		GLFont freeFont = FontManager.createClearTypeFont(
				42, 0, "Helvetica LT 35 Thin.ttf");
		channel = new GLText(freeFont, "0");
		channel.setColor(0, 0, 0);
		add(channel);

		keyboardContainer = new GLContainer();
		add(keyboardContainer);
	}



	@Override
	public void show() {
		super.show();
		setText();
		isFirst = true;
		setVisible(true);
	}

	@Override
	public boolean processMessage(GLMessage message) {
		if (message.message == "TAB_CLICK") {
			TabImage clickTab = (TabImage) message.sender;
			if (clickTab == null) {
				return true;
			}
			// Key value 10 is the OK key.
			if (clickTab.getData() != 10) {
				// The first key after show clears the preset, and the length check applies only to
				// later keys, so the first digit is always accepted; e.g. preset "123", press 4,
				// text "4".
				if (isFirst) {
					isFirst = false;
					onClearClick();
					
				} else if (isFinish()) {
					return true;
				}
				channelText += String.valueOf(clickTab.getData());
				setText();
				index++;
			} else {
				onChannelSelected();
				Log.e("TVChannelPicker", "ok click");
			}
			return true;
		} else
			return super.processMessage(message);
	}

	public void arrange(GLContext gl){
		// The cover stops coverSize short of the bottom, leaving that strip undimmed and outside
		// the cover's tap area.
		cover.setSize(gl.width, gl.height - coverSize);
		cover.setAlpha(0.5f);
		cover.setLocation(0, 0);
		groundCenter.setCenter(gl.width / 2f, gl.height / 2f);
		// textX is the right edge of the number; setText right-aligns against it.
		textX = groundCenter.getTranslation().x + 220;
		textY = groundCenter.getTranslation().y + 22 + channel.getHeight();
		// The keypad is placed relative to groundCenter, so it is built only after the background
		// has been centered.
		createKeyboard();
	}
	
	/**
	 * index is set to the text length, so a three-character preset already counts as finished. The
	 * display updates only when show calls setText.
	 */
	public void setChannelText(String text) {
		channelText = text;
		index = channelText.length();
	}
	
	public String getChannelText() {
		return channelText;
	}
	
	public boolean isFinish() {
		return index == MAX_NUMBER;
	}
	
	/**
	 * Keys 1 to 9 are laid out left to right in rows of three; after every third key x returns to
	 * the left edge and y moves down one key height. When the loop ends i is 10, so the OK key
	 * carries value 10. OK starts the fourth row, followed by 0 and backspace.
	 */
	private void createKeyboard() {
		float startX = groundCenter.getTranslation().x + 7;
		float startY = groundCenter.getTranslation().y + 74;
		int i = 1;
		for (; i < 10; i++) {
			GLTexture keyboardTexture = TextureManager
					.loadTextureFromUI("device/tv/" + i + ".png");
			TabImage keyboardButton = new TabImage(
					TextureManager.loadTextureFromUI("main/empty.png"),
					keyboardTexture, i);
			keyboardButton.setSize(keyboardTexture.getWidth(),
					keyboardTexture.getHeight());
			keyboardButton.setLocation(startX, startY);
			keyboardContainer.add(keyboardButton);

			startX += keyboardButton.getWidth();
			if (i % 3 == 0) {
				startX = groundCenter.getTranslation().x + 7;
				startY += keyboardButton.getHeight();
			}
		}

		// ok button
		GLTexture keyboardTexture = TextureManager
				.loadTextureFromUI("device/tv/10.png");
		TabImage keyboardButton = new TabImage(
				TextureManager.loadTextureFromUI("main/empty.png"),
				keyboardTexture, i);
		keyboardButton.setSize(keyboardTexture.getWidth(),
				keyboardTexture.getHeight());
		keyboardButton.setLocation(startX, startY);
		keyboardContainer.add(keyboardButton);

		// 0 button
		startX = startX + keyboardButton.getWidth();
		keyboardTexture = TextureManager
				.loadTextureFromUI("device/tv/0.png");
		keyboardButton = new TabImage(
				TextureManager.loadTextureFromUI("main/empty.png"),
				keyboardTexture, 0);
		keyboardButton.setSize(keyboardTexture.getWidth(),
				keyboardTexture.getHeight());
		keyboardButton.setLocation(startX, startY);
		keyboardContainer.add(keyboardButton);

		// backspace
		startX = startX + keyboardButton.getWidth();
		keyboardTexture = TextureManager
				.loadTextureFromUI("device/tv/-1.png");
		keyboardButton = new TabImage(
				TextureManager.loadTextureFromUI("main/empty.png"),
				keyboardTexture, -1);
		keyboardButton.setSize(keyboardTexture.getWidth(),
				keyboardTexture.getHeight());
		keyboardButton.setLocation(startX, startY);
		keyboardButton.registerClickEvent(new GLAction() {
			
			@Override
			public void onAction(GLObject sender) {
				onBackspace();
			}
		});
		keyboardContainer.add(keyboardButton);
	}

	private void setText() {
		channel.setText(channelText);
		// The text is moved after each change so that its right edge stays at textX as its width
		// changes.
		channel.setLocation(textX - channel.getWidth(), textY);
	}

	private void onClearClick() {
		channelText = "";
		setText();
		index = 0;
	}
	
	/**
	 * On empty text only index is reset to 0; otherwise the last character is dropped and the
	 * count goes down by one.
	 */
	private void onBackspace() {
		ApplicationService.vibrateSoundService.vibrate();
		if (channelText.isEmpty()) {
			index = 0;
			return;
		}
		channelText = channelText.substring(0, channelText.length() - 1);
		setText();
		index--;
	}

	private void onChannelSelected() {
		enqueueMessage(new GLMessage(this, "CHANNAL_SELECTED"));
		setVisible(false);
	}
}
