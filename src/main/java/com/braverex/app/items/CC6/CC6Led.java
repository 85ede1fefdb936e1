/*
 * Renders one device's status LEDs and the lit background of its info area. The constructor lays
 * out LED squares in three lookup groups. Each group is tied to one steady-state register and one
 * blink register through StateMonitor objects. On each present call, the bits of each register
 * move an LED into flashContainer (which the two recurrent timers show and hide in turn), into
 * normalContainer (which stays visible), or out of both. setScreenOn tints the info background,
 * and present turns it back to white when the countdown ends.
 */
package com.braverex.app.items.CC6;

import com.braverex.app.items.StateMonitor;
import com.braverex.extension.CountdownTimer;
import com.braverex.glui.GLColor;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLTexture;
import com.braverex.glui.RecurrentTimer;
import com.braverex.glui.TextureManager;

public class CC6Led extends GLContainer {

    public CC6Led(String deviceName, float fX, float fY) {
        GLImage backGround, led;

        GLTexture whiteTexture = TextureManager.loadTextureFromUI("main/white.png");

        backGround = new GLImage(whiteTexture);
        backGround.setSize(680, 370);
        backGround.setLocation(135 + fX, 168 + fY);
        add(backGround);

        infoLedGround = new GLImage(whiteTexture);
        infoLedGround.setSize(370, 240);
        infoLedGround.setLocation(292 + fX, 118 + fY);
        add(infoLedGround);

        // No highlight countdown runs until setScreenOn; present checks for null before counting.
        ledScreenTimer = null;

        showTimer = new RecurrentTimer(500, 0);
        hideTimer = new RecurrentTimer(1000, 500);

        // flashContainer and normalContainer are the only LED holders added to this container, so
        // an LED is drawn only while it is a member of one of them. The three ledContainer groups
        // are never added and serve only as lists to scan.
        flashContainer = new GLContainer();
        add(flashContainer);

        normalContainer = new GLContainer();
        add(normalContainer);

        ledContainer1 = new GLContainer();
        ledContainer2 = new GLContainer();
        ledContainer3 = new GLContainer();

        int y = 177;
        int x = 138;

        int commonLedCodeTable[] = {CC6_LED_1, CC6_LED_2, CC6_LED_3,
                CC6_LED_4, CC6_LED_5, CC6_LED_6, CC6_LED_7, CC6_LED_8, CC6_LED_9, CC6_LED_10,
                CC6_LED_11, CC6_LED_12};
        // Only the first seven codes of the table are read, bits 0 to 6 of register 1. Four LEDs
        // go down the left column at x 138 with y 177, 288, 399 and 510, then x and y jump so the
        // last three sit at x 793, y 177, 288 and 399.
        for (int r = 0; r < 7; r++) {

            int ledCode = commonLedCodeTable[r];
            CC6LedInform cc6LedInform = new CC6LedInform("big_dot.png", ledCode);
            cc6LedInform.translate(x + fX, y + fY, 0);
            ledContainer1.add(cc6LedInform);
            y += 111;

            if (r == 3) {
                x = 793;
                y = 177; //chuyen sang cot thu 2
            }
        }

        // After the loop y is 510 and x is 793, so bit 0 of register 2 fills the last slot of the
        // right column.
        CC6LedInform cc6LedInformTest = new CC6LedInform("big_dot.png", CC6_LED_8);
        cc6LedInformTest.translate(x + fX, y + fY, 0);
        ledContainer2.add(cc6LedInformTest);


        x = 360;
        y = 442;

        int triacLedCodeTable[] = {CC6_TRIAC_LED_1, CC6_TRIAC_LED_2, CC6_TRIAC_LED_3,
                CC6_TRIAC_LED_4, CC6_TRIAC_LED_5, CC6_TRIAC_LED_6};

        // Bits 1 to 6 of register 2 go in a row at y 442 from x 360 in steps of 26; x ends at 516
        // and the next loop continues the same row.
        for (int i = 0; i < 6; i++) {
            int ledCode = triacLedCodeTable[i];
            CC6LedInform triacLedInform = new CC6LedInform("triac_active.png", ledCode);
            triacLedInform.translate(x + fX, y + fY, 0);
            ledContainer2.add(triacLedInform);
            x += 26;
        }

        triacLedCodeTable = new int[]{CC6_TRIAC_LED_7, CC6_TRIAC_LED_8, CC6_TRIAC_LED_9};
        // Bits 0 to 2 of register 3 continue that row at x 516, 542 and 568.
        for (int i = 0; i < 3; i++) {
            int ledCode = triacLedCodeTable[i];
            CC6LedInform triacLedInform = new CC6LedInform("triac_active.png", ledCode);
            triacLedInform.translate(x + fX, y + fY, 0);
            ledContainer3.add(triacLedInform);
            x += 26;
        }

        x = 315;
        y = 490;

        // Bits 3 to 6 of register 3 form a separate row at y 490, spaced 101 apart from x 315.
        triacLedCodeTable = new int[]{CC6_LED_9, CC6_LED_10, CC6_LED_11, CC6_LED_12};
        for (int i = 0; i < 4; i++) {
            int ledCode = triacLedCodeTable[i];
            CC6LedInform triacLedInform = new CC6LedInform("small_dot.png", ledCode);
            triacLedInform.translate(x + fX, y + fY, 0);
            ledContainer3.add(triacLedInform);
            x += 101;
        }

        ledMonitor1 = new StateMonitor(deviceName, CC6_LED_REGISTER_1);
        ledMonitor2 = new StateMonitor(deviceName, CC6_LED_REGISTER_2);
        ledMonitor3 = new StateMonitor(deviceName, CC6_LED_REGISTER_3);
        blinkMonitor1 = new StateMonitor(deviceName, CC6_BLINK_LED_REGISTER_1);
        blinkMonitor2 = new StateMonitor(deviceName, CC6_BLINK_LED_REGISTER_2);
        blinkMonitor3 = new StateMonitor(deviceName, CC6_BLINK_LED_REGISTER_3);
    }

    @Override
    public void present(GLContext cntx) {
        super.present(cntx);

        // Both timers advance every frame. A showTimer tick makes the blinking group visible and a
        // hideTimer tick hides it, so their constructor arguments set the blink rhythm.
        showTimer.Count(cntx);
        hideTimer.Count(cntx);

        if (showTimer.Tick()) {
            flashContainer.setVisible(true); //Show container flash
        }

        if (hideTimer.Tick()) {
            flashContainer.setVisible(false); //Set container flash invisible
        }

        // Blink state is applied before steady state for each group. When a blink bit clears,
        // CheckBlinkState puts the LED back in normalContainer if its steady bit is set, and
        // CheckLedState refuses to add any LED still blinking, so an LED is never in both groups.
        CheckBlinkState(blinkMonitor1, ledMonitor1, ledContainer1); //Check blink led container 1
        CheckLedState(ledMonitor1, ledContainer1); //check led container 1
        CheckBlinkState(blinkMonitor2, ledMonitor2, ledContainer2); //Check blink led container 2
        CheckLedState(ledMonitor2, ledContainer2); //check led container 2
        CheckBlinkState(blinkMonitor3, ledMonitor3, ledContainer3); //Check blink led container 3
        CheckLedState(ledMonitor3, ledContainer3); //check led container 3

        // When the countdown reaches 0 the timer is dropped, so the background stays white until
        // the next setScreenOn.
        if (ledScreenTimer != null) {
            double time = ledScreenTimer.count(cntx);

            if (time == 0) {
                ledScreenTimer = null;
                infoLedGround.setColor(white); //Set nen den mau trang
            }
        }
    }

    /**
     * Repeated calls while the highlight is active reset the existing countdown instead of
     * creating another, so the yellow lasts 2000 timer units after the latest call.
     */
    public void setScreenOn() {
        if (ledScreenTimer == null) {
            ledScreenTimer = new CountdownTimer(2000);
        } else {
            ledScreenTimer.reset();
        }

        infoLedGround.setColor(yellow);
    }

    /**
     * Runs only when the monitor reports an update. For each LED in the group, a set bit adds it
     * to normalContainer unless it is already there or blinking, and a clear bit removes it from
     * normalContainer; blinking LEDs are left to CheckBlinkState.
     */
    private void CheckLedState(StateMonitor stateLed, GLContainer ledContainer) {
        if (stateLed.updated() == false) {
            return;
        }

        int value = stateLed.getValue();

        for (int i = 0; i < ledContainer.getCount(); i++) {
            CC6LedInform cc6LedInform = (CC6LedInform) ledContainer.getAt(i);
            int ledCode = cc6LedInform.getCode();
            boolean state = CheckBit(value, ledCode);

            if (state &&
                flashContainer.find(cc6LedInform) < 0 &&
                normalContainer.find(cc6LedInform) < 0) {
                normalContainer.add(cc6LedInform); //Hien led
            } else if (!state && normalContainer.find(cc6LedInform) >= 0) {
                normalContainer.remove(cc6LedInform); //an led
            }
        }
    }

    /**
     * Runs only when the blink monitor reports an update. A set blink bit moves the LED into
     * flashContainer and out of normalContainer. A cleared bit takes it out of flashContainer and
     * returns it to normalContainer only if the current steady register value has that bit set.
     */
    private void CheckBlinkState(StateMonitor stateBlink, StateMonitor stateLed, GLContainer ledContainer) {

        if (stateBlink.updated() == false) {
            return;
        }

        int value = stateBlink.getValue();

        for(int i = 0; i< ledContainer.getCount(); i++) {
            CC6LedInform cc6LedInform = (CC6LedInform) ledContainer.getAt(i);
            int ledCode = cc6LedInform.getCode();
            boolean state = CheckBit(value, ledCode);

            if (state) {
                if (flashContainer.find(cc6LedInform) < 0) {
                    flashContainer.add(cc6LedInform); //Add cc6LedInform vao flash container
                }

                if (normalContainer.find(cc6LedInform) >= 0) {
                    normalContainer.remove(cc6LedInform); //Remove cc6LedInform tai normal container
                }
            } else if (flashContainer.find(cc6LedInform) >= 0) {

                flashContainer.remove(cc6LedInform); //Remove cc6LedInform tai flash container

                if (CheckBit(stateLed.getValue(), ledCode)) {
                    normalContainer.add(cc6LedInform); //Add cc6LedInform vao normal container
                }
            }
        }
    }

    /**
     * ledCode is a bit index. For value 10 (binary 1010) and ledCode 3 the mask is 8 and the
     * result is true, while ledCode 0 gives mask 1 and false. Codes repeat across groups because
     * each group reads its own register.
     */
    private boolean CheckBit(int value, int ledCode) {
        int bitmask = 1 << ledCode;
        return ((value & bitmask) == bitmask);
    }

    private static final int CC6_LED_1 = 0;
    private static final int CC6_LED_2 = 1;
    private static final int CC6_LED_3 = 2;
    private static final int CC6_LED_4 = 3;
    private static final int CC6_LED_5 = 4;
    private static final int CC6_LED_6 = 5;
    private static final int CC6_LED_7 = 6;
    private static final int CC6_LED_8 = 0;
    private static final int CC6_LED_9 = 3;
    private static final int CC6_LED_10 = 4;
    private static final int CC6_LED_11 = 5;
    private static final int CC6_LED_12 = 6;

    private static final int CC6_TRIAC_LED_1 = 1;
    private static final int CC6_TRIAC_LED_2 = 2;
    private static final int CC6_TRIAC_LED_3 = 3;
    private static final int CC6_TRIAC_LED_4 = 4;
    private static final int CC6_TRIAC_LED_5 = 5;
    private static final int CC6_TRIAC_LED_6 = 6;
    private static final int CC6_TRIAC_LED_7 = 0;
    private static final int CC6_TRIAC_LED_8 = 1;
    private static final int CC6_TRIAC_LED_9 = 2;

    /**
     * Register numbers for the steady LED bits of groups 1 to 3; the blink registers below follow
     * the same group order.
     */
    private static final int CC6_LED_REGISTER_1 = 56;
    private static final int CC6_LED_REGISTER_2 = 57;
    private static final int CC6_LED_REGISTER_3 = 58;

    private static final int CC6_BLINK_LED_REGISTER_1 = 60;
    private static final int CC6_BLINK_LED_REGISTER_2 = 61;
    private static final int CC6_BLINK_LED_REGISTER_3 = 62;

    private GLImage infoLedGround; //den nen LED

    private CountdownTimer ledScreenTimer;

    private GLColor white = new GLColor(1.0f, 1.0f, 1.0f, 1);
    /**
     * Same color as the LED squares drawn by CC6LedInform.
     */
    private GLColor yellow = new GLColor(250f / 255f, 163f / 255f, 29f / 255f, 1);

    /*
     * Hien va an flash container luan phien de tao hieu ung nhap nhay
     * */
    private RecurrentTimer showTimer;
    private RecurrentTimer hideTimer;

    //Group led nhap nhay
    private GLContainer flashContainer;
    //Group led sang binh thuong
    private GLContainer normalContainer;

    //Group led den o cac group khac nhau
    private GLContainer ledContainer1;
    private GLContainer ledContainer2;
    private GLContainer ledContainer3;

    //Theo doi trang thai cua led theo cac don vi Register
    private StateMonitor ledMonitor1;
    private StateMonitor ledMonitor2;
    private StateMonitor ledMonitor3;
    private StateMonitor blinkMonitor1;
    private StateMonitor blinkMonitor2;
    private StateMonitor blinkMonitor3;
}
