import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Host MIDlet that initializes the display and delegates
 * app lifecycle events to GameCanvas.
 */
public class KEM extends MIDlet {
  public static Display display;
  public static KEM instance;
  private static GameCanvas canvas;

  /** Creates the display and canvas singletons if needed. */
  public KEM() {
    // Static fields survive a second construction, so only the first instance sets display,
    // instance and the canvas; later constructors leave them as they are.
    if (display == null)
      display = Display.getDisplay(this);
    if (instance == null)
      instance = this;
    if (canvas == null)
      canvas = new GameCanvas();
  }

  /** MIDlet lifecycle - destroy the app. */
  @Override
  protected void destroyApp(boolean unconditional) {
    if (canvas != null) {
      // Set before dropping the reference so code still holding the canvas can see the shutdown.
      canvas.exiting = true;
      canvas = null;
    }
    this.notifyDestroyed();
  }

  /** MIDlet lifecycle - pause the game canvas. */
  @Override
  protected void pauseApp() {
    // Throws NullPointerException if called after destroyApp has cleared canvas.
    canvas.hideNotify();
  }

  /** MIDlet lifecycle - start the app and show the canvas. */
  @Override
  protected void startApp() {
    display.setCurrent(canvas);

  }

}
