package com.braverex.voicecommandservice;

import static com.braverex.command.home.helper.DeviceItemHelperTest.register;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.CompoundButton;

import com.braverex.setting.SettingRun;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.DeviceSchedule;
import com.smarthome.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkingServiceTest {
    private final SettingRun app = new SettingRun();
    private ServiceController<WorkingService> service;
    /**
     * The microphone hears the hotword (loud) or silence.
     */
    private volatile boolean loud;
    private SpeechRecognizer recognizer;
    /**
     * The recognizer's session that last heard something.
     */
    private Intent heard;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * The confidence scores the recognizer gives with its text.
     */
    private float[] scores = {0.9f};

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        ShadowAudioRecord.clearSource();
        ApplicationService.handlerVoidCommand = ApplicationService.speechTextHandler = null;
        app.close();
    }

    /**
     * Voice on in the settings, the voice service started.
     */
    private void startVoice() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Arrays.fill(data, offset, offset + size, loud ? (short) 20000 : 0);
                return size;
            }
        });
        Application context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.error_sound),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        app.open();
        app.advance(1);
        service = app.voice;
        ((CompoundButton) app.top().findViewById(R.id.activeVoiceCommandSwitch)).setChecked(true);
        Intent[] started = new Intent[1];
        app.waitFor(() -> (started[0] = shadowOf(context).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(WorkingService.class.getName()), 5000);
        service.withIntent(started[0]).startCommand(0, 1);
        app.waitFor(() -> register("RLY1", 16) == 0, 5000);
    }

    /**
     * Voice on in the settings; the hotword starts the recognizer, whose text is run on the home
     * server: a light, a function, a schedule (confirmed by voice); a sentence with no command beeps.
     */
    @Test
    public void spokenCommandsRunOnTheHome() {
        startVoice();
        say("Bật Ceiling light");
        app.waitFor(() -> register("RLY1", 16) == 100, 5000);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        app.waitFor(() -> "Điều chỉnh thành công thiết bị Ceiling light".equals(tts.getLastSpokenText()), 5000);
        // No command: the error sound, nothing sent, and the hotword is heard again
        say("Xin chào");
        app.waitFor(() -> players.stream().anyMatch(player -> player.getSourceResId() == R.raw.error_sound
                && player.getState() == ShadowMediaPlayer.State.STARTED), 5000);
        assertEquals(1, tts.getSpokenTextList().size());
        say("All off");
        app.waitFor(() -> register("RLY1", 16) == 0, 5000);
        app.waitFor(() -> "Kích hoạt thành công kịch bản All off tại Living room".equals(tts.getLastSpokenText()), 5000);
        // A time: the app asks, the recognizer listens for the answer, the schedule is added
        say("Bật Ceiling light lúc 7 giờ tối hàng ngày");
        app.waitFor(() -> tts.getLastSpokenText().startsWith("Bạn có muốn đặt lịch"), 5000);
        answer("Đồng ý");
        app.waitFor(() -> ((DeviceSchedule) ApplicationService.deviceScheduleService.scheduleMap.getValue("RLY1"))
                .getDeviceScheduleItems().stream().anyMatch(item -> item.getBegin().endsWith(" 19:00:00")
                        && item.getRecurrent().equals("daily")), 5000);
        app.waitFor(() -> "Đã đặt lịch thành công".equals(tts.getLastSpokenText()), 5000);
    }

    /**
     * Many recognizers give no confidence scores: the command runs all the same.
     */
    @Test
    public void resultsWithoutScoresRun() {
        startVoice();
        scores = null;
        say("Bật Ceiling light");
        app.waitFor(() -> register("RLY1", 16) == 100, 5000);
    }

    /**
     * The service started again while it listens (another screen starts it too): the hotword is
     * still heard.
     */
    @Test
    public void secondStartKeepsListening() {
        startVoice();
        service.startCommand(0, 2);
        say("Bật Ceiling light");
        app.waitFor(() -> register("RLY1", 16) == 100, 5000);
    }

    /**
     * The hotword, then the text the recognizer hears.
     */
    private void say(String text) {
        loud = true;
        answer(text);
    }

    /**
     * The recognizer, once it listens in a new session, hears text.
     */
    private void answer(String text) {
        app.waitFor(() -> (recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()) != null
                && shadowOf(recognizer).getLastRecognizerIntent() != heard, 5000);
        loud = false;
        heard = shadowOf(recognizer).getLastRecognizerIntent();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, scores);
        shadowOf(recognizer).triggerOnResults(results);
    }
}
