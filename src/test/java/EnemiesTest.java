import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Enemies patrol, turn to the player and attack, hurt on touch, die and come back. */
public class EnemiesTest extends GameHarness
{
  @Test
  public void enemiesPatrolEngageHurtDieAndReturn() throws Exception
  {
    start();
    final Object e = enemy(0);
    // Enemy 0 walks its patrol, x 408..488, both ways.
    final int[] range = { 9999, 0 };
    waitFrames(60, new Check() {
      public boolean holds() throws Exception
      {
        range[0] = Math.min(range[0], num(e, "posX"));
        range[1] = Math.max(range[1], num(e, "posX"));
        return false;
      }
    });
    assertTrue("patrol " + range[0] + ".." + range[1], range[0] < 420 && range[1] > 480);
    assertTrue(range[0] >= 400 && range[1] <= 500);
    assertEquals(21, num(e, "action"));

    // Near the player it stops, turns to face it and attacks; touching costs health.
    Object p = player();
    placePlayer(num(e, "posX") + 20, 360);
    assertTrue(waitFor(e, "action", 10, 5));
    assertEquals(1, num(e, "flipped"));
    assertTrue(waitFrames(30, new Check() {
      public boolean holds() throws Exception
      {
        return num(player(), "health") < 200;
      }
    }));
    assertEquals(195, num(p, "health"));

    // Killed, it shows the death effect, hides, and returns once out of view.
    set(e, "health", 0);
    final int[] effect = { 0 };
    assertTrue(waitFrames(5, new Check() {
      public boolean holds() throws Exception
      {
        // The effect is added in the tick that hides the enemy, so the action is read first.
        boolean hidden = num(e, "action") == 28;
        Vector v = (Vector) get("GameScreen2", "effects");
        for (int i = 0; i < v.size(); i++) {
          if (((int[]) v.elementAt(i))[3] == 3) {
            effect[0] = 1;
          }
        }
        return hidden;
      }
    }));
    assertEquals(1, effect[0]);
    frames(5);
    assertEquals(28, num(e, "action"));
    placePlayer(1300, 360);
    assertTrue(waitFor(e, "action", 21, 30));
    assertEquals(5, num(e, "health"));

    // The engage box is as tall as the player (28), not as wide (16): one 24-pixel tile lower,
    // the enemy still turns to the player.
    set(e, "posY", 384);
    placePlayer(num(e, "posX") + 20, 360);
    assertTrue(waitFor(e, "action", 10, 5));
  }
}
