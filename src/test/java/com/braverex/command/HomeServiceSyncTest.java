/*
 * Builds a small home in the Robolectric files directory with two rooms, a relay, a dimmer, an air
 * conditioner, two music zones and one function. It then feeds Vietnamese sentences to
 * SMCService's parser and checks the command objects it returns. The normaliser, device matching,
 * value extraction, schedule building and music commands are checked separately. Small helpers
 * unpack the model from createRequestCommand into names, values or schedule strings. All shared
 * state sits in ApplicationService statics, which setUp fills before SMCService.start and tearDown
 * clears; the joda clock is fixed by one test and reset after every test.
 */
package com.braverex.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braverex.command.common.CommandRequestModel;
import com.braverex.command.data.command.DeviceCommand;
import com.braverex.command.data.time.ScheduleInformation;
import com.braverex.command.data.time.ScheduleObject;
import com.braverex.command.home.active.DeviceCommandActive;
import com.braverex.command.home.active.DeviceCommandWithSchedule;
import com.braverex.command.home.active.DevicesCommandWithSchedule;
import com.braverex.command.home.active.FunctionCommandWithSchedule;
import com.braverex.command.home.active.MusicCommandActive;
import com.braverex.musicv2.MusicDataService;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.HomeDataService;
import com.braverex.sync.interfaces.home.HomeService;
import com.braverex.sync.network.SyncSession;
import com.braverex.util.Xml;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.MusicServer;

/**
 * The command parser's rules, on a home with Vietnamese names.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeServiceSyncTest {
    /**
     * Each item ends in the placeholder P/>, which setUp replaces with the same layout attributes
     * so the literal stays short.
     */
    private static final String HOME = "<home><room id='1' name='Phòng khách' floor='1' fov='80' icon3D='r/l.png'>"
            + "<item type='relay' name='Đèn trần' device='RLY1' control='16' current='16' relay='16' P/>"
            + "<item type='triac' name='Đèn tường' device='DIM1' control='16' state='17' register='18' P/>"
            + "<item type='air conditioner' name='Máy lạnh' device='IRZ1' P/></room>"
            + "<room id='2' name='Phòng ngủ' floor='1' fov='80' icon3D='r/b.png'>"
            + "<item type='relay' name='Đèn ngủ' device='RLY2' control='16' current='16' relay='16' P/></room></home>";

    @Before
    public void setUp() throws Exception {
        // The home folder lives under the application's files directory.
        File home = new File(RuntimeEnvironment.getApplication().getFilesDir(), "home/");
        FileUtils.writeStringToFile(new File(home, "device/home.xml"),
                HOME.replace("P/>", "left='0' top='0' width='1' height='1' side='0'/>"), "UTF-8");
        // one music zone per room; nothing answers on 127.0.0.2
        FileUtils.writeStringToFile(new File(home, "music/music.xml"), "<root><floor name='1'>"
                + "<item name='Phòng ngủ' ip='127.0.0.2' port='9080' mac='a' id='1'/>"
                + "<item name='Phòng khách' ip='127.0.0.1' port='9080' mac='b' id='2'/></floor></root>", "UTF-8");
        ApplicationService.homeFolder = home.getPath() + "/";
        // Room 1, the living room, is the room used when a command names none.
        ApplicationService.activeRoom = 1;
        ApplicationService.homeDataService = new HomeDataService();
        ApplicationService.homeService = new HomeService();
        // This single function in area 1 is what the phrase "tiếp khách" must match.
        ApplicationService.homeService.loadFromXml(new Xml("<update><areas><item key='1'><id>1</id><name>Phòng khách</name>"
                + "<functions><item index='0'><name>Tiếp khách</name></item></functions></item></areas></update>"));
        ApplicationService.musicDataService = new MusicDataService();
        // Not connected: nothing is sent to the home server
        ApplicationService.syncSession = new SyncSession();
        // Started last, after every service it reads has been set.
        SMCService.start();
    }

    @After
    public void tearDown() {
        // Undoes the fixed clock set in timeWordsGiveTheSchedule so other tests see system time
        // again.
        DateTimeUtils.setCurrentMillisSystem();
        ApplicationService.homeFolder = "";
        ApplicationService.activeRoom = 0;
        ApplicationService.homeDataService = null;
        ApplicationService.homeService = null;
        ApplicationService.musicDataService = null;
        ApplicationService.syncSession = null;
    }

    @Test
    public void numbersTimesDatesAndUnitsAreNormalised() {
        // Each pair is the input and its expected normalised text. Number words become digits and
        // times become h:mm. Relative times become +N minutes, so 2 hours gives +120m. Dates
        // become d/m or d/m/y, and percent and degrees become symbols. Other words lose
        // diacritics, case and punctuation.
        String[][] cases = {{"Hai mươi lăm độ", "25℃"}, {"một trăm linh năm", "105"}, {"hai nghìn không trăm hai mươi", "2020"},
                {"hàng năm", "hang nam"}, {"7 giờ 30 phút", "7:30"}, {"7h rưỡi", "7:30"}, {"bảy giờ kém mười lăm", "6:45"},
                {"sau 2 tiếng", "+120m"}, {"30 phút nữa", "+30m"}, {"ngày mười lăm tháng sáu năm 2020", "15/6/2020"},
                {"ngày 5 tháng 6", "5/6"}, {"50 phần trăm", "50%"}, {"Điều hòa, phòng khách!", "dieu hoa phong khach"}};
        for (String[] words : cases) {
            // The input is the assertion message, so a failure names its case.
            assertEquals(words[0], words[1], SMCService.normalTextProcesser.apply(words[0]));
        }
    }

    @Test
    public void roomsAndDeviceNames() {
        // A full device name selects that device alone.
        assertEquals(list("Đèn trần"), devices("Tắt đèn trần"));
        // a kind of device: those of the current room whose name starts with it, or of the room said
        assertEquals(list("Đèn trần", "Đèn tường"), devices("bật đèn"));
        assertEquals(list("Đèn ngủ"), devices("bật đèn phòng ngủ"));
        // the temperature: the room's air conditioner
        assertEquals(list("Máy lạnh"), devices("tăng nhiệt độ"));
        // A function's name parses to a function command rather than a device command.
        assertTrue(parse("tiếp khách") instanceof FunctionCommandWithSchedule);
        // Text that names no device yields an empty list.
        assertEquals(list(), devices("xin chào"));
        // With room 2 current, a bare kind matches only its lamp, and a temperature finds nothing
        // because that room has no air conditioner.
        SMCService.homeContext.setCurrentRoom(ApplicationService.homeDataService.getRoomFromID(2));
        assertEquals(list("Đèn ngủ"), devices("bật đèn"));
        assertEquals(list(), devices("tăng nhiệt độ"));
    }

    @Test
    public void controlsGiveTheValueToSet() {
        // Each string is the value, its unit and the device name: on gives 100, off 0, and a
        // spoken percentage its number.
        assertEquals("100 Đèn trần", value("bật đèn trần"));
        assertEquals("0 Đèn trần", value("tắt đèn trần"));
        assertEquals("50 Đèn tường", value("đặt đèn tường năm mươi phần trăm"));
        // a temperature without a device: the air conditioner
        assertEquals("26℃ Máy lạnh", value("đặt 26 độ"));
        // Two conflicting controls, or a device with no control, leave updateValueControl false.
        assertEquals("none", value("bật tắt đèn trần"));
        assertEquals("none", value("đèn trần"));
    }

    @Test
    public void timeWordsGiveTheSchedule() {
        // The clock is fixed at 10:00 so that hours before and after now can both be checked.
        DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2024, 5, 15, 10, 0).toDateTime().getMillis());
        // With no time words the schedule object is not valid.
        assertFalse(((DeviceCommandWithSchedule) parse("bật đèn trần")).scheduleObject().isValid());
        // an hour gone by today is taken in the afternoon, unless the morning was said
        assertEquals("2024-05-15T19:00:00.000 ONCE", schedule("bật đèn trần lúc 7 giờ"));
        // With the morning word, 7:00 has passed today, so it moves to the next day.
        assertEquals("2024-05-16T07:00:00.000 ONCE", schedule("bật đèn trần lúc 7 giờ sáng"));
        assertEquals("2024-05-16T19:30:00.000 ONCE", schedule("bật đèn trần 7 giờ 30 tối mai"));
        // A relative time adds to now: 10:00 plus 30 minutes gives 10:30.
        assertEquals("2024-05-15T10:30:00.000 ONCE", schedule("bật đèn trần sau 30 phút nữa"));
        // A weekday with a weekly word gives the next Monday at midnight, repeating WEEKLY.
        assertEquals("2024-05-20T00:00:00.000 WEEKLY", schedule("tắt đèn trần thứ hai hàng tuần"));
        // A day and month already gone this year move to the next year, at midnight.
        assertEquals("2025-01-05T00:00:00.000 ONCE", schedule("tắt đèn trần ngày 5 tháng 1"));
    }

    @Test
    public void musicCommandsGoToTheRoomsMusicServer() throws Exception {
        MusicServer music = new MusicServer().start();
        try {
            // the words after the control name the playlist or song; the zone is the current room's
            assertTrue(run(parse("mở danh sách nhạc Chill")));
            // This playlist command runs but must report failure.
            assertFalse(run(parse("mở danh sách nhạc jazz")));
            assertTrue(run(parse("phát bài hát quiet rain")));
            // music words before the device controls they contain ("tắt", "tăng")
            for (String text : new String[]{"tạm dừng nhạc", "tắt tiếng", "tăng âm lượng", "mở bài tiếp theo"}) {
                CommandRequestModel model = parse(text);
                assertTrue(text, model instanceof MusicCommandActive && run(model));
            }
        } finally {
            // The finally block stops the server even when an assertion fails.
            music.stop();
        }
    }

    private static CommandRequestModel parse(String text) {
        return SMCService.homeServiceSync.createRequestCommand(text);
    }

    /**
     * Runs the command as the command thread does; true when it succeeded.
     */
    private static boolean run(CommandRequestModel model) {
        // A one-element array lets the callback set the flag; it is read as soon as process
        // returns, so only a callback made before that counts.
        boolean[] success = new boolean[1];
        model.process(result -> success[0] = result.isSuccess());
        return success[0];
    }

    private static List<String> list(String... names) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, names);
        return list;
    }

    /**
     * The names of the devices the command controls, sorted.
     */
    private static List<String> devices(String text) {
        CommandRequestModel model = parse(text);
        // A multi-device command is itself iterable over per-device commands, a single device
        // command is wrapped, and any other model gives no names.
        Iterable<?> commands = model instanceof DevicesCommandWithSchedule ? (DevicesCommandWithSchedule) model
                : model instanceof DeviceCommandActive ? Collections.singleton(model) : Collections.emptyList();
        List<String> names = new ArrayList<>();
        for (Object command : commands) {
            names.add(((DeviceCommandActive) command).deviceCommand().getDevice().getDeviceName());
        }
        // Sorting keeps the expectations independent of the order devices were matched in.
        Collections.sort(names);
        return names;
    }

    /**
     * The value (and unit) to set on the (first) device, "none" when there is none.
     */
    private static String value(String text) {
        CommandRequestModel model = parse(text);
        // For a multi-device command only the first per-device command is inspected.
        DeviceCommand command = ((DeviceCommandActive) (model instanceof DevicesCommandWithSchedule
                ? ((DevicesCommandWithSchedule) model).iterator().next() : model)).deviceCommand();
        return command.updateValueControl() ? command.getValueUnit().value() + command.getValueUnit().unit()
                + " " + command.getDevice().getDeviceName() : "none";
    }

    private static String schedule(String text) {
        // Expands the parsed schedule with the default mode and a one-hour length; the assertion
        // below checks the end is exactly one hour after the start.
        ScheduleInformation schedule = ScheduleObject.process(((DeviceCommandWithSchedule) parse(text)).scheduleObject(),
                SMCService.scheduleHelper.scheduleUnitDefaultMode(), Period.hours(1));
        assertEquals(schedule.beginTime().plusHours(1), schedule.endTime());
        // The begin time in joda's ISO local form, a space, then the repeat kind.
        return schedule.beginTime() + " " + schedule.repeat();
    }
}
