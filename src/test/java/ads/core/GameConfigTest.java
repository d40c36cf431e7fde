/*
 * Checks that loadConfig prefers umeng_online_config over ourdefault_game_config and parses
 * {key=value} groups, and that getInt and getString return the fallback unless the stored value is
 * a string of the right form.
 */
package ads.core;

import static org.junit.Assert.*;

import android.content.Context;

import com.jaltezo.flashlight.AppTestCase;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest extends AppTestCase {

    @Test
    public void onlineConfigWinsOverDefaultAndIsParsed() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ourdefault_game_config", 0).edit().putString("k", "{a=1}").commit();
        assertEquals("{a=1}", GameConfig.loadConfig(app, "k").toString());
        app.getSharedPreferences("umeng_online_config", 0).edit()
                .putString("k", " {a = 2}x{b=c=d}{=e}{f}{g=} ").commit();
        HashMap<String, String> m = GameConfig.loadConfig(app, "k");
        assertEquals(3, m.size());
        assertEquals("2", m.get("a"));
        assertEquals("c=d", m.get("b"));
        assertEquals("", m.get("g"));
    }

    @Test
    public void getIntAndGetStringFallBackToDefault() {
        HashMap<String, Object> m = new HashMap<>();
        m.put("s", "-5");
        m.put("sp", " 5");
        m.put("n", 5);
        m.put("e", "");
        assertEquals(-5, GameConfig.getInt(m, "s", 9));
        // A leading space stops the parse, and an Integer object is not read either, so both
        // return the fallback.
        assertEquals(9, GameConfig.getInt(m, "sp", 9));
        assertEquals(9, GameConfig.getInt(m, "n", 9));
        assertEquals(9, GameConfig.getInt(m, "no", 9));
        assertEquals("", GameConfig.getString(m, "e", "d"));
        assertEquals("d", GameConfig.getString(m, "n", "d"));
        assertEquals("d", GameConfig.getString(m, "no", "d"));
    }
}
