/*
 * Tests the 0 key's shockwave. With 200 mana it costs 100, sets action 13 with animating and a
 * shake timer, and drains an enemy in view every frame until the player is idle. With 99 mana,
 * just under half, it does nothing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** 0 with at least half the mana: the shockwave. */
public class ShockwaveTest extends GameHarness
{
  @Test
  public void shockwaveCostsHalfTheManaAndHurtsEveryEnemyInView() throws Exception
  {
    start();
    Object p = player();
    // Enemy 0 patrols x 408..488, in view from x 380.
    placePlayer(380, 360);
    final Object e = enemy(0);
    set(e, "health", 100);
    tap(48);
    assertTrue(waitFor(p, "action", 13, 5));
    assertEquals(100, num(p, "mana"));
    assertEquals(1, num(p, "animating"));
    assertTrue(num("GameScreen2", "shakeTimer") > 40);
    frames(10);
    assertTrue("the enemy loses health each frame", num(e, "health") <= 100 - 8);
    assertTrue(waitFor(p, "action", 9, 70));
    assertEquals(0, num(p, "animating"));
    int left = num(e, "health");
    // A total drain between 50 and 70 bounds how long the wave deals damage.
    assertTrue(left > 100 - 70 && left < 100 - 50);
    frames(5);
    // Once idle, the enemy's health stays fixed, so the damage ends with the wave.
    assertEquals(left, num(e, "health"));
  }

  @Test
  public void withLessThanHalfTheManaZeroDoesNothing() throws Exception
  {
    start();
    Object p = player();
    set(p, "mana", 99);
    tap(48);
    frames(5);
    assertEquals(9, num(p, "action"));
    assertEquals(99, num(p, "mana"));
  }
}
