/*
 * Drives the music screen end to end against the music server on port 9080. Each test opens the
 * music tile, acts through the screen's views, and checks both what the lists show and what the
 * server holds, read back through MusicTestKit.server and player. Replies arrive asynchronously,
 * so they are awaited through app.waitFor with a 5000 ms limit rather than asserted at once.
 * Static module state is cleared before the screen is opened and again after each test, since the
 * screen only builds its zones and selection while those fields are empty.
 */
package com.braverex.musicv2.main;

import static com.braverex.musicv2.MusicTestKit.player;
import static com.braverex.musicv2.MusicTestKit.server;
import static com.braverex.musicv2.MusicTestKit.texts;
import static com.smarthome.AppRun.row;
import static com.smarthome.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braverex.musicv2.ActionSheetMusicSource;
import com.braverex.musicv2.ActionSheetPlaylist;
import com.braverex.musicv2.MusicTestKit;
import com.braverex.musicv2.playlist.NewPlaylistDialog;
import com.braverex.musicv2.schedule.ScheduleEditFragment;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.SmartHomeActivity;
import com.smarthome.main.appfragment.AppFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Music v2 (the demo home has music/music.xml): the music tile, the zone's music server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicV2MainScreenTest {
    private final AppRun app = new AppRun();
    private MusicV2MainScreen screen;

    @After
    public void tearDown() {
        // The static fields are cleared after every test as well as in open(), so a test that
        // fails midway still leaves empty zones, selection and folder for the next one.
        app.close();
        MusicTestKit.resetState();
    }

    /**
     * The music tile, until the first folder's songs are shown.
     */
    private void open() {
        // Cleared before the screen is built, because the screen fills the zones and selection
        // only while they are empty.
        MusicTestKit.resetState();
        app.mainScreen();
        screen = app.openTile(AppFragment.MUSIC_V2_SCREEN);
        // Ready once three song names show in the song list: Morning Light, Quiet Rain and Evening
        // Walk, the first folder Chill's songs, as zoneFoldersAndSongs checks.
        app.waitFor(() -> texts(list(R.id.allSongMenu), R.id.songName).size() == 3, 5000);
    }

    private RecyclerView list(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the image's drawable was made from, so tests can compare it with
     * R.drawable.pause or R.drawable.play.
     */
    private int image(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void zoneFoldersAndSongs() {
        open();
        ViewPager pager = screen.findViewById(R.id.mainViewPager);
        // one zone: its music at once; back to the zones and choose it
        assertEquals(1, pager.getCurrentItem());
        screen.findViewById(R.id.cancelImageView).performClick();
        app.idle();
        // Page 0 of the pager is the zone grid and page 1 the chosen zone's music.
        assertEquals(0, pager.getCurrentItem());
        GridView zones = screen.findViewById(R.id.zoneGridView);
        assertEquals(1, zones.getChildCount());
        assertEquals("Living room", ((TextView) zones.getChildAt(0).findViewById(R.id.name)).getText().toString());
        zones.getChildAt(0).findViewById(R.id.mainLayoutItem).performClick();
        app.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Living room", text(R.id.zoneNameTextView));
        // Choosing the zone again reloads its folders, so the three songs are awaited again before
        // the lists are read.
        app.waitFor(() -> texts(list(R.id.allSongMenu), R.id.songName).size() == 3, 5000);
        assertEquals(Arrays.asList("Chill", "Party"), texts(list(R.id.playlistMenu), R.id.playlistName));
        // The counts match the folders' songs: Chill has the three awaited above and Party the two
        // checked below.
        assertEquals(Arrays.asList("3 songs", "2 songs"), texts(list(R.id.playlistMenu), R.id.songNumber));
        assertEquals(Arrays.asList("Morning Light", "Quiet Rain", "Evening Walk"), texts(list(R.id.allSongMenu), R.id.songName));
        // Row 1 of the playlist list is Party; tapping its content layout swaps the song list to
        // Party's two songs.
        row(list(R.id.playlistMenu), 1).findViewById(R.id.contentLayout).performClick();
        app.waitFor(() -> texts(list(R.id.allSongMenu), R.id.songName).equals(Arrays.asList("Dance Floor", "Night Drive")), 5000);
    }

    @Test
    public void playlistPageListsTheServerFolders() {
        // open() runs first, so the static zone state and the server's folders are those the music
        // screen has already set up.
        open();
        // the playlist page shown on its own, over the music screen
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        app.stack.add(host);
        // commitNow attaches the fragment and creates its view at once, so its playlist list can
        // be found on the next line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MusicV2Fragment()).commitNow();
        RecyclerView playlists = host.get().findViewById(R.id.playlistMenu);
        // The fragment loads the folders itself; the check waits for the same two names the music
        // screen shows.
        app.waitFor(() -> texts(playlists, R.id.playlistName).equals(Arrays.asList("Chill", "Party")), 5000);
    }

    @Test
    public void playlistScheduleFromTheEditPageKeepsShuffle() throws Exception {
        open();
        // the edit page shown on its own, over the music screen, for a playlist from the sheet
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        app.stack.add(host);
        ScheduleEditFragment edit = ScheduleEditFragment.newInstance();
        // The three setters run before the commit, so the page is built as a new schedule made
        // from the playlist sheet for Party.
        edit.setCreate(true);
        edit.setCreateFromSheet(true);
        edit.setMusicName("Party");
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, edit).commitNow();
        // Shuffle starts on for a playlist schedule made from the sheet, and saving must keep it.
        assertTrue(((SwitchButton) host.get().findViewById(R.id.shuffleSwitch)).isChecked());
        host.get().findViewById(R.id.saveSchedule).performClick();
        // The server's list is polled until the saved schedule arrives, then read once more to
        // check its fields.
        app.waitFor(() -> server("GET", "/schedules", "").length() == 1, 5000);
        JSONObject schedule = server("GET", "/schedules", "").getJSONObject(0);
        assertEquals("Party", schedule.getString("song"));
        // A playlist schedule stores the folder name alone as its song, with shuffle 1 for on.
        assertEquals(1, schedule.getInt("shuffle"));
    }

    /**
     * The sources page from the bar's server button, as the user opens it.
     */
    private void openSources() {
        // The bar's server button opens the ActionSheetMusicSource sheet; its chooseSource entry
        // then puts the sources page into the music screen.
        screen.findViewById(R.id.multiServerLayout).performClick();
        app.waitForActivity(ActionSheetMusicSource.class, 5000).findViewById(R.id.chooseSource).performClick();
        app.waitFor(() -> screen.findViewById(R.id.sourceRecyclerView) != null, 5000);
    }

    @Test
    public void sourcesPageClosedBeforeItsNoteOpens() {
        open();
        openSources();
        // closed before the note opens
        assertTrue(app.back() instanceof SmartHomeActivity);
        // A wait on the clock alone, 1.5 s, lets anything the sources page scheduled come due; the
        // main screen must still be on top afterwards.
        long later = System.currentTimeMillis() + 1500;
        app.waitFor(() -> System.currentTimeMillis() > later, 5000);
        assertTrue(app.top() instanceof SmartHomeActivity);
    }

    @Test
    public void screenTurnedWhileANowPlayingReplyIsOnItsWay() throws Exception {
        open();
        // the poll's replies wait while the screen turns
        Thread.sleep(1500);
        // Recreating the top activity plays a screen turn; the old screen object is gone
        // afterwards, so screen is read again from the top of the stack.
        app.stack.get(app.stack.size() - 1).recreate();
        app.idle();
        screen = (MusicV2MainScreen) app.top();
        // The new screen's view may not exist at first, hence the null check; with nothing played
        // yet, the server reports nothing playing.
        app.waitFor(() -> screen.findViewById(R.id.songNamePlaying) != null && text(R.id.songNamePlaying).equals("Nothing is playing"), 5000);
    }

    @Test
    public void playPauseAndVolume() throws Exception {
        open();
        // The row at position 2 holds Quiet Rain here; tapping it starts playback of it in Chill
        // on the server.
        row(list(R.id.allSongMenu), 2).findViewById(R.id.contentLayout).performClick();
        app.waitFor(() -> text(R.id.songNamePlaying).equals("Quiet Rain"), 5000);
        JSONObject playing = player();
        assertEquals("Quiet Rain.mp3", playing.getString("songName"));
        assertEquals("Chill", playing.getString("folderName"));
        // play 1 means playing, 2 paused and 3 stopped; while playing, the button shows the pause
        // image.
        assertEquals(1, playing.getInt("play"));
        assertEquals(R.drawable.pause, image(R.id.playPauseButton));

        screen.findViewById(R.id.playPauseButton).performClick();
        // The button pauses rather than stops, so the server's play turns to 2.
        app.waitFor(() -> player().optInt("play") == 2, 5000);

        // the now playing screen's volume bar
        screen.findViewById(R.id.mainControlLayout).performClick();
        // The now playing page is built after the click, so the volume bar is looked up only once
        // it exists.
        app.waitFor(() -> screen.findViewById(R.id.volume) != null, 5000);
        SeekBar volume = screen.findViewById(R.id.volume);
        // The bar starts at the server's volume, 50, once the page has loaded it.
        app.waitFor(() -> volume.getProgress() == 50, 5000);
        volume.setProgress(80);
        // setProgress alone sends nothing; onStopTrackingTouch is called by hand, as at the end of
        // a drag, and that sends 80.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        app.waitFor(() -> player().optInt("volume") == 80, 5000);
        // down to 0: muted, the volume kept
        volume.setProgress(0);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // Dragging to 0 sets mute 1 on the server, while the server keeps volume 80 and the paused
        // state.
        app.waitFor(() -> player().optInt("mute") == 1, 5000);
        assertEquals(80, player().getInt("volume"));
        assertEquals(2, player().getInt("play"));
    }

    @Test
    public void nowPlayingFollowsTheServer() {
        open();
        // Before anything plays, the bar reads Nothing is playing.
        assertEquals("Nothing is playing", text(R.id.songNamePlaying));
        // Previous and next must show different images.
        assertNotEquals(image(R.id.previousButton), image(R.id.nextButton));
        // another phone plays the second folder; the poll brings it
        server("PUT", "/play", "playlist=Party&index=1");
        // The screen learns of the change only through its own poll, so the title and the pause
        // image are awaited together.
        app.waitFor(() -> text(R.id.songNamePlaying).equals("Night Drive") && image(R.id.playPauseButton) == R.drawable.pause, 5000);
        // The equalizer marks Party, row 1, as the folder being played.
        app.waitFor(() -> row(list(R.id.playlistMenu), 1).findViewById(R.id.equalizerView).getVisibility() == View.VISIBLE, 5000);
        server("PUT", "/pause", "");
        // After the pause request, the button goes back to the play image.
        app.waitFor(() -> image(R.id.playPauseButton) == R.drawable.play, 5000);
    }

    @Test
    public void newPlaylist() throws Exception {
        // Two phone songs for the upload step; phoneSongs also registers the media store the
        // upload page reads.
        MusicTestKit.phoneSongs("Sea Breeze.mp3", "Blue Hour.mp3");
        open();
        screen.findViewById(R.id.newPlaylist).performClick();
        NewPlaylistDialog dialog = app.waitForActivity(NewPlaylistDialog.class, 5000);
        ((EditText) dialog.findViewById(R.id.playlistNameEdit)).setText("Road trip");
        dialog.findViewById(R.id.okButton).performClick();
        // The new folder comes after Chill and Party, at position 2, both in the list and on the
        // server.
        app.waitFor(() -> texts(list(R.id.playlistMenu), R.id.playlistName).equals(Arrays.asList("Chill", "Party", "Road trip")), 5000);
        assertEquals("Road trip", server("GET", "/folders", "").optJSONObject(2).optString("folderName"));

        // two songs uploaded into it are listed once, whatever reloads overlap
        row(list(R.id.playlistMenu), 2).findViewById(R.id.contentLayout).performClick();
        row(list(R.id.playlistMenu), 2).findViewById(R.id.showMoreButton).performClick();
        app.waitForActivity(ActionSheetPlaylist.class, 5000).findViewById(R.id.upload).performClick();
        app.waitFor(() -> screen.findViewById(R.id.musicList) != null && list(R.id.musicList).getChildCount() == 2, 5000);
        tap(list(R.id.musicList), 0);
        // The looper runs between the two taps, so the first pick is handled before the second.
        app.idle();
        tap(list(R.id.musicList), 1);
        screen.findViewById(R.id.upload).performClick();
        // Row 2's count reaches 2 songs once both uploads land.
        app.waitFor(() -> texts(list(R.id.playlistMenu), R.id.songNumber).get(2).equals("2 songs"), 5000);
        // once the reloads after the upload are done, the folder asked for twice at once
        long uploaded = System.currentTimeMillis() + 3000;
        app.waitFor(() -> System.currentTimeMillis() > uploaded, 5000);
        View folder = row(list(R.id.playlistMenu), 2).findViewById(R.id.contentLayout);
        folder.performClick();
        folder.performClick();
        long settled = System.currentTimeMillis() + 2000;
        app.waitFor(() -> System.currentTimeMillis() > settled, 5000);
        List<String> shown = texts(list(R.id.allSongMenu), R.id.songName);
        // Sorted before comparing, since the two overlapping loads may end in either order; a song
        // listed twice would make the list longer and fail.
        assertEquals(List.of("Blue Hour", "Sea Breeze"), shown.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void uploadSong() throws Exception {
        // Morning Light is already in Chill and Sea Breeze is not.
        MusicTestKit.phoneSongs("Morning Light.mp3", "Sea Breeze.mp3");
        open();
        row(list(R.id.playlistMenu), 0).findViewById(R.id.showMoreButton).performClick();
        app.waitForActivity(ActionSheetPlaylist.class, 5000).findViewById(R.id.upload).performClick();
        app.waitFor(() -> screen.findViewById(R.id.musicList) != null, 5000);
        RecyclerView phone = list(R.id.musicList);
        // the folder has Morning Light: locked, a tap does not pick it
        app.waitFor(() -> phone.getChildCount() == 2 && row(phone, 0).findViewById(R.id.songIcon).getAlpha() == 0.5f, 5000);
        View upload = screen.findViewById(R.id.upload);
        tap(phone, 0);
        // Tapping the locked row picks nothing, so upload stays unclickable; picking Sea Breeze
        // makes it clickable.
        assertFalse(upload.isClickable());
        tap(phone, 1);
        assertTrue(upload.isClickable());
        upload.performClick();
        // Chill goes from 3 to 4 songs.
        app.waitFor(() -> texts(list(R.id.playlistMenu), R.id.songNumber).get(0).equals("4 songs"), 5000);
        JSONArray songs = server("GET", "/songs", "folderName=Chill");
        // The uploaded song is appended last, at index 3, after the three songs Chill had.
        assertEquals("Sea Breeze.mp3", songs.getJSONObject(3).getString("songName"));
        app.waitFor(() -> texts(list(R.id.allSongMenu), R.id.songName).contains("Sea Breeze"), 5000);
    }

    @Test
    public void uploadSongAfterTurningTheScreen() throws Exception {
        MusicTestKit.phoneSongs("Sea Breeze.mp3");
        open();
        row(list(R.id.playlistMenu), 0).findViewById(R.id.showMoreButton).performClick();
        app.waitForActivity(ActionSheetPlaylist.class, 5000).findViewById(R.id.upload).performClick();
        app.waitFor(() -> screen.findViewById(R.id.musicList) != null, 5000);
        // The screen is turned while the phone's song list is shown; the list is then read again
        // from the recreated screen.
        app.stack.get(app.stack.size() - 1).recreate();
        app.idle();
        screen = (MusicV2MainScreen) app.top();
        app.waitFor(() -> list(R.id.musicList).getChildCount() == 1, 5000);
        tap(list(R.id.musicList), 0);
        screen.findViewById(R.id.upload).performClick();
        // Done when the server's Chill holds four songs: the three it had plus Sea Breeze.
        app.waitFor(() -> server("GET", "/songs", "folderName=Chill").length() == 4, 5000);
    }

    @Test
    public void addSchedule() throws Exception {
        open();
        screen.findViewById(R.id.scheduleLayout).performClick();
        app.waitFor(() -> screen.findViewById(R.id.addSchedule) != null, 5000);
        screen.findViewById(R.id.addSchedule).performClick();
        app.waitFor(() -> screen.findViewById(R.id.saveSchedule) != null, 5000);
        // a song by default: the first of the server
        assertEquals("Morning Light", text(R.id.musicValue));
        screen.findViewById(R.id.saveSchedule).performClick();
        app.waitFor(() -> list(R.id.scheduleList).getChildCount() == 1, 5000);
        JSONObject schedule = server("GET", "/schedules", "").getJSONObject(0);
        // A song schedule stores folder and file name joined by a slash, with type 0; recurrent 0
        // and volume 50 are what the editor saves when nothing is changed.
        assertEquals("Chill/Morning Light.mp3", schedule.getString("song"));
        assertEquals(0, schedule.getInt("type"));
        assertEquals(0, schedule.getInt("recurrent"));
        assertEquals(50, schedule.getInt("volume"));
        // The bar's schedule count follows the list.
        app.waitFor(() -> text(R.id.scheduleCount).equals("1"), 5000);
        // made with the stop time off: once the editor has closed, its row opens it with the
        // stop time off
        app.waitFor(() -> screen.findViewById(R.id.stopSetupSwitch) == null, 5000);
        row(list(R.id.scheduleList), 0).findViewById(R.id.scheduleLayout).performClick();
        app.waitFor(() -> screen.findViewById(R.id.stopSetupSwitch) != null, 5000);
        assertFalse(((SwitchButton) screen.findViewById(R.id.stopSetupSwitch)).isChecked());
    }

    @Test
    public void playlistSchedule() throws Exception {
        open();
        row(list(R.id.playlistMenu), 1).findViewById(R.id.showMoreButton).performClick();
        // The sheet's add schedule entry for Party, row 1, opens the editor with that playlist
        // filled in.
        app.waitForActivity(ActionSheetPlaylist.class, 5000).findViewById(R.id.addSchedule).performClick();
        app.waitFor(() -> screen.findViewById(R.id.saveSchedule) != null, 5000);
        // a playlist: type 1, shuffle offered and on
        assertEquals("Party", text(R.id.musicValue));
        assertTrue(((SwitchButton) screen.findViewById(R.id.shuffleSwitch)).isChecked());
        screen.findViewById(R.id.saveSchedule).performClick();
        app.waitFor(() -> list(R.id.scheduleList).getChildCount() == 1, 5000);
        JSONObject schedule = server("GET", "/schedules", "").getJSONObject(0);
        assertEquals("Party", schedule.getString("song"));
        // type 1 marks a playlist schedule, and its song is just the folder name.
        assertEquals(1, schedule.getInt("type"));
        assertEquals(1, schedule.getInt("shuffle"));
    }
}
