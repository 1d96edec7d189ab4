import static org.junit.Assert.*;

import org.junit.Test;

/** Stage 3's damaging tiles sink the feet and cost health; its enemy follows the player. */
public class Stage3HazardTest extends GameHarness
{
  @Test
  public void hazardTilesHurtAndSinkAndTheChaserFollows() throws Exception
  {
    start();
    loadStage(3);
    Object p = player();
    // Columns 40-42 (x 960..1032) are the damaging tile, name index 2.
    placePlayer(980, 432);
    assertTrue(waitFor(p, "posY", 442, 5));
    int hp = num(p, "health");
    frames(10);
    assertTrue(num(p, "health") <= hp - 6);

    // The sunk player walks on and out of the strip.
    press(54);
    assertTrue(waitFor(p, "posY", 432, 20));
    release(54);
    assertTrue(num(p, "posX") > 1032);

    final Object chaser = enemy(0);
    placePlayer(1800, 432);
    assertTrue(waitFrames(200, new Check() {
      public boolean holds() throws Exception
      {
        return Math.abs(num(chaser, "posX") - 1800) < 300;
      }
    }));
  }

  @Test
  public void theSameTileIsHarmlessBeforeStageThree() throws Exception
  {
    start();
    // Stage 2's ground at x 1392..1488 uses name index 2.
    loadStage(2);
    Object p = player();
    Object tile = call(get(game(), "camera"), "tileAt", new Class[] { int.class, int.class },
        new Object[] { new Integer(1450), new Integer(270) });
    assertEquals(2, ((Byte) tile).intValue() & 0x3F);
    placePlayer(1450, 264);
    frames(5);
    assertEquals(264, num(p, "posY"));
    assertEquals(200, num(p, "health"));
  }
}
