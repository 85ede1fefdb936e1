/*
 * Shows a vertically scrolling list of setting rows. addSettingItem stacks each row 70 units below
 * the previous one and hides the "no setting" placeholder. Each frame, present moves the list by
 * the slide pad's vertical position. While the pad moves, rows outside the visible band are
 * hidden. Callers should call setLimit after adding rows so that the scroll range and initial
 * visibility match the row count. reset and getSettingInfo forward to every row, and
 * getSettingInfo joins the rows' fragments in list order.
 */
package com.braverex.device.settings;

import com.braverex.extension.SlidePad;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLText;
import com.braverex.sync.interfaces.ApplicationService;

public class AreaSettingContainer extends GLContainer {
    private GLContainer itemContainer;
    private GLText noSettingText;
    private SlidePad slidePad;
    private int type;
    /**
     * Vertical offset for the next row added; it grows by SETTING_ITEM_HEIGHT on each add.
     */
    private float fY;
    private float listHeight;

    public AreaSettingContainer(int type) {
        this.type = type;
        fY = 0;
        listHeight = 350;

        itemContainer = new GLContainer();
        add(itemContainer);

        noSettingText = new GLText(FontManager.NORMAL_FONT, ApplicationService.languageManager.getValue("device_setting_no_setting"));
        // Centres the placeholder in the 750×350 list area, at (375, 175).
        noSettingText.setCenter(AreaSettingItemContainer.SETTING_ITEM_WIDTH / 2, listHeight / 2);
        noSettingText.setColor(0.83137256f, 0.83137256f, 0.83137256f);
        add(noSettingText);

        slidePad = new SlidePad();
        slidePad.setPage(0, AreaSettingItemContainer.SETTING_ITEM_HEIGHT);
        slidePad.setSize(AreaSettingItemContainer.SETTING_ITEM_WIDTH, listHeight, 0);
        add(slidePad);
    }

    public int getSettingCount() {
        return itemContainer.getCount();
    }

    public void addSettingItem(AreaSettingItemContainer area) {
        area.translate(0, fY, 0);
        itemContainer.add(area);
        fY += AreaSettingItemContainer.SETTING_ITEM_HEIGHT;
        noSettingText.setVisible(false);
    }

    public void setLimit() {
        fadeItem();

        // Five rows of 70 units exactly fill the 350-unit list height, so scrolling is needed only
        // beyond five rows.
        if (itemContainer.getCount() > 5) {
            // Lets the list scroll up by the overflow height; for example, 8 rows give a lower
            // limit of -(3 × 70) = -210.
            slidePad.setLimits(0, -((itemContainer.getCount() - 5) * AreaSettingItemContainer.SETTING_ITEM_HEIGHT), 0, 0);
        }
        else {
            slidePad.setLimits(0, 0, 0, 0);
        }
    }

    public void reset() {
        for (int i = 0; i < itemContainer.getCount(); i++) {
            // The cast holds because itemContainer is private and only addSettingItem adds to it.
            AreaSettingItemContainer settingItem = (AreaSettingItemContainer)itemContainer.getAt(i);
            settingItem.reset();
        }
    }

    public String getSettingInfo() {
        String info = "";
        for (int i = 0; i < itemContainer.getCount(); i++) {
            AreaSettingItemContainer settingItem = (AreaSettingItemContainer)itemContainer.getAt(i);
            // Unchanged rows return an empty string, so only edited rows add text.
            info = String.format("%s%s", info, settingItem.getSettingInfo());
        }

        return info;
    }

    @Override
    public void present(GLContext context) {
        super.present(context);
        itemContainer.translate(0, (float)slidePad.getPositionY(), 0);
        // Visibility is recomputed only while the pad is dragged or sliding, so an idle list skips
        // the loop.
        if (slidePad.isDragging() || slidePad.isSlidingX() || slidePad.isSlidingY()) {
            fadeItem();
        }
    }

    private void fadeItem() {
        for (int i = 0; i < itemContainer.getCount(); i++) {
            GLContainer item = (GLContainer)itemContainer.getAt(i);
            // Row position on screen is the scroll offset plus the row's own stacked offset.
            double tY = slidePad.getPositionY() + item.getTranslation().y;
            // A row stays visible while its top lies between -30 and 330; for example, at scroll
            // -70 a row at offset 420 sits at 350 and is hidden.
            if (tY < listHeight - 20 && tY > -30) {
                item.setVisible(true);
            }
            else {
                item.setVisible(false);
            }
        }
    }
}
