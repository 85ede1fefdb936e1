/*
 * Keeps global, static swipe state for moving between rooms. touchBegan records the pointer start.
 * Each slide call then moves positionX or positionY, depending on isSwipeX, by the average drag
 * speed. touchEnd hands that speed to an inertial slide that decays exponentially. When Slider is
 * disabled, the speed is still tracked but positions stay fixed. resetDefaulAnimation and
 * resetAnimation move positionY back toward 0 and re-enable input afterwards.
 */
package com.braverex.app;

import com.braverex.animation.DecrementalScalarAnimator;
import com.braverex.glui.GLContext;

public class Slider {
    public static boolean sliding;

    private static boolean dragging;
    private static boolean enable = true;

    public static double positionX;

    public static double positionY;

    /* Two RoomBox axis */
    public static boolean isSwipeX = true;

    public static boolean isLockSwipeDownUp;

    private static double savePositionX;

    private static double savePositionY;

    private static double slideSpeedX;

    private static double slideSpeedY;

    private static double startX;

    private static double startY;

    private static double speedX;

    private static double speedY;

    private static double elapsed;

    public static final double MINIMUM_SPEED = .0001;

    /**
     * The decay rate k in the speed formula speed = slideSpeed * e^(-k * elapsed).
     */
    private static double exponent = .004;

    private static boolean isReset = false;

    private static DecrementalScalarAnimator resetYAnimator;

    public static void touchBegan(GLContext context) {

            startX = context.pointerX;

            startY = context.pointerY;

            elapsed = 0;

            dragging = true;

    }

    public static void touchEnd() {

        // A touch that ends during a reset animation starts no inertial slide; it only clears the
        // flag.
        if(isReset){
            isReset= false;
            dragging = false;
            return;
        }
            savePositionX = positionX;

            savePositionY = positionY;

            elapsed = 0;

            dragging = false;

            sliding = true;

            slideSpeedX = speedX;

            slideSpeedY = speedY;
    }

    public static void setEnableSilde(boolean enable) {

            Slider.enable = enable;

    }

    public static void slide(GLContext context) {
            // While disabled, the speed keeps following the pointer without moving any position.
            if(!enable){
                elapsed += context.elapsed;
                speedX = (context.pointerX - startX) / elapsed;
                speedY = (context.pointerY - startY) / elapsed;
                return;
            }
            if(isLockSwipeDownUp){
                return;
            }

            if (dragging) {
                elapsed += context.elapsed;

                speedX = (context.pointerX - startX) / elapsed;

                speedY = (context.pointerY - startY) / elapsed;
                if(isSwipeX) {
                    positionX += (speedX * context.elapsed);
                } else {positionY += (speedY * context.elapsed);}
            }
            else if (sliding) {

                // Position is the integral of the decaying speed. With slideSpeedX 1 and elapsed
                // 250, e^-1 ≈ 0.368, so positionX moves (1 - 0.368)/0.004 ≈ 158 units from the
                // saved start.
                double expElapsed = Math.exp(-exponent * elapsed);

                speedX = slideSpeedX * expElapsed;

                speedY = slideSpeedY * expElapsed;
                // speed along the active axis decides when sliding stops
                double speed = speedX;
                if(isSwipeX) {
                    positionX = savePositionX + (slideSpeedX - speedX) / exponent;
                } else {
                    positionY = savePositionY + (slideSpeedY - speedY) / exponent;
                    speed = speedY;
                }

                elapsed += context.elapsed;

                // Sliding stops once the speed on the active axis drops below 0.0001; at a start
                // speed of 1 that takes about 2303 elapsed units.
                if (Math.abs(speed) < MINIMUM_SPEED) {

                    sliding = false;
                }
            }

    }

    public static void reset(double startPositionX) {

            dragging = false;

            sliding = false;

            positionX = startPositionX;

    }

    public static  void resetPositionY(double Y){
        dragging = false;

        sliding = false;

        positionY = Y;
    }

    public static void resetDefault(){
        startY=0;
        elapsed=0;
        speedY=0;
        slideSpeedY=0;
        dragging= false;
        sliding = false;
        enable=true;
        isReset= false;
    }

    public static void resetAnimation(GLContext context){
        if(resetYAnimator!=null){
            // Drives positionY from the animator until it finishes, then re-enables sliding.
            positionY=resetYAnimator.animate(context);
            if(!resetYAnimator.isAlive()){
                enable=true;
                resetYAnimator=null;
            }
        }
    }

    public static void resetDefaulAnimation(){
        isReset= true;
        // Starts an animator from the current positionY toward 0. Input stays disabled until
        // resetAnimation sees the animator finish.
        resetYAnimator = new DecrementalScalarAnimator(positionY,0,500,0);
        dragging= false;
        sliding = false;
        enable=false;
    }

}
