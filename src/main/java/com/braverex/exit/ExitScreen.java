/*
 * Builds an exit confirmation screen as a GL container holding a full-screen background, a
 * language-dependent warning image, a logo and two language-dependent buttons. Layout is deferred
 * to the first present call, because the sizes come from the GLContext. Confirming sends a message
 * to the application handler. Cancelling queues a DISABLE_EXIT_SCREEN message from this container.
 */
package com.braverex.exit;

import android.os.Message;
import android.util.Log;

import com.braverex.glui.GLButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;

public class ExitScreen extends GLContainer {

    private GLButton ok;
    private GLButton cancel;
    private GLImage ground;
    private GLImage warning;
    private GLImage logo;
    private static final int DISTANCE = 20;
    /**
     * Set on the first present so that arrange runs once; later changes to the GLContext size do
     * not re-run the layout.
     */
    private boolean arranged = false;

    public ExitScreen() {

        // Start time for the log at the end, which reports how long the texture loading and
        // construction took.
        long currentTime = System.currentTimeMillis();

        // add image background
        ground = new GLImage(TextureManager.loadTextureFromUI("main/ground.png"));
        ground.setLocation(0, 0);
        add(ground);

        // add image warning
        warning = new GLImage(TextureManager.loadTextureFromUI("exit/"
                + ApplicationService.languageManager.getValue("exit_warning")));
        add(warning);

        // add picture logo
        logo = new GLImage(TextureManager.loadTextureFromUI("exit/logo.png"));
        add(logo);

        // add button ok
        ok = new GLButton(TextureManager.loadTextureFromUI("exit/"
                + ApplicationService.languageManager.getValue("exit_yes")), TextureManager.loadTextureFromUI("exit/"
                        + ApplicationService.languageManager.getValue("exit_yes_tap")));
        ok.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(
                    GLObject source) {
                Message m = new Message();
                // request the application to exit
                m.what = 2;
                ApplicationService.appHandler.sendMessage(m);
            }
        });
        add(ok);

        // add button cancel
        cancel = new GLButton(TextureManager.loadTextureFromUI("exit/"
                + ApplicationService.languageManager.getValue("exit_no")), TextureManager.loadTextureFromUI("exit/"
                        + ApplicationService.languageManager.getValue("exit_no_tap")));
        cancel.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(
                    GLObject arg0) {
                onCancelClick();
            }
        });
        add(cancel);

        Log.e("Time for Exit", System.currentTimeMillis() - currentTime + "milisecond");
    }

    @Override
    public void present(GLContext gl) {
        super.present(gl);
        if (!arranged) {
            arranged = true;
            arrange(gl);
        }
    }

    private void arrange(GLContext gl) {
        ground.setSize(gl.width, gl.height);
        // Centred horizontally and 3 * DISTANCE = 60 away from the vertical middle.
        warning.setCenter(gl.width / 2.0F, gl.height / 2.0F - 3 * DISTANCE);
        logo.setCenter(gl.width / 2.0F, gl.height - 100);
        // The buttons sit on either side of a DISTANCE-wide gap at the centre. For example, with
        // width 800, ok ends at x = 390 and cancel starts at x = 410.
        ok.setLocation(gl.width / 2.0F - DISTANCE / 2 - ok.getWidth(),
                gl.height / 2.0F - 30.0F);
        cancel.setLocation(gl.width / 2 + DISTANCE / 2, gl.height / 2 - 30);
    }

    private void onCancelClick() {
        // The screen does not hide itself; it posts a message with itself as the source for
        // whoever handles it.
        enqueueMessage(new GLObject.GLMessage(this, "DISABLE_EXIT_SCREEN"));
    }
}
