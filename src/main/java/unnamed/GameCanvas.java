/*
 * Full-screen canvas that forwards paint and key events to the current screen and, as a Runnable,
 * drives a fixed-rate loop of update then repaint. The canvas starts paused, and the loop does
 * nothing until setScreen first unpauses it. hasScreen, not the screen reference, decides whether
 * events are forwarded, so clearing the screen keeps the old object but stops all calls to it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  private long frameDelay = 0L;
  private long frameTime = 0L;
  private long elapsed = 0L;
  private long sleepTime = 0L;
  
  private GameScreen screen;
  private boolean hasScreen;
  private volatile boolean paused;
  private boolean ready = false;
  
  public GameCanvas()
  {
    this.paused = true;
    this.hasScreen = false;
    setFullScreenMode(true);
  }
  
  public final void setFrameRate(int fps)
  {
    // Whole milliseconds per frame: 18 fps gives 55 ms. An fps of 0 throws ArithmeticException.
    this.frameDelay = (1000 / fps);
  }
  
  public final void setScreen(GameScreen screen)
  {
    // The loop skips frames while paused is set, so the screen is swapped between frames.
    this.paused = true;
    synchronized (this)
    {
      if (screen != null)
      {
        this.screen = screen;
        this.hasScreen = true;
      }
      else
      {
        this.hasScreen = false;
      }
    }
    this.paused = false;
  }
  
  protected final void paint(Graphics graphics)
  {
    if (this.hasScreen) {
      this.screen.paint(graphics);
    }
  }
  
  protected final void keyPressed(int keyCode)
  {
    if (this.hasScreen) {
      this.screen.keyPressed(keyCode);
    }
  }
  
  protected final void keyRepeated(int keyCode)
  {
    if (this.hasScreen) {
      // Repeat and release events reach the screen without the key code.
      this.screen.keyRepeated();
    }
  }
  
  protected final void keyReleased(int keyCode)
  {
    if (this.hasScreen) {
      this.screen.keyReleased();
    }
  }
  
  public final void run()
  {
    long currentTime = 0L;
    long previousTime = 0L;
    previousTime = System.currentTimeMillis();
    long frameStart = 0L;
    this.frameTime = 0L;
    this.elapsed = 0L;
    this.sleepTime = 0L;
    for (;;)
    {
      try
      {
        if (!this.paused)
        {
          frameStart = System.currentTimeMillis();
          // The screen receives the interval measured for the previous frame, from one frame start
          // to the next, including sleep. The first frame gets 0. Time spent paused ends up in the
          // interval of the first frame after resuming.
          long deltaTime = this.elapsed;
          if (this.hasScreen) {
            this.screen.update(deltaTime);
          }
          if (isShown()) {
            repaint();
          }
          this.frameTime = (System.currentTimeMillis() - frameStart);
          // With a 55 ms budget and 10 ms of work the thread sleeps 45 ms, so the next interval is
          // about 55.
          this.sleepTime = (this.frameDelay - this.frameTime);
          // A 3 ms floor makes the thread sleep even when a frame overruns its budget.
          if (this.sleepTime < 3L) {
            this.sleepTime = 3L;
          }
          Thread.sleep(this.sleepTime);
          currentTime = frameStart;
          this.elapsed = (currentTime - previousTime);
          previousTime = currentTime;
        }
      }
      catch (Exception e)
      {
        // An exception only prints the class name, and the loop goes on with the next frame.
        System.out.println(getClass().getName());
      }
    }
  }
}
