/*
 * A scrolling panel lists a device's schedules as rows 74 units tall under a title bar, with add
 * and remove buttons below. Subclasses create rows and add them both to scheduleContainer, which
 * is drawn and scrolled by the slide pad, and to allScheduleContainer, whose order supplies the
 * index sent to the schedule service. Deleting takes two messages: CONFIRM_REMOVE_SCHEDULE records
 * the row and shows the confirm popup, then REMOVE_SCHEDULE sends the removal by that index.
 * arrange must run before rows are placed or faded, because it sets fX, fY, topY and bottomY.
 */
package com.braverex.device.schedule;

import com.braverex.extension.SlidePad;
import com.braverex.extension.SwitchButton;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.DeviceSchedule;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;

import java.util.Locale;

public class ScheduleContainer extends GLContainer {
	/**
	 * Subclasses compare this with ApplicationService.getIdleTime() before sending a pending edit
	 * to the schedule service.
	 */
	public static final int SCHEDULE_DELAY_TIME = 600;

	/**
	 * fX is the list's left edge and fY is where the next row goes; arrange resets both to
	 * groundCenter's top-left corner, and each added row advances fY by 74.
	 */
	protected float fX, fY;
	protected GLImage groundTop, groundCenter, groundBottom, groundTopFade;
	protected GLFont font;
	protected SwitchButton enableSchedule;
	protected GLText enableText, title, titleFade;
	protected GLText noDevice;
	protected GLButton addButton,removeButton;
	/**
	 * allScheduleContainer is never added to the panel, so it is not drawn; its order gives the
	 * index passed to the schedule service.
	 */
	protected GLContainer scheduleContainer, allScheduleContainer;
	protected String deviceID, deviceName;
	/**
	 * scheduleToDelete is set by CONFIRM_REMOVE_SCHEDULE and cleared by REMOVE_SCHEDULE or show().
	 */
	protected ScheduleItemContainer scheduleToDelete, scheduleToEdit;
	protected int roomID, scheduleVisible;
	/**
	 * The boundaries of schedule container. To check if the schedule is out
	 * of container or not.
	 */
	protected float topY;
	/**
	 * arrange sets this to topY + 74 * scheduleVisible.
	 */
	protected double bottomY;
	/**
	 * Toggled by the remove button, and copied into each newly created row.
	 */
	protected boolean isDeleteButtonVisible;
	protected SlidePad slidePad;
	protected ScheduleDeleteConfirmContainer deleteConfirmContainer;

	// Data of edited schedule
	protected String scheduleInfo, startTime, stopTime, recurrent;
	/**
	 * editIndex is -1 while no row is being edited.
	 */
	protected int enable, editIndex;
	/**
	 * The holding device schedule
	 */
	protected DeviceSchedule deviceSchedule;
	/**
	 * Used to keep the box will not be touched if the popup is showed
	 */
	private GLImage disableCover;
	/**
	 * Subtracted from the screen height when sizing disableCover, leaving that strip uncovered.
	 */
	private float coverSize;

	public ScheduleContainer(float coverSize, String deviceID, String deviceName, int roomID, int scheduleVisible) {
		this.coverSize = coverSize;
		this.deviceID = deviceID;
		this.deviceName = deviceName;
		this.roomID = roomID;
		this.scheduleVisible = scheduleVisible;

		isDeleteButtonVisible = false;
		scheduleToDelete = null;
		scheduleToEdit = null;
		scheduleInfo = null;
		startTime = null;
		stopTime = null;
		recurrent = null;

		enable = 0;
		scheduleToEdit = null;
		editIndex = -1;

		// Load texture
		GLTexture coverTexture = TextureManager.loadTextureFromUI("main/empty.png");

		// Sized in arrange; a click on it vibrates, hides the panel and posts CLOSE_SONG_PICKER.
		disableCover = new GLImage(coverTexture);
		disableCover.setLocation(0, 0);
		add(disableCover);
		disableCover.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onCoverClick();
			}
		});

		GLTexture whiteTexture = TextureManager.loadTextureFromUI("main/white.png");

		groundTop = new GLImage(whiteTexture);
		groundTop.setColor(0.0627451f,0.28627452f,0.4862745f);
		groundTop.setSize(700, 48);
		groundTop.enableDetect(true);
		add(groundTop);
		GLFont font = FontManager.createClearTypeFont(22, 1, "HelveticaWorld-Regular.ttf");
		title = new GLText(font, ApplicationService.languageManager
				.getValue("schedule_title"));
		add(title);

		groundCenter = new GLImage(whiteTexture);
		groundCenter.enableDetect(true);
		// The area is 74 units per visible row plus 2, so for example scheduleVisible 4 gives a
		// height of 298.
		groundCenter.setSize(700, scheduleVisible * 74 + 2);
		add(groundCenter);
		// Not added as a child; processRemoveButton draws it only while the visible list is empty.
		noDevice = new GLText(FontManager.UNDER_SMALL_FONT, ApplicationService.languageManager
				.getValue("schedule_no_schedule"));
		noDevice.setColor(80f / 255, 80f / 255, 80f / 255);

		scheduleContainer = new GLContainer();
		add(scheduleContainer);
		allScheduleContainer = new GLContainer();

		// groundTopFade and titleFade are not children. present draws them after the rows while
		// the slide pad is dragging, so rows scrolled above the top pass under the title bar.
		groundTopFade = new GLImage(whiteTexture);
		groundTopFade.setColor(0.0627451f,0.28627452f,0.4862745f);
		groundTopFade.setSize(700, 48);
		groundTopFade.enableDetect(true);

		titleFade = new GLText(font, ApplicationService.languageManager
				.getValue("schedule_title"));

		groundBottom = new GLImage(whiteTexture);
		groundBottom.enableDetect(true);
		groundBottom.setSize(700, 70);
		add(groundBottom);
		GLTexture removeButtonTexture = TextureManager.loadTextureFromUI("device/schedule/" +
				ApplicationService.languageManager.getValue("device_schedule_remove"));
		GLTexture removeButtonTextTexture = TextureManager.loadTextureFromUI("device/schedule/" +
				ApplicationService.languageManager.getValue("device_schedule_remove_tap"));

		removeButton = new GLButton(removeButtonTexture, removeButtonTextTexture);
		removeButton.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onRemoveScheduleClick();
			}
		});

		// Stays hidden until processRemoveButton finds at least one row.
		removeButton.setVisible(false);
		add(removeButton);
		GLTexture addButtonTexture = TextureManager.loadTextureFromUI("device/schedule/" +
				ApplicationService.languageManager.getValue("device_schedule_add"));
		GLTexture addButtonTextTexture = TextureManager.loadTextureFromUI("device/schedule/" +
				ApplicationService.languageManager.getValue("device_schedule_add_tap"));
		addButton = new GLButton(addButtonTexture, addButtonTextTexture);
		add(addButton);

		slidePad = new SlidePad();
		// The step of 74 matches the row height.
		slidePad.setPage(0, 74);
		add(slidePad);

		deleteConfirmContainer = new ScheduleDeleteConfirmContainer();
		add(deleteConfirmContainer);
	}

	@Override
	public void present(GLContext glContext) {
		super.present(glContext);

		processRemoveButton(glContext);

		// Row visibility is recomputed only while the slide pad is dragged or still sliding.
		if (slidePad.isDragging() || slidePad.isSlidingY()) {
			fadeSchedule();
		}

		if (slidePad.isDragging()) {
			groundTopFade.present(glContext);
			titleFade.present(glContext);
		}

		// Each frame the row container is shifted by the current slide offset.
		scheduleContainer.translate(0, (float) slidePad.getPositionY(), 0);
	}

	@Override
	public boolean processMessage(GLObject.GLMessage msg) {
		if (msg.message.equals("REMOVE_SCHEDULE")) {
			// Get the index of edited schedule
			int index;
			// An index of -1, for a null or already removed row, sends nothing, and
			// scheduleToDelete is cleared either way.
			if ((index = getScheduleIndex(scheduleToDelete)) != -1) {
				ApplicationService.deviceScheduleService.removeSchedule(deviceID, index);
			}
			scheduleToDelete = null;
		}
		else if (msg.message.equals("CONFIRM_REMOVE_SCHEDULE")) {
			// First step of deletion: remember the row and wait for the confirm popup to send
			// REMOVE_SCHEDULE.
			scheduleToDelete = (ScheduleItemContainer) msg.sender;
			deleteConfirmContainer.setVisible(true);
		}
		else {
			// Messages not handled here go to the base class, and its result is returned.
			return super.processMessage(msg);
		}

		return true;
	}

	@Override
	public void show() {
		super.show();
		setVisible(true);
		if (deleteConfirmContainer.isVisible()) {
			deleteConfirmContainer.setVisible(false);
		}
		// Every show starts with delete mode off on all rows and with no pending delete or edit.
		isDeleteButtonVisible = false;
		setDeleteButtonVisible(false);

		editIndex = -1;
		scheduleToDelete = null;
		scheduleToEdit = null;
	}

	public void fadeSchedule() {
		GLContainer schedule;
		for (int i = 0; i < scheduleContainer.getCount(); ++i) {
			schedule = (GLContainer) scheduleContainer.getAt(i);
			// A row's on-screen y is the slide offset plus its own translation. With topY 100 and
			// scheduleVisible 4, bottomY is 396: a row at 80 stays visible because 80 is not below
			// 60, while one at 400 is hidden.
			double relativeToY = slidePad.getPositionY() + schedule.getTranslation().y;
			// Check if the schedule is out of container
			if (Math.abs(relativeToY) > bottomY || Math.abs(relativeToY) < (topY - 40)) {
				schedule.setVisible(false);
			}
			else {
				schedule.setVisible(true);
			}
		}
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void arrange(GLContext glContext, float offsetY) {
		// Background cover
		disableCover.setSize(glContext.width, glContext.height - coverSize);

		// Container background
		groundCenter.setCenter(glContext.width / 2, glContext.height / 2 - offsetY);
		// The title bar sits directly above groundCenter and the button strip directly below it.
		groundTop.setLocation(groundCenter.getTranslation().x, groundCenter.getTranslation().y - groundTop.getHeight());
		groundBottom.setLocation(groundCenter.getTranslation().x, groundCenter.getTranslation().y + groundCenter.getHeight());
		fX = groundCenter.getTranslation().x;
		fY = groundCenter.getTranslation().y;
		// topY marks the first row position, so removal can restack rows from here.
		topY = fY;
		noDevice.setCenter(fX + groundCenter.getWidth() / 2, fY + groundCenter.getHeight() / 2 + noDevice.getHeight());
		// Lower bound used by fadeSchedule.
		bottomY = topY + 74 * scheduleVisible;

		// Container title
		title.setCenter(groundTop.getTranslation().x + groundTop.getWidth() / 2, groundTop.getTranslation().y + groundTop.getHeight() / 2 + 18);
		groundTopFade.setLocation(groundTop.getTranslation().x, groundTop.getTranslation().y);
		titleFade.setLocation(title.getTranslation().x, title.getTranslation().y);

		// Container buttons
		addButton.setLocation(groundBottom.getTranslation().x + 25, groundBottom.getTranslation().y);
		// The remove button sits 25 units to the right of the add button.
		removeButton.setLocation(addButton.getTranslation().x + addButton.getWidth() + 25, addButton.getTranslation().y);

		// Slide pad
		slidePad.setSize(700, groundCenter.getSize().y, 0);
		// The slide pad covers exactly the row area.
		slidePad.translate(fX, fY, 0);

		// offsetY is passed on so the popup lines up with the shifted panel.
		deleteConfirmContainer.arrange(glContext, offsetY);
	}

	/**
	 * For example, (3, 1, 1) gives <value register="3" value="1" power="1"/>.
	 */
	protected String newRegisterValue(int register, int onOff, int influence) {
		return String.format(Locale.US, "<value register=\"%d\" value=\"%d\" power=\"%d\"/>",
				register, onOff, influence);
	}

	/**
	 * Returns true when target, compared by reference, is no longer in the device's schedule list;
	 * requires deviceSchedule to be non-null.
	 */
	protected boolean checkDeletedSchedule(DeviceScheduleItem target) {
		for (int i = 0; i < deviceSchedule.schedules.getCount(); ++i) {
			if (target == (DeviceScheduleItem) deviceSchedule.schedules.getAt(i)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns true when no existing row wraps this exact item object, compared by reference.
	 */
	protected boolean checkNewSchedule(DeviceScheduleItem target) {
		ScheduleItemContainer itemContainer;
		for (int i = 0; i < allScheduleContainer.getCount(); ++i) {
			itemContainer = (ScheduleItemContainer) allScheduleContainer.getAt(i);
			if (itemContainer.getDeviceScheduleItem() == target) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Check if the schedule has a value for the given register
	 * @param scheduleItem The target schedule
	 * @param register The register to look for
	 * @return true if a value with this register exists
	 */
	protected boolean checkScheduleRegister(DeviceScheduleItem scheduleItem, int register) {
		// Stops at the first value whose register matches.
		for (int i = 0; i < scheduleItem.getArrayValue().getCount(); ++i) {
			if (((DeviceScheduleValue) scheduleItem.getArrayValue().getAt(i)).getRegister() == register) {
				return true;
			}
		}
		return false;
	}

	private void processRemoveButton(GLContext glContext) {
		// Update schedule remove button
		if (scheduleContainer.getCount() != 0 && !removeButton.isVisible()) {
			removeButton.setVisible(true);
		}
		else if (scheduleContainer.getCount() == 0 && removeButton.isVisible()) {
			removeButton.setVisible(false);
		}

		if (scheduleContainer.getCount() == 0) {
			// With no visible rows, the empty-list text is drawn in place of the rows.
			noDevice.present(glContext);
		}
	}

	private int getScheduleIndex(final ScheduleItemContainer target) {
		ScheduleItemContainer itemContainer;

		for (int i = 0; i < allScheduleContainer.getCount(); ++i) {
			itemContainer = (ScheduleItemContainer) allScheduleContainer.getAt(i);
			// Compared by reference, so a null target never matches a row and -1 is returned.
			if (itemContainer  == target) {
				return i;
			}
		}

		return -1;
	}

	void onRemoveScheduleClick() {
		// Flips delete mode for the rows now visible; rows created later take their state from
		// this flag.
		isDeleteButtonVisible = !isDeleteButtonVisible;
		setDeleteButtonVisible(isDeleteButtonVisible);
	}

	private void setDeleteButtonVisible(boolean visible) {
		for (int i = 0; i < scheduleContainer.getCount(); ++i) {
			ScheduleItemContainer schedule = (ScheduleItemContainer) scheduleContainer.getAt(i);
			schedule.setDeleteButtonVisible(visible);
		}
	}

	private void onCoverClick() {
		hide();
		// The panel hides itself, then posts CLOSE_SONG_PICKER with itself as sender.
		enqueueMessage(new GLObject.GLMessage(this, "CLOSE_SONG_PICKER"));
	}
}
