/*
 * Builds a drop-down list of text rows over a half-transparent black backdrop, one 60-unit row per
 * string, and starts hidden. Clicking an unselected row's button queues an ITEM_CLICK message from
 * that row. processMessage then moves the highlight to that row, runs the registered change action
 * and hides the list. A press on anything other than the backdrop or a row button also hides it.
 * setString selects a row by case-insensitive text without running the change action.
 */
package com.braverex.extension;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;

import java.util.ArrayList;
import java.util.List;

public class ListPicker extends GLContainer {
	private GLImage ground;
	private GLContainer pickContainer;
	/**
	 * Selected row, null until something is picked; getString returns "" while it is null.
	 */
	private PickerItem current = null;

	private GLObject changeOwner = null;
	private GLAction changeAction = null;

	@SuppressWarnings("unused")
	private class PickerItem extends GLContainer {
		private String text;
		private boolean state = false;
		private GLImage button;
		private GLText title;
		private GLFont normalFont = FontManager.createClearTypeFont(38, 0,
				"SEGOEUIL.TTF");

		public PickerItem(String text, float width) {
			this.text = text;

			button = new GLImage(
					TextureManager.loadTextureFromUI("main/empty.png"));
			button.setLocation(0, 0);
			button.registerClickEvent(new GLAction() {
				@Override
				public void onAction(GLObject owner) {
					onClickItem();
				}
			});
			add(button);
			title = new GLText(normalFont, text);
			add(title);

			// Update location and size
			button.setSize(width, 60);
			// Centers the title in its 60-high button. For a title 40 high, y is 40 + (60 - 40) /
			// 2 = 50.
			title.setLocation((button.getWidth() - title.getWidth()) / 2,
					title.getHeight()
							+ (button.getHeight() - title.getHeight()) / 2);
		}

		public GLImage getButton() {
			return button;
		}

		public String getText() {
			return text;
		}

		public void setState(boolean state) {
			this.state = state;

			if (!state)
				button.setTexture(TextureManager
						.loadTextureFromUI("main/empty.png"));
			else
				button.setTexture(TextureManager
						.loadTextureFromUI("main/semiwhite.png"));
		}

		public void onClickItem() {
			// The selected row ignores clicks, so picking the current value again neither
			// re-highlights it nor fires the change action.
			if (state)
				return;

			enqueueMessage(new GLMessage(this, "ITEM_CLICK"));
		}
	}

	/**
	 * Holds the backdrop and each row's button, which are the objects checkOwner treats as inside
	 * the picker; row titles are not in it.
	 */
	private ArrayList<Object> list = new ArrayList<Object>();
	private List<String> data = new ArrayList<String>();

	public ListPicker(List<String> strList) {
		int length = 0;
		for (int i = 0; i < strList.size(); i++) {
			String str = strList.get(i);
			data.add(str);

			if (length < str.length())
				length = str.length();
		}

		float width;
		// Width follows the longest string: under 10 characters gives 222, 10 to 12 gives 262, 13
		// or more gives 300. For example, a 10-character entry such as "Fullscreen" selects 262.
		if (length < 10) {
			width = 222;
		} else if (length >= 10 && length < 13) {
			width = 262;
		} else {
			width = 300;
		}

		ground = new GLImage(TextureManager.loadTextureFromUI("main/black.png"));
		ground.setAlpha(0.5f);
		ground.setLocation(0, 0);
		list.add(ground);
		add(ground);

		pickContainer = new GLContainer();
		float pos = 0;
		for (int i = 0; i < data.size(); i++) {
			String text = data.get(i);

			// Create new item & add it to container
			PickerItem item = new PickerItem(text, width);

			list.add(item.getButton());

			pickContainer.add(item);

			// Offset item for the next one
			item.translate(0, pos, 0);
			pos += 60;
		}
		add(pickContainer);

		// The backdrop height equals the row count times 60, so 4 rows give 240 and an empty list
		// gives 0.
		ground.setSize(width, pos);

		setVisible(false);
	}

	@Override
	public void present(GLContext context) {
		super.present(context);

		// A press whose owner is not in list closes the picker.
		if (context.pressed && !checkOwner(context.owner)) {
			setVisible(false);
		}
	}

	@Override
	public boolean processMessage(GLMessage msg) {
		if (msg.message.equalsIgnoreCase("ITEM_CLICK")) {
			// Update list
			if (current != null)
				current.setState(false);

			// Only PickerItem queues ITEM_CLICK here, so the sender can be cast to it.
			current = (PickerItem) msg.sender;
			current.setState(true);

			if (changeOwner != null && changeAction != null)
				changeAction.onAction(changeOwner);

			setVisible(false);
			return true;
		}

		return super.processMessage(msg);
	}

	public void setString(String str) {
		// pickContainer holds only PickerItem rows. The first case-insensitive match wins, and
		// with no match the selection is left unchanged.
		for (int i = 0; i < pickContainer.getCount(); i++) {
			PickerItem item = (PickerItem) pickContainer.getAt(i);

			if (item.getText().equalsIgnoreCase(str)) {
				if (current != null)
					current.setState(false);
				current = item;
				current.setState(true);
				break;
			}
		}
	}

	public String getString() {
		if (current != null)
			return current.getText();

		return "";
	}

	public void registerChangeEvent(GLObject owner, GLAction action) {
		changeOwner = owner;
		changeAction = action;
	}

	private boolean checkOwner(Object owner) {
		for (Object o : list)
			if (o == owner)
				return true;

		return false;
	}
}
