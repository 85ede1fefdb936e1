/*
 * Lays out one floor as a caption, a row of navigate buttons and a vertical separator line, and
 * tracks which button is highlighted. Buttons are built from the floor's room items. When a button
 * posts SPACE_NAVIGATE, the highlight moves to it, its space and name are recorded, and the
 * message is re-posted with this navigator as sender for the parent to read through getSpace and
 * getName. Callers position buttons with one of the arrange overloads, which also set floorWidth.
 */
package com.braverex.device;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;

public class FloorNavigator extends GLContainer {
	private static final int ITEM_COUNT_X = 3;
	
	private GLText caption;
	private GLImage line;
	private GLContainer container;
	/**
	 * Currently highlighted button; showInform and showCurrentRoom replace it without hiding the
	 * previous one.
	 */
	private NavigateButton currentRoom = null;

	private NavigateButton defaultRoom=null;

	private double floorWidth = 0;
	
	private int space = 0;
	private String name = "";
	
	public FloorNavigator(FloorItem floor, GLFont font) {
		caption = new GLText(font, floor.getName());
		caption.setLocation(8, caption.getHeight()+4f);
		add(caption);
		
		line = new GLImage(TextureManager.loadTextureFromUI("main/semiwhite.png"));
		add(line);
		
		container = new GLContainer();
		add(container);
		
		creatItems(floor);
	}
	
	@Override
	public boolean processMessage(GLObject.GLMessage message) {
		if (message.message.equals("SPACE_NAVIGATE")) {
			NavigateButton room = (NavigateButton) message.sender;
			// Repeated taps on the highlighted button are swallowed without re-posting.
			if (currentRoom == room)
				return true;

			if (currentRoom != null)
				currentRoom.hideInform();

			currentRoom = room;
			room.showInform();
			
			space = currentRoom.getSpace();
			name = currentRoom.getName();
			enqueueMessage(new GLObject.GLMessage(this, "SPACE_NAVIGATE"));
		}
		else
			super.processMessage(message);
		return true;
	}
	
	public int getTotalItems() {
		int nrItems = container.getCount();
		// Rows of three, rounded up: 7 buttons give 3 rows, 6 give 2, 0 give 0.
		if((nrItems % ITEM_COUNT_X) == 0)
			return (nrItems/ITEM_COUNT_X);
		return (nrItems/ITEM_COUNT_X+1);
	}
	
	public int getSpace() {
		return space;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean showDefaultRoom ()
	{
		if (defaultRoom !=null) {
			defaultRoom.showInform();
			currentRoom= defaultRoom;
			return true;
		}else {
			currentRoom= null;
		}
		return false;
	}
	public boolean showCurrentRoom(int space) {

		for (int i = 0; i < container.getCount(); i++) {

			NavigateButton room = (NavigateButton) container.getAt(i);
			if (room.getSpace() == space)
			{
				room.showInform();
				// Unlike showInform, this also makes the button the default restored by
				// showDefaultRoom, but leaves name untouched.
				defaultRoom=room;
				currentRoom= room;
				return true;
			}
		}
		return false;
	}

	public void hideInform() {
		if (currentRoom != null) {
			currentRoom.hideInform();
			currentRoom = null;
		}
	}
	
	public boolean showInform(int space){
		for (int i = 0; i < container.getCount(); i++) {

			NavigateButton room = (NavigateButton) container.getAt(i);
			if (room.getSpace() == space)
			{
				room.showInform();
				currentRoom = room;
				name = currentRoom.getName();
				return true;
			}
		}	
		return false;
	}
	
	public int getRoomCount () {
		return (container.getCount());
	}
	
	public void arrange(float WIDTH, float h) {
		float x = WIDTH;
		float y;
		
		// Buttons sit lower when the caption shows, so hideFloorName must be called before
		// arranging for the change to affect layout.
		if(caption.isVisible())
			y = 28;
		else
			y = 22;
		
		for (int i = 0; i < container.getCount(); i++) {
			NavigateButton room = (NavigateButton) container.getAt(i);
			room.translate(x, y, 0);
			// Buttons start at WIDTH and step 210 + WIDTH; with WIDTH 20 and three buttons they
			// land at 20, 250 and 480, and floorWidth and the line end at 710.
			x += 210 + WIDTH;
		}

		floorWidth = x;
		caption.setCenter((float)floorWidth/2f, caption.getHeight()*1.5f-3f);
		
		line.setSize(1, h-20);
		line.setLocation(x, 10);
	}

	public void arrange(float h) {
		final float WIDTH = 230;
		float x = 30;
		float y;

		if(caption.isVisible())
			y = 28;
		else
			y = 22;
		
		for (int i = 0; i < container.getCount(); i++) {
			NavigateButton room = (NavigateButton) container.getAt(i);
			room.translate(x, y, 0);
			// Fixed 230 step from x 30: three buttons at 30, 260 and 490, the line at 720 and
			// floorWidth 730.
			x += WIDTH;
		}
		
		floorWidth = x + 10;
		caption.setCenter((float)floorWidth/2f, caption.getHeight()*1.5f-3f);
		
		line.setSize(1, h-30);
		line.setLocation(x, 15);
	}

	public void hideLine() {
		line.setVisible(false);
	}
	
	public void hideFloorName() {
		caption.setVisible(false);
	}

	public double getFloorWidth() {
		return floorWidth;
	}

	private void creatItems(FloorItem f) {
		GLFont font = new GLFont(FontManager.textLightFont, 25f);
		for (RoomItem exRoom : f.getRoomItems()) {
			NavigateButton button = new NavigateButton(exRoom, font);
			container.add(button);

			// While the global active room is 0, each button created becomes default and current,
			// and the global room is switched to its space.
			if(ApplicationService.activeRoom == 0) {
				ApplicationService.changeRoom(button.getSpace());
				defaultRoom = button;
				currentRoom = button;
				name= button.getName();
			}
		}
	}

}
