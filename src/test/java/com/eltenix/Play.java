package com.eltenix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltenix.push.ElteNixPushManager;

import org.robolectric.shadows.ShadowLog;

import com.eltenix.core.logic.PlayerProgress;
import com.eltenix.core.logic.UserStorage;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper playing the host around the plug-in: Unity's inbox, waiting, app restarts. */
final class Play {
    /** Messages that reached Unity since the last call, as "object method argument"; clears the log. */
    static List<String> unity() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) out.add(item.msg);
        ShadowLog.clear();
        return out;
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** A new app process: the push manager singleton starts over. */
    static void restart() throws Exception {
        Field f = ElteNixPushManager.class.getDeclaredField("Instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static UserStorage storage(String userId, String name, int level) {
        UserStorage s = new UserStorage();
        s.userId = userId;
        s.dataStorage = new HashMap<>();
        s.dataStorage.put(name, player(level));
        return s;
    }

    static PlayerProgress player(int level) {
        PlayerProgress p = new PlayerProgress();
        p.level = level;
        p.registeredTime = 1700000000L + level;
        p.tutorialSteps = new ArrayList<>(Arrays.asList(1, 2, level));
        return p;
    }

    /** The saved bytes; with otherVersion the UserStorage class descriptor says serialVersionUID 4. */
    static byte[] serialized(Object o, boolean otherVersion) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        byte[] b = bytes.toByteArray();
        if (otherVersion) {
            byte[] name = UserStorage.class.getName().getBytes();
            for (int i = 0; i < b.length - name.length; i++) {
                if (Arrays.equals(Arrays.copyOfRange(b, i, i + name.length), name)) b[i + name.length + 7] = 4;
            }
        }
        return b;
    }
}
