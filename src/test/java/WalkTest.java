import static org.junit.Assert.*;

import org.junit.Test;

/** 6 / right walks right, 4 / left walks left, releasing stops, a wall stops the player. */
public class WalkTest extends GameHarness
{
  @Test
  public void walksBothWaysStopsOnReleaseAndAtAWall() throws Exception
  {
    start();
    Object p = player();
    press(54);
    frames(6);
    release(54);
    frames(2);
    int x = num(p, "posX");
    assertTrue("walked right to " + x, x > 130);
    assertEquals(9, num(p, "action"));
    frames(5);
    assertEquals(x, num(p, "posX"));

    press(-3);
    frames(20);
    release(-3);
    frames(2);
    // The wall at column 2 (x 48..72) stops the player at its right side.
    assertEquals(72, num(p, "posX"));
    assertEquals(1, num(p, "flipped"));
    assertEquals(9, num(p, "action"));
  }
}
