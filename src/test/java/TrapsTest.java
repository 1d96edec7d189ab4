import static org.junit.Assert.*;

import org.junit.Test;

/** Traps hurt on touch; in stages 3 and 4 they spring, run and reset; stage 4 has a mover. */
public class TrapsTest extends GameHarness
{
  @Test
  public void trapsHurtSpringRunAndReset() throws Exception
  {
    start();
    Object p = player();
    // Stage 0's sliding trap (type 3) at x 600 idles and costs (5 - 3) * 2 on touch.
    assertEquals(3, num(prop(3), "type"));
    placePlayer(590, 360);
    assertTrue(waitFor(p, "health", 196, 5));
    assertEquals(0, num(prop(3), "state"));

    loadStage(3);
    final Object trap = prop(1);
    assertEquals(0, num(trap, "state"));
    int startX = num(trap, "startX");
    placePlayer(startX - 40, 432);
    assertTrue(waitFor(trap, "state", 1, 5));
    assertTrue(waitFrames(20, new Check() {
      public boolean holds() throws Exception
      {
        return num(trap, "x") < num(trap, "startX") - 50;
      }
    }));
    // After its run it resets to its start, hidden, and re-arms once off screen.
    assertTrue(waitFor(trap, "state", 4, 30));
    assertEquals(startX, num(trap, "x"));
    placePlayer(startX + 600, 432);
    assertTrue(waitFor(trap, "state", 0, 10));

    loadStage(4);
    Object mover = prop(16);
    int x = num(mover, "x");
    frames(3);
    assertTrue(Math.abs(num(mover, "x") - x) >= 20);
    assertEquals(0, num(prop(0), "state"));
    placePlayer(num(prop(0), "startX") - 40, 240);
    assertTrue(waitFor(prop(0), "state", 1, 5));
  }
}
