import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** 5 / fire casts; its frame 14 strikes an enemy in front. */
public class AttackTest extends GameHarness
{
  @Test
  public void castStrikesTheEnemyInFront() throws Exception
  {
    start();
    // Stage 1's enemy 7 stands guard at x 1300 and does not move.
    loadStage(1);
    final Object guard = enemy(7);
    placePlayer(1276, 384);
    Object p = player();
    assertEquals(0, num(p, "flipped"));
    assertEquals(5, num(guard, "health"));

    tap(-5);
    final int[] seen = new int[2];
    assertTrue(waitFrames(20, new Check() {
      public boolean holds() throws Exception
      {
        if (num(guard, "health") == 4) {
          seen[0] = num(guard, "pauseTicks");
          seen[1] = ((Vector) get("GameScreen2", "effects")).size();
          return true;
        }
        return false;
      }
    }));
    assertTrue("paused: " + seen[0], seen[0] > 0);
    assertTrue("hit effect shown", seen[1] > 0);
    int x = num(guard, "posX");
    assertEquals(4, num(guard, "health"));
    assertEquals(x, num(guard, "posX"));
    // The cast costs nothing and the player was not touched.
    assertEquals(200, num(p, "mana"));
    assertEquals(200, num(p, "health"));

    // Facing away, the strike misses.
    set(p, "flipped", 1);
    tap(-5);
    frames(12);
    assertEquals(4, num(guard, "health"));
  }
}
