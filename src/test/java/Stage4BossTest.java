/*
 * Loads stage 4 and moves the player past x 2280, where the enemies shrink to the single boss and
 * the props to 2. The first test checks that the boss walks, grabs a player in its reach and lets
 * go, and that its death leaves stage 5 with GameMIDlet.instance null. The second test checks that
 * the boss's strike never pulls the player out of the shockwave's action 13.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Past x 2280 the stage 4 boss appears, walks and grabs; its death closes the MIDlet. */
public class Stage4BossTest extends GameHarness
{
  @Test
  public void theBossGrabsAndItsDeathEndsTheGame() throws Exception
  {
    start();
    loadStage(4);
    assertEquals(25, ((Object[]) get(game(), "props")).length);
    placePlayer(2300, 240);
    assertEquals(1, ((Object[]) get(game(), "enemies")).length);
    assertEquals(2, ((Object[]) get(game(), "props")).length);
    final Object boss = enemy(0);
    final int x = num(boss, "posX");
    // Returns as soon as the boss has moved more than 30 pixels from where it appeared.
    assertTrue(waitFrames(60, new Check() {
      public boolean holds() throws Exception
      {
        return Math.abs(num(boss, "posX") - x) > 30;
      }
    }));

    // Standing in its reach while it strikes, the player is grabbed (27) and let go again.
    Object p = player();
    assertTrue(waitFor(boss, "action", 10, 80));
    // Placed while the boss is in action 10, the player stands 20 pixels to its right, inside its
    // reach.
    placePlayer(num(boss, "posX") + 20, 240);
    assertTrue(waitFor(p, "action", 27, 20));
    assertEquals(27, num(boss, "action"));
    assertTrue(waitFor(p, "action", 9, 30));

    // Worn down to its last few points, the shockwave finishes it.
    set(boss, "health", 3);
    tap(48);
    assertTrue(waitFor(boss, "action", 28, 64));
    assertTrue(waitFrames(10, new Check() {
      public boolean holds() throws Exception
      {
        // GameScreen calls GameMIDlet.shutdown on reaching stage 5, and the test reads a null
        // instance as the MIDlet closed.
        return get("GameMIDlet", "instance") == null;
      }
    }));
    assertEquals(5, num(game(), "stage"));
  }

  @Test
  public void duringTheShockwaveThePlayerCannotBeGrabbed() throws Exception
  {
    start();
    loadStage(4);
    placePlayer(2300, 240);
    // The boss is given 1000 health next, so the wave cannot kill it before it strikes.
    final Object boss = enemy(0);
    set(boss, "health", 1000);
    final Object p = player();
    tap(48);
    assertTrue(waitFor(p, "action", 13, 5));
    assertTrue(waitFor(boss, "action", 10, 40));
    placePlayer(num(boss, "posX") + 20, 240);
    final boolean[] inReach = { false };
    // The check fails the moment the player leaves action 13, so false over 15 frames means the
    // wave was never cut short.
    assertFalse(waitFrames(15, new Check() {
      public boolean holds() throws Exception
      {
        // Frame 3 of action 10 is taken as the strike, and it proves the boss struck while the
        // player was beside it.
        if (num(boss, "action") == 10 && num(boss, "frameId") == 3) {
          inReach[0] = true;
        }
        return num(p, "action") != 13;
      }
    }));
    assertTrue("the boss struck while the player was in reach", inReach[0]);
  }
}
