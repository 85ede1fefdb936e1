/*
 * Drives the scene editor on a landscape tablet-size screen. addScene opens the main screen, finds
 * the scenes grid in FullContextFragment and taps its last tile. The editor is then reached
 * through the contextFragment container. Devices are added through a picker and a quick-action
 * popup, and scenes are saved and run from their icon, with device registers read back to see the
 * effect. Several tests recreate the top activity; the scenes and editor fields are set by
 * addScene and must be read again afterwards. tearDown closes the app and resets the shared music
 * test state.
 */
package com.braverex.context;

import static com.smarthome.AppRun.find;
import static com.smarthome.AppRun.lang;
import static com.smarthome.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.musicv2.MusicTestKit;
import com.braverex.schedule.Ui;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.braverex.sync.interfaces.context.ContextService;
import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.SmartHomeActivity;
import com.smarthome.main.contextfragment.FullContextFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scene (context) editor from the main screen's "add scene", and the scene run from its
 * icon, against the home server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ContextFragmentTest {
    private final AppRun app = new AppRun();
    private RecyclerView scenes;
    private View editor;

    @After
    public void tearDown() {
        app.close();
        MusicTestKit.resetState();
    }

    /**
     * The main screen, then "add scene" among the room's scenes.
     */
    private void addScene() {
        // The width is static, so it is cleared before each main screen is built.
        ContextDeviceFragment.contextDeviceFragmentWidth = 0;
        SmartHomeActivity main = app.mainScreen();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // If more than one FullContextFragment exists, the last one found supplies the grid.
            if (fragment instanceof FullContextFragment) {
                scenes = fragment.getView().findViewById(R.id.contextGird);
            }
        }
        // The add tile must be the grid's last child; its label is checked before tapping.
        View add = scenes.getChildAt(scenes.getChildCount() - 1);
        assertEquals(lang("context_add_context"), text(add, R.id.name));
        add.findViewById(R.id.icon).performClick();
        app.idle();
        editor = main.findViewById(R.id.contextFragment);
    }

    private void name(String name) {
        // The name is edited in a dialog activity, and okButton confirms it.
        editor.findViewById(R.id.nameTitle).performClick();
        app.idle();
        ((EditText) app.top().findViewById(R.id.functionNameEdit)).setText(name);
        app.top().findViewById(R.id.okButton).performClick();
        app.idle();
    }

    /**
     * Opens the device picker and adds the device with the quick action's add switch.
     */
    private View pick(String device) {
        // addDeviceLayout opens the scene's device list, and addButton opens the picker frame
        // inside it.
        editor.findViewById(R.id.addDeviceLayout).performClick();
        app.idle();
        editor.findViewById(R.id.addButton).performClick();
        app.idle();
        View picker = editor.findViewById(R.id.showAddDeviceFrame);
        pickMore(picker, device);
        return picker;
    }

    private void pickMore(View picker, String device) {
        // The device name text's parent is its tile and the tile's parent the grid, so the click
        // passes the tile's index among the grid's children.
        View tile = (View) find(picker, device).getParent();
        GridView grid = (GridView) tile.getParent();
        grid.performItemClick(tile, grid.indexOfChild(tile), 0);
        app.idle();
        ((CompoundButton) Ui.popup().findViewById(R.id.addDeviceSwitch)).setChecked(true);
    }

    private int register(String device, int register) {
        // Throws NullPointerException if the device is not known yet.
        return ApplicationService.deviceService.getDeviceByName(device).getRegisterValue(register);
    }

    @Test
    public void addNamedSceneWithIconAndTwoDevicesThenRunIt() {
        addScene();
        name("Movie");
        // A second rename with only spaces.
        name("  ");
        // A blank name is refused: the scene keeps its name
        assertEquals("Movie", text(editor, R.id.nameTitle));

        editor.findViewById(R.id.iconContext).performClick();
        app.idle();
        GridView icons = app.top().findViewById(R.id.iconGridView);
        // Adapter item 1 is the icon string that the saved scene must report from getIcon.
        String icon = (String) icons.getAdapter().getItem(1);
        // getView builds a fresh view for position 1 only to pass to the click.
        icons.performItemClick(icons.getAdapter().getView(1, null, icons), 1, 1);
        app.idle();

        View picker = pick("Ceiling light");
        // A second device joins the same picker, and the seek bar below belongs to that device's
        // popup.
        pickMore(picker, "Wall lamp");
        ((SeekBar) Ui.popup().findViewById(R.id.openSeekBar)).setProgress(70);
        app.tap(picker, lang("save"));
        editor.findViewById(R.id.backButton).performClick();
        app.idle();
        // The count label is the number, a space and the lowercased device word.
        assertEquals("2 " + lang("device").toLowerCase(), text(editor, R.id.countDeviceTextView));
        editor.findViewById(R.id.save).performClick();
        app.waitFor(() -> find(scenes, "Movie") != null, 5000);
        // The first scene of the active room is the one just saved.
        ContextItem scene = ApplicationService.contextService.getContextItems(ApplicationService.activeRoom).get(0);
        assertEquals(icon, scene.getIcon());

        // The relay register starts at 0; running the scene must set it to 1 and the dimmer
        // register to the slider's 70.
        assertEquals(0, register("RLY1", 16));
        ((View) find(scenes, "Movie").getParent()).findViewById(R.id.icon).performClick();
        app.waitFor(() -> register("RLY1", 16) == 1 && register("DIM1", 18) == 70, 5000);

        // a long press edits it; removed, it goes and the editor closes
        ((View) find(scenes, "Movie").getParent()).findViewById(R.id.icon).performLongClick();
        app.idle();
        editor.findViewById(R.id.removeLayout).performClick();
        // Removal is confirmed in a dialog activity found within 2 seconds.
        app.waitForActivity(ConfirmDialog.class, 2000).findViewById(R.id.okButton).performClick();
        app.waitFor(() -> find(scenes, "Movie") == null && !editor.isShown(), 5000);
    }

    @Test
    public void saveNeedsADeviceAndConfirmedSceneAsksFirst() {
        addScene();
        View save = editor.findViewById(R.id.save);
        // With no device, save is not clickable.
        assertFalse(save.isClickable());
        // A device picked and the picker cancelled: nothing is added
        View picker = pick("Ceiling light");
        // Cancelling the picker must leave the device count at 0.
        app.tap(picker, lang("cancel"));
        editor.findViewById(R.id.backButton).performClick();
        app.idle();
        assertEquals("0 " + lang("device").toLowerCase(), text(editor, R.id.countDeviceTextView));
        assertFalse(save.isClickable());

        picker = pick("Ceiling light");
        app.tap(picker, lang("save"));
        editor.findViewById(R.id.backButton).performClick();
        app.idle();
        assertTrue(save.isClickable());
        // The important switch makes running the scene ask for confirmation first.
        editor.findViewById(R.id.enableImportantSwitch).performClick();
        save.performClick();
        // An unnamed scene is listed under the new_context label.
        app.waitFor(() -> find(scenes, lang("new_context")) != null, 5000);

        ((View) find(scenes, lang("new_context")).getParent()).findViewById(R.id.icon).performClick();
        app.idle();
        // The confirm dialog is on top and the relay is unchanged until OK is pressed.
        assertTrue(app.top() instanceof ConfirmDialog);
        assertEquals(0, register("RLY1", 16));
        app.top().findViewById(R.id.okButton).performClick();
        app.waitFor(() -> register("RLY1", 16) == 1, 5000);
    }

    @Test
    public void sceneNamedWithAmpersandIsStillThereAfterLoadingItsFile() {
        addScene();
        name("Tom & Jerry");
        View picker = pick("Ceiling light");
        app.tap(picker, lang("save"));
        editor.findViewById(R.id.backButton).performClick();
        app.idle();
        editor.findViewById(R.id.save).performClick();
        app.waitFor(() -> find(scenes, "Tom & Jerry") != null, 5000);
        // the saved file is read again, as on the next start
        assertEquals("Tom & Jerry", new ContextService().getContextItems(ApplicationService.activeRoom).get(0).getName());
    }

    /**
     * The screen turned on a new scene's music: the editor, and its music selection, are built
     * again for a new scene.
     */
    @Test
    public void sceneMusicAfterTurningTheScreen() {
        // The music state is reset before the test as well as in tearDown.
        MusicTestKit.resetState();
        addScene();
        ((CompoundButton) editor.findViewById(R.id.selectMusicSwitch)).setChecked(true);
        editor.findViewById(R.id.addMusicLayout).performClick();
        app.idle();
        // Recreates the top activity while the music picker is open.
        app.stack.get(app.stack.size() - 1).recreate();
        app.idle();
        editor = app.top().findViewById(R.id.contextFragment);
        // The rebuilt editor is for a new scene again, showing the default name.
        assertEquals(lang("new_context"), text(editor, R.id.nameTitle));
    }

    @Test
    public void sceneMusicInAHomeWithoutMusicServers() {
        MusicTestKit.resetState();
        addScene();
        // a home without music servers
        ApplicationService.musicDataService.getServerItems().clear();
        ((CompoundButton) editor.findViewById(R.id.selectMusicSwitch)).setChecked(true);
        editor.findViewById(R.id.addMusicLayout).performClick();
        app.idle();
        // The music source layout must still show with no servers.
        assertTrue(editor.findViewById(R.id.musicSourceRelativeLayout).isShown());
    }

    /**
     * The screen turned on the device list of a saved scene: the editor is built again.
     */
    @Test
    public void deviceListOfASavedSceneAfterTurningTheScreen() {
        addScene();
        name("Movie");
        app.tap(pick("Ceiling light"), lang("save"));
        editor.findViewById(R.id.backButton).performClick();
        app.idle();
        editor.findViewById(R.id.save).performClick();
        // Saving must also close the editor before the long press reopens it.
        app.waitFor(() -> find(scenes, "Movie") != null && !editor.isShown(), 5000);
        ((View) find(scenes, "Movie").getParent()).findViewById(R.id.icon).performLongClick();
        app.idle();
        editor.findViewById(R.id.addDeviceLayout).performClick();
        app.idle();
        // Recreates the top activity while the saved scene's device list is open.
        app.stack.get(app.stack.size() - 1).recreate();
        app.idle();
        editor = app.top().findViewById(R.id.contextFragment);
        // The rebuilt editor must still carry the saved scene's name.
        assertEquals("Movie", text(editor, R.id.nameTitle));
    }
}
