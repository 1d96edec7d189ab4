import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;

/**
 * Starts the game as the host does (org.microemu.app.Headless with --appclasspath) and reads the
 * game's objects by reflection through the MIDlet's class loader. Waits count the game's own
 * frames, with a bounded time-out.
 */
public class GameHarness
{
  static ClassLoader loader;
  static long lastCount;

  public static void start() throws Exception
  {
    System.setProperty("java.awt.headless", "true");
    org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclasspath", "target/classes",
        "GameMIDlet" });
    long end = System.currentTimeMillis() + 30000;
    while (MIDletBridge.getCurrentMIDlet() == null
        || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDlet")) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the MIDlet did not start");
      }
      Thread.sleep(5);
    }
    loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    set("GameMIDlet", "frameDelay", new Short((short) 20));
    frames(3);
  }

  static Field field(Class c, String name) throws Exception
  {
    Field f = c.getField(name);
    f.setAccessible(true);
    return f;
  }

  public static Object get(String cls, String name) throws Exception
  {
    return field(loader.loadClass(cls), name).get(null);
  }

  public static Object get(Object o, String name) throws Exception
  {
    return field(o.getClass(), name).get(o);
  }

  public static int num(Object o, String name) throws Exception
  {
    Object v = o instanceof String ? get((String) o, name) : get(o, name);
    if (v instanceof Boolean) {
      return ((Boolean) v).booleanValue() ? 1 : 0;
    }
    return ((Number) v).intValue();
  }

  public static void set(String cls, String name, Object value) throws Exception
  {
    field(loader.loadClass(cls), name).set(null, value);
  }

  /** Sets a numeric or boolean field, converting the value to the field's type. */
  public static void set(Object o, String name, int value) throws Exception
  {
    Field f = field(o.getClass(), name);
    Class t = f.getType();
    if (t == byte.class) {
      f.setByte(o, (byte) value);
    } else if (t == short.class) {
      f.setShort(o, (short) value);
    } else if (t == boolean.class) {
      f.setBoolean(o, value != 0);
    } else {
      f.setInt(o, value);
    }
  }

  /** Calls a public method of a game object, or a static one when the target is a class name. */
  public static Object call(Object o, String name, Class[] types, Object[] args) throws Exception
  {
    Class c = o instanceof String ? loader.loadClass((String) o) : o.getClass();
    Method m = c.getMethod(name, types);
    m.setAccessible(true);
    return m.invoke(o instanceof String ? null : o, args);
  }

  public static Object game() throws Exception
  {
    return get("GameScreen2", "instance");
  }

  public static Object player() throws Exception
  {
    return get("GameScreen2", "player");
  }

  public static Object enemy(int i) throws Exception
  {
    return ((Object[]) get(game(), "enemies"))[i];
  }

  public static Object prop(int i) throws Exception
  {
    return ((Object[]) get(game(), "props"))[i];
  }

  /** Frames run since the last call; a stage load resets the game's count to 0. */
  static long advanced() throws Exception
  {
    long now = ((Long) get("GameScreen", "frameCount")).longValue();
    long d = now >= lastCount ? now - lastCount : now;
    lastCount = now;
    return d;
  }

  public static void frames(int n) throws Exception
  {
    waitFrames(n, null);
  }

  public interface Check
  {
    boolean holds() throws Exception;
  }

  /** Waits until the check holds, at most the given number of frames; false if it never did. */
  public static boolean waitFrames(int n, Check check) throws Exception
  {
    advanced();
    long seen = 0;
    long end = System.currentTimeMillis() + 30000 + n * 200L;
    while (seen < n) {
      if (check != null && check.holds()) {
        return true;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the game stopped running frames");
      }
      Thread.sleep(2);
      seen += advanced();
    }
    return check == null || check.holds();
  }

  /** Waits until the field holds the value, at most the given number of frames. */
  public static boolean waitFor(final Object o, final String name, final int value, int n) throws Exception
  {
    return waitFrames(n, new Check() {
      public boolean holds() throws Exception
      {
        return num(o, name) == value;
      }
    });
  }

  public static void press(int key)
  {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
  }

  public static void release(int key)
  {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
  }

  /** Presses and releases a key one frame apart. */
  public static void tap(int key) throws Exception
  {
    press(key);
    frames(1);
    release(key);
  }

  /** Loads a stage the way the game does between stages. */
  public static void loadStage(int stage) throws Exception
  {
    set(game(), "stage", stage);
    set("GameScreen", "state", new Byte((byte) 15));
    frames(3);
  }

  /** Puts the player on the ground at x, standing idle. */
  public static void placePlayer(int x, int y) throws Exception
  {
    Object p = player();
    set(p, "posX", x);
    set(p, "posY", y);
    frames(2);
  }
}
