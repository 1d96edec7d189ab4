import static org.junit.Assert.*;

import org.junit.Test;

/** The MIDlet starts and shows stage 0. */
public class StartTest extends GameHarness
{
  @Test
  public void startsInStageZeroWithThePlayerOnTheGround() throws Exception
  {
    start();
    assertEquals(7, num("GameScreen", "state"));
    assertEquals(0, num(game(), "stage"));
    long before = ((Long) get("GameScreen", "frameCount")).longValue();
    frames(5);
    assertTrue(((Long) get("GameScreen", "frameCount")).longValue() >= before + 5);

    // The player stands idle on the ground at the start, with no walk step first.
    Object p = player();
    assertEquals(9, num(p, "action"));
    assertEquals(100, num(p, "posX"));
    assertEquals(360, num(p, "posY"));
    assertEquals(200, num(p, "health"));
    assertEquals(200, num(p, "mana"));

    assertEquals(6, ((Object[]) get(game(), "enemies")).length);
    assertEquals(6, ((Object[]) get(game(), "props")).length);
    assertEquals(0, num(prop(0), "type"));
    // Every frame queues tiles, the player, enemies, props and the HUD, and the canvas draws
    // and empties the queue.
    assertEquals(0, num("DrawList", "drawCount"));
    assertTrue(num(enemy(0), "probeX") > 0);
    assertEquals(21, num(prop(0), "width"));
  }
}
