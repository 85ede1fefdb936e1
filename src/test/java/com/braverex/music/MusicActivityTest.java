package com.braverex.music;

import static com.smarthome.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.musicv2.MusicTestKit;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.media.MediaScheduleItem;
import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.SmartHomeActivity;
import com.smarthome.main.appfragment.AppFragment;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Music v1: a home without music/music.xml; the media of the home server, over the live link.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    private final AppRun app = new AppRun();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void mediaAndSchedule() throws Exception {
        // the home unpacked without its music folder, the app started again
        app.mainScreen().finish();
        FileUtils.deleteDirectory(new File(ApplicationService.homeFolder, "music"));
        app.idle();
        app.launch();
        app.waitForActivity(SmartHomeActivity.class, 5000);
        MusicActivity music = app.openTile(AppFragment.MUSIC_SCREEN);

        // a song of the phone, picked in the upload screen, joins the home server's media list;
        // Upload is off until a song is picked
        MusicTestKit.phoneSongs("Calm Sea.mp3");
        app.click(music.findViewById(R.id.uploadButton));
        View picker = music.getSupportFragmentManager().findFragmentById(R.id.musicUploadFrame).getView();
        assertFalse(picker.findViewById(R.id.uploadButton).isClickable());
        ListView songs = picker.findViewById(R.id.uploadMusicList);
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        assertTrue(picker.findViewById(R.id.uploadButton).isClickable());
        app.click(picker.findViewById(R.id.uploadButton));
        RecyclerView list = music.findViewById(R.id.musicList);
        app.waitFor(() -> list.getChildCount() == 2, 5000);
        tap(list, 1);
        TextView playing = music.findViewById(R.id.songName);
        app.waitFor(() -> playing.getText().toString().equals("Calm Sea"), 5000);

        // a media schedule of that song, the only one, once from now
        music.findViewById(R.id.scheduleButton).performClick();
        app.waitFor(() -> music.findViewById(R.id.addButton) != null, 5000);
        music.findViewById(R.id.addButton).performClick();
        app.waitFor(() -> music.findViewById(R.id.saveButton) != null, 5000);
        music.findViewById(R.id.saveButton).performClick();
        app.waitFor(() -> ApplicationService.mediaScheduleService.getCountSchedule() == 1, 5000);
        MediaScheduleItem schedule = ApplicationService.mediaScheduleService.getScheduleFromIndex(0);
        assertEquals("Calm Sea.mp3", schedule.getSong());
        assertEquals(50, schedule.getVolume());
        assertTrue(schedule.isEnable());
        assertEquals("once", schedule.getRecurrent());
        music.findViewById(R.id.scheduleButton).performClick();
        app.waitFor(() -> music.findViewById(R.id.scheduleMusicList) != null, 5000);
        ListView schedules = music.findViewById(R.id.scheduleMusicList);
        assertEquals(1, schedules.getAdapter().getCount());
        // its row's Delete: the list follows the home server's answer
        ((ViewGroup) ((ViewGroup) schedules.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        app.waitFor(() -> schedules.getAdapter().getCount() == 0, 5000);
        assertEquals(View.VISIBLE, music.findViewById(R.id.noSchedule).getVisibility());
    }
}
