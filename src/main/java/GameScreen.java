import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The MIDlet's canvas. Each paint runs one frame: state 15 loads the current stage and moves to
 * state 7, the playing state. The frame's draw queue is drawn in order of depth, smallest first.
 */
public class GameScreen extends Canvas
{
  public static GameScreen instance;
  public static byte state;
  public static boolean keyHeld;
  public static int healthPotions;
  public static int manaPotions;
  public static long frameCount;

  public GameScreen2 game;

  public GameScreen()
  {
    instance = this;
    // The game draws a 128x128 view, so the canvas takes the whole screen.
    setFullScreenMode(true);
    this.game = new GameScreen2();
    setState((byte) 15);
  }

  public static void setState(byte s)
  {
    state = s;
  }

  public void paint(Graphics g)
  {
    if (state == 15) {
      // There is no stage 5: the stage 4 boss ends the game.
      if (game.stage == 5) {
        GameMIDlet.shutdown();
        return;
      }
      game.enterStage();
      setState((byte) 7);
    }
    game.updateFrame();
    game.renderScene(g, true);

    // A stable insertion sort by depth keeps queue order among equal depths.
    for (int i = 1; i < DrawList.drawCount; i++) {
      int slot = DrawList.drawOrder[i];
      int j = i - 1;
      while (j >= 0 && DrawList.depth[DrawList.drawOrder[j]] > DrawList.depth[slot]) {
        DrawList.drawOrder[j + 1] = DrawList.drawOrder[j];
        j--;
      }
      DrawList.drawOrder[j + 1] = slot;
    }
    for (int i = 0; i < DrawList.drawCount; i++) {
      DrawList.drawItem(g, DrawList.drawOrder[i]);
    }
    DrawList.drawCount = 0;
    frameCount++;
  }

  protected void keyPressed(int keyCode)
  {
    keyHeld = true;
    game.pressKey(keyCode);
  }

  protected void keyRepeated(int keyCode)
  {
    keyHeld = true;
    game.pressKey(keyCode);
  }

  protected void keyReleased(int keyCode)
  {
    keyHeld = false;
    game.releaseKey();
  }
}
