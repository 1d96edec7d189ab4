import static org.junit.Assert.*;

import org.junit.Test;

/** The exit book ends stages 0-3, raises a spell level and loads the next stage. */
public class StagesTest extends GameHarness
{
  @Test
  public void theBookLoadsTheNextStage() throws Exception
  {
    start();
    Object p = player();
    Object book = prop(0);
    placePlayer(num(book, "x") - 30, 360);
    press(54);
    assertTrue(waitFor(game(), "stage", 1, 20));
    release(54);
    frames(3);
    assertEquals(7, num("GameScreen", "state"));
    assertEquals(2, num(p, "levelSpin"));
    assertEquals(100, num(p, "posX"));
    assertEquals(384, num(p, "posY"));
    assertEquals(9, ((Object[]) get(game(), "enemies")).length);
    assertEquals(8, ((Object[]) get(game(), "props")).length);
    assertTrue(num("TileMap", "cameraX") < 100);
    assertEquals(90, ((int[]) get(get(game(), "camera"), "mapSize"))[0]);

    // Stage 3's book leads to stage 4, which raises the burst level.
    loadStage(3);
    placePlayer(num(prop(0), "x") - 10, 432);
    assertTrue(waitFor(game(), "stage", 4, 10));
    frames(3);
    assertEquals(2, num(p, "levelBurst"));
    assertEquals(240, num(p, "posY"));
    assertNull(get(game(), "enemies"));
  }

  @Test
  public void aStageReachedDuringTheShockwaveStartsIdle() throws Exception
  {
    start();
    Object p = player();
    int x = num(prop(0), "x");
    placePlayer(x - 40, 360);
    tap(48);
    assertTrue(waitFor(p, "action", 13, 5));
    frames(12);
    // Like the stage 2 book, which appears where the boss falls, the book meets the player mid-wave.
    set(p, "posX", x);
    assertTrue(waitFor(game(), "stage", 1, 5));
    frames(5);
    assertEquals(9, num(p, "action"));
    assertEquals(100, num(p, "posX"));
  }
}
