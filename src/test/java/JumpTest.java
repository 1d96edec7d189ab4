import static org.junit.Assert.*;

import org.junit.Test;

/** Jumps, landing, and the ledge grab with its climb, swing and drop. */
public class JumpTest extends GameHarness
{
  /** Holds the key until the player has jumped and landed again; returns the highest feet line. */
  static int jump(int key) throws Exception
  {
    final Object p = player();
    final int[] top = { num(p, "posY") };
    press(key);
    assertTrue(waitFor(p, "action", 5, 5));
    waitFrames(60, new Check() {
      public boolean holds() throws Exception
      {
        top[0] = Math.min(top[0], num(p, "posY"));
        return num(p, "action") == 9;
      }
    });
    release(key);
    frames(3);
    assertEquals(9, num(p, "action"));
    return top[0];
  }

  @Test
  public void jumpsLandsAndGrabsALedge() throws Exception
  {
    start();
    Object p = player();
    assertTrue(jump(50) <= 360 - 50);
    assertEquals(360, num(p, "posY"));
    // Only the fall drifts a pixel a frame in the facing direction.
    assertTrue(Math.abs(num(p, "posX") - 100) <= 8);

    jump(51);
    assertTrue("3 jumps up-right: " + num(p, "posX"), num(p, "posX") >= 160);
    assertEquals(360, num(p, "posY"));
    jump(49);
    assertTrue("1 jumps up-left: " + num(p, "posX"), num(p, "posX") <= 110);

    // Walking off the right end of the high platform (x 312..408, top 264) grabs its edge.
    placePlayer(380, 264);
    press(54);
    assertTrue(waitFor(p, "action", 25, 10));
    release(54);
    assertTrue(waitFor(p, "action", 19, 10));
    assertEquals(1, num(p, "flipped"));
    // 2 climbs back up onto the platform.
    tap(50);
    assertTrue(waitFor(p, "action", 9, 10));
    frames(5);
    assertEquals(264, num(p, "posY"));
    assertTrue(num(p, "posX") < 408);
  }

  @Test
  public void fromTheHangEightDropsAndSixSwingsAway() throws Exception
  {
    start();
    Object p = player();
    placePlayer(380, 264);
    press(54);
    assertTrue(waitFor(p, "action", 19, 20));
    release(54);
    tap(56);
    assertTrue(waitFor(p, "action", 9, 30));
    frames(3);
    assertEquals(360, num(p, "posY"));

    placePlayer(380, 264);
    press(54);
    assertTrue(waitFor(p, "action", 19, 20));
    release(54);
    int x = num(p, "posX");
    press(54);
    assertTrue(waitFor(p, "action", 5, 5));
    assertEquals(0, num(p, "flipped"));
    assertTrue(waitFor(p, "action", 9, 40));
    release(54);
    assertTrue(num(p, "posX") > x + 40);
  }
}
