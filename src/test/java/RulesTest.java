import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the jobs rest on: timers, patrols, boxes, tile flags, and the stage 2 return. */
public class RulesTest extends GameHarness
{
  static final Class[] TIMER = { short.class, byte.class };
  static final Class[] PATROL = { short.class, short.class, short.class, short.class, short.class,
      short.class, boolean.class, boolean.class, byte.class, byte.class };
  static final Class[] BOX = { int.class, int.class, int.class, int.class, int.class, int.class,
      int.class, int.class };
  static final Class[] POINT = { int.class, int.class };

  static boolean timer(int delay) throws Exception
  {
    return ((Boolean) call(game(), "timerExpired", TIMER, new Object[] { new Short((short) delay),
        new Byte((byte) 9) })).booleanValue();
  }

  static short[] patrol(int x, boolean right) throws Exception
  {
    return (short[]) call(game(), "planPatrol", PATROL, new Object[] { new Short((short) 80),
        new Short((short) 0), new Short((short) 408), new Short((short) 0), new Short((short) x),
        new Short((short) 360), Boolean.valueOf(right), Boolean.FALSE, new Byte((byte) 4),
        new Byte((byte) 0) });
  }

  static boolean box(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) throws Exception
  {
    Object[] a = { new Integer(ax), new Integer(ay), new Integer(aw), new Integer(ah), new Integer(bx),
        new Integer(by), new Integer(bw), new Integer(bh) };
    return ((Boolean) call("DrawList", "intersects", BOX, a)).booleanValue();
  }

  static boolean tile(String rule, int x, int y) throws Exception
  {
    return ((Boolean) call(get(game(), "camera"), rule, POINT, new Object[] { new Integer(x),
        new Integer(y) })).booleanValue();
  }

  @Test
  public void gameRules() throws Exception
  {
    start();

    // A slot arms on its first call, fires after the delay in frames, then stays latched.
    assertFalse(timer(3));
    final short[] cooldowns = (short[]) get(game(), "cooldowns");
    assertTrue(cooldowns[9] > 0);
    assertTrue(waitFrames(6, new Check() {
      public boolean holds() throws Exception
      {
        return timer(3);
      }
    }));
    assertEquals(-2, cooldowns[9]);
    frames(2);
    assertTrue(timer(3));

    // A patrol turns only once it has passed an end, and moves one step a frame.
    short[] r = patrol(480, true);
    assertEquals(484, r[0]);
    assertEquals(1, r[2]);
    r = patrol(486, true);
    assertEquals(490, r[0]);
    assertEquals(0, r[2]);
    r = patrol(410, false);
    assertEquals(406, r[0]);
    assertEquals(1, r[2]);
    assertEquals(360, r[1]);

    // Boxes are given by their bottom edge; touching edges overlap.
    assertTrue(box(0, 100, 10, 10, 10, 100, 10, 10));
    assertTrue(box(0, 100, 10, 10, 0, 90, 10, 10));
    assertFalse(box(0, 100, 10, 10, 0, 89, 10, 10));
    assertFalse(box(0, 100, 10, 10, 11, 100, 10, 10));
    assertTrue(box(0, 100, 10, 30, 5, 75, 2, 2));

    // Stage 0 tiles: ground holds, the one-way platform (x 240..336, y 312..336) lets the player
    // up and through sideways but holds from above, the wall (x 48..72) blocks sideways.
    assertFalse(tile("canFallThrough", 100, 365));
    assertFalse(tile("canMoveUp", 100, 365));
    assertTrue(tile("canFallThrough", 100, 340));
    assertTrue(tile("canMoveUp", 100, 340));
    assertFalse(tile("canFallThrough", 250, 320));
    assertTrue(tile("canMoveUp", 250, 320));
    assertTrue(tile("canWalkThrough", 250, 320));
    assertTrue(tile("canWalkThrough", 250, 330));
    assertFalse(tile("canWalkThrough", 60, 355));
    assertFalse(tile("canWalkThrough", 60, 340));
    assertTrue(tile("canWalkThrough", 100, 355));
  }

  @Test
  public void stageTwoRunsOnAfterWalkingBackFromTheBoss() throws Exception
  {
    start();
    loadStage(2);
    placePlayer(2100, 264);
    assertEquals(2, ((Object[]) get(game(), "enemies")).length);
    placePlayer(1900, 264);
    long before = ((Long) get("GameScreen", "frameCount")).longValue();
    frames(10);
    assertTrue(((Long) get("GameScreen", "frameCount")).longValue() >= before + 10);
    assertEquals(1900, num(player(), "posX"));
  }
}
