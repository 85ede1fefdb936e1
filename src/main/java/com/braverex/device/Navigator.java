package com.braverex.device;

import com.braverex.app.Slider;
import com.braverex.extension.SlidePad;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLVector;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.FloorItem;

/**
 * Bottom bar listing floors and their rooms. The cover above it closes the bar when clicked, and
 * the slide pad scrolls the rooms when they do not fit.
 */
public class Navigator extends GLContainer {
	private FloorNavigator currentFloor = null;

	private GLImage cover;
	private GLImage ground;

	private GLContainer floorContainer;
	private SlidePad slidePad;

	/** state on/off of navigator */
	private boolean visible = true;
	/**
	 * Id of the last chosen room, 0 until a SPACE_NAVIGATE arrives.
	 */
	private int space = 0;

	private boolean arranged = false;
	private int totalRoom = 0;

	/**
	 * Create a navigator with a list of floors.
	 */
	public Navigator() {
		cover = new GLImage(TextureManager.loadTextureFromUI("main/empty.png"));
		add(cover);
		cover.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject sender) {
				onCoverClick();
			}
		});
		ground = new GLImage(
				TextureManager.loadTextureFromUI("device/navigator_ground.png"));

		add(ground);
		floorContainer = new GLContainer();
		add(floorContainer);

		create();

		slidePad = new SlidePad();
		add(slidePad);
	}

	/**
	 * Overridden from GLObject to arrange all floors and rooms on the first
	 * present and to follow the slide pad position.
	 */
	@Override
	public void present(GLContext glContext) {
		super.present(glContext);
		// Layout needs the screen size, which is only known here. It runs once, so a later size
		// change is not re-arranged.
		if (!arranged) {
			arranged = true;
			arrange(glContext);
		}
		// Every frame, the floors follow the pad's horizontal offset.
		float speed = (float) slidePad.getPositionX();
		floorContainer.translate(speed, 0.0f, 0.0f);
	}

	/**
	 * Overridden from list. Show current selected floor.
	 */
	@Override
	public void showList() {
		super.showList();
		setVisible(true);
		// Slides up from one ground height below into its resting place over 300.
		Move(new GLVector(0.0f, ground.getHeight(), 0.0f), new GLVector(0.0f,
				0.0f, 0.0f), 300);
	}

	/**
	 * Overridden from list. Hide all floor.
	 */
	@Override
	public void hide() {
		super.hide(300);
		hide(300);
		// The slide is skipped when a transform is already running.
		if (!isTransforming())
			Move(new GLVector(0.0f, 0.0f, 0.0f), new GLVector(0.0f,
					ground.getHeight(), 0.0f), 300);
		Slider.setEnableSilde(true);
	}

	/**
	 * Overridden from list. Process event when button space on/off is clicked.
	 */
	@Override
	public boolean processMessage(GLMessage message) {
		if (message.message.equals("SPACE_NAVIGATE")) {
			hide();
			// The cast requires SPACE_NAVIGATE to arrive here from a FloorNavigator.
			FloorNavigator floor = (FloorNavigator) message.sender;
			// The old highlight is cleared only when the floor changes.
			if (currentFloor != floor) {
				hideInform();
				currentFloor = floor;
			}
			space = currentFloor.getSpace();
			// Re-posted so the parent can read getSpace and getName.
			enqueueMessage(new GLMessage(this, "SPACE_NAVIGATE"));
		} else {
			super.processMessage(message);
		}
		return true;
	}

	/**
	 * Show current selected room in main activity.
	 */
	public void showDefaultRoom() {
		// There is no break, so if several floors report the room, the last one wins.
		for (int i = 0; i < floorContainer.getCount(); i++) {
			FloorNavigator floor = (FloorNavigator) floorContainer.getAt(i);
			if (floor.showCurrentRoom(ApplicationService.activeRoom)) {
				currentFloor = floor;
			}
		}
	}

	/**
	 * Hide all floor inform.
	 */
	public void hideInform() {
		if (currentFloor == null)
			return;

		currentFloor.hideInform();
	}

	/**
	 * Show all floor inform by touching.
	 */
	public void showInform(int id) {

		if (currentFloor != null)
			currentFloor.hideInform();

		for (int i = 0; i < floorContainer.getCount(); i++) {
			FloorNavigator floor = (FloorNavigator) floorContainer.getAt(i);

			// The first floor that owns the id wins.
			if (floor.showInform(id)) {
				currentFloor = floor;
				break;
			}
		}
	}

	/**
	 * @return current selected room.
	 */
	public int getSpace() {
		return space;
	}

	/**
	 * Set state of putter.
	 * 
	 * @param state
	 *            : state of putter (true: on; false: off).
	 */
	public void setState(boolean state) {
		this.visible = state;
	}

	/**
	 * Get state of putter.
	 * 
	 * @return state of putter.
	 */
	public boolean getState() {
		return visible;
	}

	/**
	 * Get name of selected room.
	 * 
	 * @return name if current selected floor.
	 */
	public String getName() {
		if (currentFloor == null) {
			return "";
		}
		return currentFloor.getName();
	}

	/**
	 * Hide cover in main activity when on/off modal button in top bar.
	 */
	public void hideCover() {
		cover.setVisible(false);
	}

	/**
	 * Process dock/undock navigator.
	 * 
	 * @param y
	 *            : current y location of list
	 * @return true if list is docking. Otherwise return false;
	 */
	public boolean isMoveDock(float y) {
		// True when y is at or below the top edge of the ground.
		return y >= ground.getTranslation().y;
	}

	/**
	 * Arrange rooms in list according width of put's size.
	 * 
	 * @param context
	 *            data of size screen
	 */
	private void arrange(GLContext context) {
		// The cover fills the gap between a 64-pixel top bar and the ground. With height 1080 and
		// ground 150, that is 866.
		cover.setSize(context.width, context.height - ground.getHeight()
				- 64.0f);
		cover.setLocation(0.0f, 64.0f);
		ground.setSize(context.width, ground.getHeight());
		ground.setLocation(0.0f, context.height - ground.getHeight());

		// place pad
		slidePad.setSize(ground.getWidth(), ground.getHeight(), 0.0f);
		slidePad.translate(ground.getTranslation().x, ground.getTranslation().y,
				0.0f);

		// Slots per line, using integer division: 1080 / (210 + 20) = 4.
		int widthIconTotal = context.width
				/ (NavigateButton.NAVIGATE_ICON_SIZE + NavigateButton.NAVIGATE_ICON_DISTANCE);

		// Strictly less, so with 4 slots only up to 3 rooms use one line. The pad is then locked.
		if (totalRoom < widthIconTotal) {
			arrangeInWidth(context);
			slidePad.setLimits(0, 0, 0, 0);
		} else {
			arrangeOutOfWidth();
		}
	}

	/**
	 * Arrange rooms in 1 line.
	 * 
	 * @param context
	 *            data of size scrren.
	 */
	private void arrangeInWidth(GLContext context) {
		int screenWidth = context.width;
		// Rooms and floors share the leftover width as gaps. With width 1080, 3 rooms and 2
		// floors, (1080 - 630) / 5 = 90. The division is on ints before the float assignment.
		float space = (screenWidth - totalRoom
				* NavigateButton.NAVIGATE_ICON_SIZE)
				/ Math.max(1, floorContainer.getCount() + totalRoom);
		float mfLocationX = 0;

		for (int i = 0; i < floorContainer.getCount(); i++) {
			FloorNavigator floor = (FloorNavigator) floorContainer.getAt(i);
			floor.translate(mfLocationX, context.height - this.ground.getHeight(), 0.0f);
			floor.arrange(space, this.ground.getHeight());
			// Each floor advances by its rooms plus one more gap than it has rooms.
			mfLocationX += floor.getRoomCount()
					* NavigateButton.NAVIGATE_ICON_SIZE
					+ ((floor.getRoomCount() + 1) * space);
		}
	}

	/**
	 * Arrange rooms wider than the screen, scrolled by the slide pad.
	 */
	private void arrangeOutOfWidth() {
		float mfLocationX = 0;
		for (int i = 0; i < floorContainer.getCount(); i++) {
			FloorNavigator floor = (FloorNavigator) floorContainer.getAt(i);
			floor.translate(mfLocationX, this.ground.getTranslation().y, 0.0f);
			floor.arrange(ground.getHeight());
			mfLocationX += floor.getFloorWidth();
		}
		// The left limit is minus the overflow: with ground 1080 and content 1500, it is -420.
		slidePad.setLimits(ground.getWidth() - mfLocationX, 0, 0, 0);
	}

	/**
	 * Create list of floor navigate from the home data.
	 */
	private void create() {
		GLFont navigatorCaptionFont = new GLFont(FontManager.textMediumFont,
				25.0f);
		FloorNavigator floor = null;
		for (FloorItem item : ApplicationService.homeDataService
				.getFloorItems()) {
			floor = new FloorNavigator(item, navigatorCaptionFont);
			floorContainer.add(floor);
			totalRoom += floor.getRoomCount();
		}
		// The last floor drops its trailing divider, and a single floor also hides its name.
		if (floor != null) {
			floor.hideLine();
			if (floorContainer.getCount() == 1) {
				floor.hideFloorName();
			}
		}
	}

	/**
	 * Process click on cover to hide navigator.
	 */
	private void onCoverClick() {
		hide();
	}
}
