/*
 * Builds a modal settings panel for one area, drawn with the glui toolkit above a full-screen
 * cover. The constructor creates three tabs, each pairing a SwitchButton with an
 * AreaSettingContainer, and onSync sorts the area's setting items into those containers by type.
 * arrange then positions everything once against the screen size. show disables the Slider and
 * resets the containers, and CHANGE_SETTING messages mark the panel dirty. OK joins the three
 * containers' setting strings and sends them to the home service only when an area is set and
 * something changed; Cancel, a cover tap or an expired hide timer hide the panel and re-enable the
 * Slider.
 */
package com.braverex.device.settings;

import android.util.Log;

import com.braverex.app.Slider;
import com.braverex.app.TouchDetector;
import com.braverex.extension.CountdownTimer;
import com.braverex.extension.SwitchButton;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.home.Area;
import com.braverex.sync.interfaces.home.AreaSetting;
import com.braverex.sync.interfaces.home.AreaSettingItem;

public class AreaSettingPanel extends GLContainer {
	/**
	 * Set by onSync and may be null; onOkClick sends nothing while it is null.
	 */
	private Area area;
	private GLImage cover;
	private GLImage ground;
	private GLImage groundTop;
	private GLImage groundBottom;

	private GLText title;
	private GLImage tabGround;
	private GLImage tabHorizontalLine;
	private GLContainer tabContainer;
	private SwitchButton timeButton;
	private GLImage tabVerticalLine1;
	private SwitchButton deviceButton;
	private GLImage tabVerticalLine2;
	private SwitchButton scenarioButton;
	private AreaSettingContainer deviceSettingContainer;
	private AreaSettingContainer timeSettingContainer;
	private AreaSettingContainer scenarioSettingContainer;
	/**
	 * Always the container of the selected tab; present uses its setting count to decide whether
	 * OK and Cancel are drawn.
	 */
	private AreaSettingContainer currentSetttingContainer;
	private GLButton okButton;
	private GLButton cancelButton;
	private TouchDetector touchDetector;
	/**
	 * Non-null only while a delayed hide is pending; present counts it down and show clears it.
	 */
	private CountdownTimer hideTimer;
	/**
	 * Set by a CHANGE_SETTING message and cleared by show, so OK sends only edits made since the
	 * panel was last opened.
	 */
	private boolean isChanged;
	private GLFont font;
	/**
	 * Guards arrange so the layout is computed for the first context only.
	 */
	private boolean arranged;

	public static final int SETTING_ITEM_VISIBLE = 5;

	public AreaSettingPanel() {
		area = null;
		// Transparent full-screen layer whose click cancels, so a tap on it dismisses the panel.
		cover = new GLImage(TextureManager.loadTextureFromUI("main/empty.png"));
		cover.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject obj) {
				onCancelClick();
			}
		});
		add(cover);
		groundTop = new GLImage(TextureManager.loadTextureFromUI("main/white.png"));
		groundTop.setSize(750, 50);
		groundTop.enableDetect(true);
		// setColor takes components in the 0 to 1 range, so each hex byte is divided by 255f.
		groundTop.setColor(0x10 / 255f, 0x49 / 255f, 0x7c / 255f);
		add(groundTop);
		ground = new GLImage(TextureManager.loadTextureFromUI("main/white.png"));
		ground.enableDetect(true);
		ground.setSize(750, 350);
		add(ground);
		title = new GLText(FontManager.NORMAL_FONT, ApplicationService.languageManager.getValue("device_setting_title"));
		add(title);
		tabGround = new GLImage(TextureManager.loadTextureFromUI("main/white.png"));
		add(tabGround);
		tabHorizontalLine = new GLImage(TextureManager.loadTextureFromUI("main/white.png"));
		tabHorizontalLine.setColor(0xd4 / 255f, 0xd4 / 255f, 0xd4 / 255f);
		add(tabHorizontalLine);

		tabContainer = new GLContainer();
		add(tabContainer);

		String tab1OffPath = String.format("device/setting/%s",
				ApplicationService.languageManager.getValue("device_setting_type_1_off"));
		String tab1OnPath = String.format("device/setting/%s",
				ApplicationService.languageManager.getValue("device_setting_type_1_on"));
		timeButton = new SwitchButton(TextureManager.loadTextureFromUI(tab1OffPath),
				TextureManager.loadTextureFromUI(tab1OnPath));
		timeButton.setLocation(0, 0);
		timeButton.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject arg0) {
				onTimeButtonClick();
			}
		});
		// The time tab starts selected, matching currentSetttingContainer and the only visible
		// container below.
		timeButton.setState(true);
		tabContainer.add(timeButton);

		tabVerticalLine1 = new GLImage(TextureManager.loadTextureFromUI("main/white.png"));
		tabVerticalLine1.setColor(0xd4 / 255f, 0xd4 / 255f, 0xd4 / 255f);
		tabVerticalLine1.setSize(1, timeButton.getHeight());
		// Tabs are laid out left to right: each next x is the previous x plus its width, and a
		// 1-pixel line sits at each seam with the button's height.
		tabVerticalLine1.setLocation(timeButton.getTranslation().x + timeButton.getWidth(), timeButton.getTranslation().y);
		tabContainer.add(tabVerticalLine1);

		String tab2OffPath = String.format("device/setting/%s",
				ApplicationService.languageManager.getValue("device_setting_type_2_off"));
		String tab2OnPath = String.format("device/setting/%s",
				ApplicationService.languageManager.getValue("device_setting_type_2_on"));
		deviceButton = new SwitchButton(TextureManager.loadTextureFromUI(tab2OffPath),
				TextureManager.loadTextureFromUI(tab2OnPath));
		deviceButton.setLocation(timeButton.getTranslation().x + timeButton.getWidth(), timeButton.getTranslation().y);
		deviceButton.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject arg0) {
				onDeviceButtonClick();
			}
		});
		tabContainer.add(deviceButton);

		tabVerticalLine2 = new GLImage(TextureManager.loadTextureFromUI("main/white.png"));
		tabVerticalLine2.setColor(0xd4 / 255f, 0xd4 / 255f, 0xd4 / 255f);
		tabVerticalLine2.setSize(tabVerticalLine1.getWidth(), tabVerticalLine1.getHeight());
		tabVerticalLine2.setLocation(deviceButton.getTranslation().x + deviceButton.getWidth(),
				tabVerticalLine1.getTranslation().y);
		tabContainer.add(tabVerticalLine2);

		String tab3OffPath = String.format("device/setting/%s",
				ApplicationService.languageManager.getValue("device_setting_type_3_off"));
		String tab3OnPath = String.format("device/setting/%s",
				ApplicationService.languageManager.getValue("device_setting_type_3_on"));
		scenarioButton = new SwitchButton(TextureManager.loadTextureFromUI(tab3OffPath),
				TextureManager.loadTextureFromUI(tab3OnPath));
		scenarioButton.setLocation(deviceButton.getTranslation().x + deviceButton.getWidth(),
				timeButton.getTranslation().y);
		scenarioButton.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject arg0) {
				onScenarioButtonClick();
			}
		});
		tabContainer.add(scenarioButton);

		// The tab strip's background spans all three buttons, so its width is the sum of their
		// widths.
		tabGround.setSize(timeButton.getWidth() + deviceButton.getWidth() + scenarioButton.getWidth(),
				timeButton.getHeight());

		// The numbers 1, 2 and 3 match the three tabs; only the first container starts visible.
		timeSettingContainer = new AreaSettingContainer(1);
		add(timeSettingContainer);
		deviceSettingContainer = new AreaSettingContainer(2);
		deviceSettingContainer.setVisible(false);
		add(deviceSettingContainer);
		scenarioSettingContainer = new AreaSettingContainer(3);
		scenarioSettingContainer.setVisible(false);
		add(scenarioSettingContainer);
		currentSetttingContainer = timeSettingContainer;

		groundBottom = new GLImage(TextureManager.loadTextureFromUI("main/white.png"));
		groundBottom.setSize(750, 70);
		groundBottom.enableDetect(true);
		add(groundBottom);

		String okOffPath = String.format("device/setting/%s",
				ApplicationService.languageManager.getValue("device_setting_ok"));
		String okOnPath = String.format("device/setting/%s",
				ApplicationService.languageManager.getValue("device_setting_ok_tap"));
		// OK and Cancel are not added as children, so they appear only through the explicit
		// present calls in present.
		okButton = new GLButton(TextureManager.loadTextureFromUI(okOffPath), TextureManager.loadTextureFromUI(okOnPath));
		okButton.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject obj) {
				onOkClick();
			}
		});

		String cancelOffPath = String.format("device/setting/%s",
				ApplicationService.languageManager.getValue("device_setting_cancel"));
		String cancelOnPath = String.format("device/setting/%s",
				ApplicationService.languageManager.getValue("device_setting_cancel_tap"));
		cancelButton = new GLButton(TextureManager.loadTextureFromUI(cancelOffPath),
				TextureManager.loadTextureFromUI(cancelOnPath));
		cancelButton.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject arg0) {
				ApplicationService.vibrateSoundService.vibrate();
				onCancelClick();
			}
		});

		touchDetector = new TouchDetector();
		// The origin is minus half the ground size, and the height covers groundTop plus ground:
		// 750 by 50 + 350 = 400.
		touchDetector.setOrigin(-ground.getWidth() / 2, -ground.getHeight() / 2, 0);
		touchDetector.setSize(ground.getWidth(), groundTop.getHeight() + ground.getHeight(), 1);
	}

	public void arrange(GLContext context) {
		if (arranged) {
			return;
		}
		cover.setSize(context.width, context.height);
		cover.setLocation(0, 0);
		// Everything else is placed relative to ground, whose center is shifted 27 below the
		// screen center.
		ground.setCenter(context.width / 2, context.height / 2 + 27);
		// groundBottom starts where ground ends; with ground at y, it sits at y + 350 and is 70
		// high.
		groundBottom.setLocation(ground.getTranslation().x, ground.getTranslation().y + ground.getHeight());
		okButton.setLocation(groundBottom.getTranslation().x + 20, groundBottom.getTranslation().y);
		// OK sits 20 in from ground's left edge, and Cancel follows it after a further 20 gap: okX
		// + okWidth + 20.
		cancelButton.setLocation(okButton.getTranslation().x + okButton.getWidth() + 20, okButton.getTranslation().y);
		// The tab strip sits directly above ground, at ground's y minus the tab button height.
		tabContainer.translate(ground.getTranslation().x, ground.getTranslation().y - timeButton.getHeight(), 0);
		tabGround.setLocation(tabContainer.getTranslation().x, tabContainer.getTranslation().y);
		tabHorizontalLine.setSize(tabGround.getWidth(), 1);
		tabHorizontalLine.setLocation(tabGround.getTranslation().x,
				tabGround.getTranslation().y + tabGround.getHeight() - tabHorizontalLine.getHeight());

		// groundTop sits directly above the tab strip, so from top to bottom the stack is
		// groundTop, tabs, ground, groundBottom.
		groundTop.setLocation(ground.getTranslation().x, tabContainer.getTranslation().y - groundTop.getHeight());
		title.setCenter(context.width / 2,
				groundTop.getTranslation().y + groundTop.getHeight() / 2.0f + title.getHeight());

		// All three containers share ground's origin and overlap; only visibility tells them
		// apart.
		timeSettingContainer.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
		deviceSettingContainer.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
		scenarioSettingContainer.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
		arranged = true;
	}

	@Override
	public void present(GLContext context) {
		super.present(context);

		// OK and Cancel are drawn only when the selected tab has at least one setting; an empty
		// tab shows neither.
		final int count = currentSetttingContainer.getSettingCount();
		if (count != 0) {
			okButton.present(context);
			cancelButton.present(context);
		}

		if (hideTimer != null) {
			// When the timer reaches zero it is dropped first so this branch runs once, then the
			// panel hides and sliding is enabled again.
			if (hideTimer.count(context) == 0) {
				hideTimer = null;
				setVisible(false);
				Slider.setEnableSilde(true);
			}
		}
	}

	@Override
	public boolean processMessage(GLMessage msg) {
		// The name is matched case-insensitively. The message is only recorded, returns false, and
		// is not passed to the superclass.
		if (msg.message.equalsIgnoreCase("CHANGE_SETTING")) {
			isChanged = true;
			return false;
		}
		return super.processMessage(msg);
	}

	public void show() {
		super.show();
		// Sliding stays disabled while the panel is open; the cancel path, the hide-timer path and
		// a successful send enable it again.
		Slider.setEnableSilde(false);
		setVisible(true);
		// Containers are reset before isChanged is cleared, and hideTimer is dropped so a pending
		// delayed hide cannot close the reopened panel.
		reset();
		isChanged = false;
		hideTimer = null;
	}

	public void onSync(Area area) {
		this.area = area;
		// A null area is still stored, which later makes onOkClick skip sending.
		if (area == null) {
			return;
		}
		AreaSetting areaSetting = area.getAreaSetting();
		for (int i = 0; i < areaSetting.settings.getCount(); i++) {
			AreaSettingItem item = (AreaSettingItem) areaSetting.settings.getValueAt(i);
			String type = item.type.getValue();

			AreaSettingItemContainer c = new AreaSettingItemContainer(item);
			// Type names are compared case-insensitively: context goes to the time tab, toggle to
			// the scenario tab, and light or curtain to the device tab. Any other type is created
			// but added nowhere.
			if (type.equalsIgnoreCase("context")) {
				timeSettingContainer.addSettingItem(c);
			} else if (type.equalsIgnoreCase("toggle")) {
				scenarioSettingContainer.addSettingItem(c);
			} else if (type.equalsIgnoreCase("light") || type.equalsIgnoreCase("curtain")) {
				deviceSettingContainer.addSettingItem(c);
			}
		}
		// setLimit runs after every item is added, so each container sees its final item count.
		timeSettingContainer.setLimit();
		deviceSettingContainer.setLimit();
		scenarioSettingContainer.setLimit();
	}

	private void reset() {
		timeSettingContainer.reset();
		deviceSettingContainer.reset();
		scenarioSettingContainer.reset();
	}

	private void onTimeButtonClick() {
		// Clicking the already-selected tab re-asserts its on state so the active tab stays
		// selected. Otherwise the chosen container becomes current and visible, and the other two
		// tabs are switched off.
		if (timeSettingContainer.isVisible()) {
			timeButton.setState(true);
		} else {
			currentSetttingContainer = timeSettingContainer;
			timeSettingContainer.setVisible(true);
			deviceSettingContainer.setVisible(false);
			scenarioSettingContainer.setVisible(false);
			deviceButton.setState(false);
			scenarioButton.setState(false);
		}
	}

	private void onDeviceButtonClick() {
		if (deviceSettingContainer.isVisible()) {
			deviceButton.setState(true);
		} else {
			currentSetttingContainer = deviceSettingContainer;
			deviceSettingContainer.setVisible(true);
			timeSettingContainer.setVisible(false);
			scenarioSettingContainer.setVisible(false);
			timeButton.setState(false);
			scenarioButton.setState(false);
		}
	}

	private void onScenarioButtonClick() {
		if (scenarioSettingContainer.isVisible()) {
			scenarioButton.setState(true);
		} else {
			currentSetttingContainer = scenarioSettingContainer;
			scenarioSettingContainer.setVisible(true);
			timeSettingContainer.setVisible(false);
			deviceSettingContainer.setVisible(false);
			timeButton.setState(false);
			deviceButton.setState(false);
		}
	}

	/**
	 * The panel always vibrates and hides with a delay of 1000. It then returns early with no area
	 * or no change, so the Slider is re-enabled here only on the send path.
	 */
	private void onOkClick() {
		ApplicationService.vibrateSoundService.vibrate();
		hide(1000);

		if (area == null || !isChanged) {
			return;
		}

		String timeSettingInfo = timeSettingContainer.getSettingInfo();
		String deviceSettingInfo = deviceSettingContainer.getSettingInfo();
		String scenarioSettingInfo = scenarioSettingContainer.getSettingInfo();

		// The three strings are joined with no separator, in time, device, scenario order, and
		// sent with the area's id.
		String info = String.format("%s%s%s", timeSettingInfo, deviceSettingInfo, scenarioSettingInfo);
		ApplicationService.homeService.changeAreaSetting(area.getId(), info);
		Slider.setEnableSilde(true);
	}

	private void onCancelClick() {
		Log.e("AreaSettingPanel", "onCancelClick ");
		setVisible(false);
		Slider.setEnableSilde(true);
		// Besides re-enabling sliding, the Slider is reset to its current positionX.
		Slider.reset(Slider.positionX);
	}

}
