import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Repaints the canvas every frameDelay milliseconds on its own thread, which the constructor
 * starts before startApp shows the canvas and destroyApp stops.
 */
public class GameMIDlet extends MIDlet
  implements Runnable
{
  public GameScreen canvas;
  public Thread thread;
  static public short frameDelay = 100;
  
  public static GameMIDlet instance;

  public GameMIDlet()
  {
    this.canvas = new GameScreen();
    instance = this;
    this.thread = new Thread(this);
    thread.start();
  }

  public void startApp()
  {
    Display.getDisplay(this).setCurrent(this.canvas);
  }



  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
    this.thread = null;
  }

  public static void shutdown()
  {
    GameMIDlet.instance.destroyApp(true);
    GameMIDlet.instance.notifyDestroyed();
    GameMIDlet.instance = null;
  }

  public void run()
  {
    // Any exception is swallowed, so a failed frame never ends the loop.
    while (thread != null) {
      try {
        System.gc();
        Thread.sleep(frameDelay);
        this.canvas.repaint();
      } catch (Exception e) {
      }
    }
  }
}
