import static org.junit.Assert.*;

import org.junit.Test;

/** At no health or below the map the player respawns; in a boss area the stage restarts. */
public class DeathTest extends GameHarness
{
  @Test
  public void thePlayerRespawnsAndABossAreaRestartsTheStage() throws Exception
  {
    start();
    Object p = player();
    placePlayer(500, 360);
    set(p, "health", 0);
    assertTrue(waitFor(p, "action", 7, 5));
    assertTrue(waitFor(p, "posY", 360, 40));
    assertEquals(200, num(p, "health"));
    // The respawn is expected back near the stage start, below x 30.
    assertTrue(num(p, "posX") < 30);

    placePlayer(500, 360);
    set(p, "health", 150);
    set(p, "posY", 410);
    assertTrue(waitFor(p, "action", 7, 5));
    assertTrue(waitFor(p, "posY", 360, 40));
    assertEquals(200, num(p, "health"));

    loadStage(2);
    placePlayer(2100, 264);
    // Two enemies means the boss pair has replaced the stage's five.
    assertEquals(2, ((Object[]) get(game(), "enemies")).length);
    set(p, "health", 0);
    assertTrue(waitFor(p, "posX", 100, 10));
    frames(2);
    assertEquals(2, num(game(), "stage"));
    // Five enemies again shows that the stage was reloaded rather than only the player respawned.
    assertEquals(5, ((Object[]) get(game(), "enemies")).length);
    assertEquals(264, num(p, "posY"));
  }
}
