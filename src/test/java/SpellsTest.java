import static org.junit.Assert.*;

import org.junit.Test;

/** 7 spin, 7 7 ring, 9 shot on/off, 9 9 burst: each costs mana, draws and damages. */
public class SpellsTest extends GameHarness
{
  static Object p;

  static void waitIdle() throws Exception
  {
    assertTrue(waitFrames(60, new Check() {
      public boolean holds() throws Exception
      {
        return num(p, "action") == 9 && num("Player", "spellState") == 0 && num(p, "casting") == 0;
      }
    }));
  }

  @Test
  public void eachSpellCostsManaAndTheSpinHitsAnEnemy() throws Exception
  {
    start();
    loadStage(1);
    final Object guard = enemy(7);
    placePlayer(1276, 384);
    p = player();

    tap(55);
    assertTrue(waitFor("Player", "spellState", 1, 10));
    assertEquals(198, num(p, "mana"));
    // The spin's shape runs ahead of the player into the guard: 2 x levelSpin.
    assertTrue(waitFor(guard, "health", 3, 15));
    waitIdle();

    tap(55);
    tap(55);
    assertTrue(waitFor("Player", "spellState", 2, 10));
    assertEquals(198 - 3, num(p, "mana"));
    waitIdle();

    set(guard, "posX", 3000);
    int mana = num(p, "mana");
    tap(57);
    assertTrue(waitFor("Player", "spellState", 3, 10));
    frames(10);
    assertTrue("the shot drains mana", num(p, "mana") < mana - 5);
    assertTrue(((short[][]) get(p, "effectBox"))[1][2] > 0);
    tap(57);
    assertTrue(waitFor("Player", "spellState", 0, 10));

    mana = num(p, "mana");
    tap(57);
    tap(57);
    assertTrue(waitFor(p, "effectActive", 1, 10));
    assertEquals(mana - 5, num(p, "mana"));
  }

  @Test
  public void aSpellWithTooLittleManaIsNotCast() throws Exception
  {
    start();
    p = player();
    set(p, "mana", 9);
    tap(55);
    frames(10);
    assertEquals(0, num("Player", "spellState"));
    assertEquals(9, num(p, "action"));
    assertEquals(9, num(p, "mana"));
  }

  @Test
  public void sevenInsideANineWindowDoesNotCastTheRing() throws Exception
  {
    start();
    p = player();
    tap(57);
    tap(55);
    // The 7 is ignored, so the 9 toggles the shot; a ring would have been cast instead.
    assertTrue(waitFor("Player", "spellState", 3, 10));
  }
}
