import static org.junit.Assert.*;

import org.junit.Test;

/** 8 / down in idle waits crouched while held; 2 / up stands again. */
public class CrouchTest extends GameHarness
{
  @Test
  public void crouchesAndStandsUp() throws Exception
  {
    start();
    Object p = player();
    press(56);
    assertTrue(waitFor(p, "action", 4, 5));
    frames(5);
    assertEquals(4, num(p, "action"));
    // The crouched frame is shorter than the standing one.
    assertEquals(18, num(p, "probeY"));

    press(-1);
    assertTrue(waitFor(p, "action", 9, 5));
    release(-1);
    release(56);
    frames(2);
    assertEquals(9, num(p, "action"));
    assertEquals(360, num(p, "posY"));
  }
}
