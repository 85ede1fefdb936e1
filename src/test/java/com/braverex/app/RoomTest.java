/*
 * Builds every room of the demo home under Robolectric and checks what each shows: the order of
 * floors and rooms, the item types in each room after its delayed load, and that every texture
 * reachable from a room exists and differs from the others. Static ApplicationService fields are
 * filled directly before use. A Handler on the main looper records the message codes posted to it;
 * these run only when the looper is idled after all rooms are built.
 */
package com.braverex.app;

import static org.junit.Assert.*;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braverex.app.items.Channel;
import com.braverex.app.items.PaneItem;
import com.braverex.app.items.Space;
import com.braverex.device.Navigator;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLEffect;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Rooms, their floors and their items are built from the demo home's device/home.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    /**
     * Clears the static handler and home service so a later test does not reuse this test's
     * handler or its recorded list.
     */
    @After
    public void tearDown() {
        ApplicationService.appHandler = null;
        ApplicationService.homeService = null;
    }

    /**
     * The image files of the textures reachable from root (its objects' fields, their lists) that
     * are missing or have the same bytes as another: "missing a" or "same [a, b]".
     */
    private static List<String> pictureFaults(Object root) throws Exception {
        // Walks the object graph from root without recursion; the identity set stops revisits and
        // cycles even where equals is overridden.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Deque<Object> todo = new ArrayDeque<>(List.of(root));
        while (!todo.isEmpty()) {
            Object o = todo.pop();
            if (!seen.add(o))
                continue;
            // A collection's elements are queued whatever the collection's own type.
            if (o instanceof Collection)
                todo.addAll((Collection<?>) o);
            // Only GLObject instances have their fields followed, through every superclass up to
            // Object; static and primitive fields, fields that cannot be made accessible and null
            // values are not pushed.
            for (Class<?> c = o.getClass(); o instanceof GLObject && c != Object.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && f.trySetAccessible() && f.get(o) != null)
                        todo.push(f.get(o));
        }
        List<String> faults = new ArrayList<>();
        Map<String, List<String>> byBytes = new TreeMap<>();
        // The texture manager's static cache maps image names to textures; only entries whose
        // texture the walk reached count for this room.
        Map<String, GLTexture> cache = ReflectionHelpers.getStaticField(TextureManager.class, "cache");
        Context context = ApplicationService.getAppContext();
        // Iterating a sorted copy keeps names in alphabetical order, so each "same" list and the
        // "missing" entries come out in a stable order.
        for (Map.Entry<String, GLTexture> e : new TreeMap<>(cache).entrySet()) {
            String name = e.getKey();
            if (!seen.contains(e.getValue()))
                continue;
            // A name resolved to the default texture is reported as missing and not hashed.
            if (e.getValue() == TextureManager.defaultTexture) {
                faults.add("missing " + name);
                continue;
            }
            // A name starting with '#' carries a decimal raw-resource id after it; any other name
            // is opened as an asset path.
            try (InputStream in = name.startsWith("#") ? context.getResources().openRawResource(Integer.parseInt(name.substring(1)))
                    : context.getAssets().open(name)) {
                // Groups names by the MD5 of the file bytes; Arrays.toString turns the digest into
                // a key where equal contents give equal strings.
                byBytes.computeIfAbsent(Arrays.toString(MessageDigest.getInstance("MD5").digest(in.readAllBytes())),
                        k -> new ArrayList<>()).add(name);
            }
        }
        // Each digest shared by two or more names is reported once, listing the whole group.
        for (List<String> same : byBytes.values())
            if (same.size() > 1)
                faults.add("same " + same);
        return faults;
    }

    @Test
    public void roomsAndTheirItemsLoadFromHomeXml() throws Exception {
        // The static services are set before anything below reads homeDataService.
        ApplicationService.homeFolder = "";
        ApplicationService.homeDataService = new HomeDataService();
        ApplicationService.homeService = new HomeService();
        ApplicationService.deviceService = new DeviceService();
        ApplicationService.languageManager = new LanguageManager();
        List<Integer> handled = new ArrayList<>();
        // Only each message's what code is recorded; nothing else of the message is kept.
        ApplicationService.appHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handled.add(msg.what);
            }
        };

        StringBuilder floors = new StringBuilder();
        // Each floor becomes its name, its room ids and a semicolon, e.g. "Ground 1 2;".
        for (FloorItem floor : ApplicationService.homeDataService.getFloorItems()) {
            floors.append(floor.getName());
            for (RoomItem room : floor.getRoomItems())
                floors.append(' ').append(room.getId());
            floors.append(';');
        }
        assertEquals("Ground 1 2;First 3;", floors.toString());

        // A 1280×720 context that advances 20 ms per present drives the rooms without a screen.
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
                // The projection uses an 80° field of view and a 16:9 aspect, matching 1280×720,
                // and is set again before every frame.
                Matrix.perspectiveM(matrix, 0, 80, 16 / 9f, .1f, 10);
                ctx.effect.setTransform(matrix);
                room.present(ctx);
            }
            // Each item is named by its class, with a Channel replaced by its channel and a
            // PaneItem by its pane; a Space also gets its jump target, giving e.g. "Space2".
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
            // Each control opened once: every picture that it or the room shows is there, and no two
            // are the same image
            GLContainer overlay = ReflectionHelpers.getField(room, "overlay");
            // Every overlay control is made visible and presented once so its textures enter the
            // cache before the check.
            for (int i = 0; i < overlay.getCount(); i++) {
                overlay.getAt(i).setVisible(true);
                overlay.getAt(i).present(ctx);
            }
            // The room name is the assertion message, so a failure tells which room has missing or
            // duplicate pictures; an empty list passes.
            assertEquals(room.getName(), List.of(), pictureFaults(room));
        }
        // Runs the messages posted during the build so handled is complete before it is compared.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(
                "Living room@Ground: Box LightState CurtainState LightControl AirConditionerControl"
                        + " TriacControl CurtainControl TVControl Space2",
                "Kitchen@Ground: Box FanControl LockControl CtzPane C1zPane Space1 Space3",
                "Bedroom@First: Box AirConditionerControl CC6Pane CT1ZPane CT3ZPane Space2"), rooms);
        // The three rooms each post 72 then 73, in room order.
        assertEquals(List.of(72, 73, 72, 73, 72, 73), handled);
    }
}
