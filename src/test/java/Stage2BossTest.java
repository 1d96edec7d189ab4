import static org.junit.Assert.*;

import org.junit.Test;

/** Past x 1992 the stage 2 boss pair replaces the enemies; its death shows the book. */
public class Stage2BossTest extends GameHarness
{
  @Test
  public void theBossPatrolsAttacksAndLeavesTheBookWhereItFalls() throws Exception
  {
    start();
    loadStage(2);
    assertEquals(5, ((Object[]) get(game(), "enemies")).length);
    assertEquals(4, num(prop(0), "state"));
    placePlayer(2100, 264);
    assertEquals(2, ((Object[]) get(game(), "enemies")).length);
    final Object boss = enemy(0);
    assertEquals(20, num(boss, "health"));
    assertEquals(28, num(enemy(1), "action"));
    // It stands and strikes (10), then patrols (21), in turns.
    assertTrue(waitFor(boss, "action", 21, 40));
    assertTrue(waitFor(boss, "action", 10, 40));

    // The shockwave wears it down: at a third of its health it throws its part.
    tap(48);
    assertTrue(waitFor(boss, "action", 27, 64));
    assertTrue(waitFor(enemy(1), "action", 27, 5));
    assertTrue(waitFor(boss, "action", 28, 64));
    final int x = num(boss, "posX");
    assertTrue(waitFor(prop(0), "state", 0, 10));
    assertEquals(x, num(prop(0), "x"));
    assertEquals(num(boss, "posY"), num(prop(0), "y"));
    assertEquals(2, num(game(), "stage"));

    assertTrue(waitFor(player(), "action", 9, 64));
    placePlayer(x - 20, 264);
    press(54);
    assertTrue(waitFor(game(), "stage", 3, 20));
    release(54);
  }
}
