package com.braverex.app;

import static org.junit.Assert.*;

import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braverex.app.items.Channel;
import com.braverex.app.items.PaneItem;
import com.braverex.app.items.Space;
import com.braverex.device.Navigator;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLEffect;
import com.braverex.glui.GLObject;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.HomeDataService;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.device.DeviceService;
import com.braverex.sync.interfaces.home.HomeService;
import com.braverex.sync.interfaces.language.LanguageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rooms, their floors and their items are built from the demo home's device/home.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    @After
    public void tearDown() {
        ApplicationService.appHandler = null;
        ApplicationService.homeService = null;
    }

    @Test
    public void roomsAndTheirItemsLoadFromHomeXml() {
        ApplicationService.homeFolder = "";
        ApplicationService.homeDataService = new HomeDataService();
        ApplicationService.homeService = new HomeService();
        ApplicationService.deviceService = new DeviceService();
        ApplicationService.languageManager = new LanguageManager();
        List<Integer> handled = new ArrayList<>();
        ApplicationService.appHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handled.add(msg.what);
            }
        };

        StringBuilder floors = new StringBuilder();
        for (FloorItem floor : ApplicationService.homeDataService.getFloorItems()) {
            floors.append(floor.getName());
            for (RoomItem room : floor.getRoomItems())
                floors.append(' ').append(room.getId());
            floors.append(';');
        }
        assertEquals("Ground 1 2;First 3;", floors.toString());

        GLContext ctx = new GLContext();
        ctx.effect = new GLEffect();
        ctx.width = 1280;
        ctx.height = 720;
        ctx.elapsed = 20;
        float[] matrix = new float[16];
        List<String> rooms = new ArrayList<>();
        for (RoomItem item : ApplicationService.homeDataService.getRoomItems()) {
            Room room = new Room(item, new Navigator());
            room.setupView();
            // The items come one second after the box, with the loading notice up meanwhile
            for (int t = 0; t <= 1000; t += 20) {
                Matrix.perspectiveM(matrix, 0, 80, 16 / 9f, .1f, 10);
                ctx.effect.setTransform(matrix);
                room.present(ctx);
            }
            StringBuilder names = new StringBuilder(room.getName() + "@" + room.getFloor() + ":");
            for (int i = 0; i < room.getCount(); i++) {
                GLObject o = room.getAt(i);
                Object shown = o instanceof Channel ? ((Channel) o).getChannel()
                        : o instanceof PaneItem ? ((PaneItem) o).devicePane : o;
                names.append(' ').append(shown.getClass().getSimpleName());
                if (o instanceof Space)
                    names.append(((Space) o).jumpTarget);
            }
            rooms.add(names.toString());
        }
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(
                "Living room@Ground: Box LightState CurtainState LightControl AirConditionerControl"
                        + " TriacControl CurtainControl TVControl Space2",
                "Kitchen@Ground: Box FanControl LockControl CtzPane C1zPane Space1 Space3",
                "Bedroom@First: Box AirConditionerControl CC6Pane CT1ZPane CT3ZPane Space2"), rooms);
        assertEquals(List.of(72, 73, 72, 73, 72, 73), handled);
    }
}
