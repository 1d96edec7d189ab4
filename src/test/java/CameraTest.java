/*
 * Drives the player right with key 54 and checks, frame by frame, that the camera keeps the player
 * inside its margins and stays within the map. It then places the player near each end of the
 * stage and checks that the camera clamps to the map edge.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The camera follows the player within its margins and stays inside the map. */
public class CameraTest extends GameHarness
{
  @Test
  public void theCameraFollowsWithinMarginsAndStaysInTheMap() throws Exception
  {
    start();
    final Object p = player();
    press(54);
    assertFalse(waitFrames(40, new Check() {
      public boolean holds() throws Exception
      {
        int cx = num("TileMap", "cameraX");
        int cy = num("TileMap", "cameraY");
        int dx = num(p, "posX") + 8 - cx;
        int dy = num(p, "posY") - cy;
        // The check reports a breach, so waitFrames must return false over all 40 frames. dx
        // measures from posX + 8.
        return dx < 0 || dx > 108 || cy < 0 || cy > 256 || dy < 40 || dy > 128;
      }
    }));
    assertTrue(num("TileMap", "cameraX") > 200);
    placePlayer(2250, 360);
    frames(20);
    release(54);
    // Near the right end, the 128-wide view pins cameraX at 2280 - 128 = 2152.
    assertEquals(2280 - 128, num("TileMap", "cameraX"));
    placePlayer(80, 360);
    frames(20);
    assertEquals(0, num("TileMap", "cameraX"));
  }
}
