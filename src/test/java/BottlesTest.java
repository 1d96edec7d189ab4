import static org.junit.Assert.*;

import org.junit.Test;

/** Bottles are picked up into the HUD and refill health or mana below 10. */
public class BottlesTest extends GameHarness
{
  @Test
  public void bottlesArePickedUpAndRefillBelowTen() throws Exception
  {
    start();
    Object p = player();
    // Stage 0 has a mana bottle at x 160 and a health bottle at x 200.
    assertEquals(4, num(prop(1), "type"));
    assertEquals(5, num(prop(2), "type"));
    press(54);
    assertTrue(waitFor("GameScreen", "healthPotions", 1, 30));
    release(54);
    assertEquals(1, num("GameScreen", "manaPotions"));
    assertEquals(4, num(prop(1), "state"));
    assertEquals(4, num(prop(2), "state"));

    set(p, "health", 9);
    assertTrue(waitFor(p, "health", 200, 3));
    assertEquals(0, num("GameScreen", "healthPotions"));
    set(p, "mana", 5);
    assertTrue(waitFor(p, "mana", 200, 3));
    assertEquals(0, num("GameScreen", "manaPotions"));

    // With no bottle left, nothing refills.
    set(p, "mana", 5);
    frames(3);
    assertEquals(5, num(p, "mana"));
  }
}
