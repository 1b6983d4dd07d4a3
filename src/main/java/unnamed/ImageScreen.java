package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows each image in turn, centred on black, for a fixed time or until a key; after the last
 * one it opens the menu, or ends the program when exit is set.
 */
public final class ImageScreen
  implements GameScreen
{
  private static final long SHOW_TIME = 2000L;
  
  private String[] images;
  private boolean exit;
  private Image image;
  /**
   * Starts at -1 so that the constructor's call to next shows image 0.
   */
  private int index = -1;
  private long shownTime;
  
  public ImageScreen(String[] images, boolean exit)
  {
    this.images = images;
    this.exit = exit;
    next();
  }
  
  public final synchronized void update(long deltaTime)
  {
    this.shownTime += deltaTime;
    if (this.shownTime > SHOW_TIME) {
      next();
    }
  }
  
  public final synchronized void paint(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
    if (this.image != null) {
      graphics.drawImage(this.image, ScreenConfig.halfWidth, ScreenConfig.halfHeight, 3);
    }
  }
  
  public final synchronized void keyPressed(int keyCode)
  {
    next();
  }
  
  /**
   * Moves on to the next image; past the last one the next screen opens, once.
   */
  private void next()
  {
    this.shownTime = 0L;
    this.index += 1;
    if (this.index < this.images.length)
    {
      try
      {
        this.image = Image.createImage(this.images[this.index]);
      }
      catch (IOException e)
      {
        // An image that fails to load shows black for its full time.
        this.image = null;
      }
    }
    else if (this.index == this.images.length)
    {
      // Only the step onto images.length opens the next screen; later ticks and keys move the
      // index past it and do nothing.
      AppController.instance.setScreenState(this.exit ? 9 : 2);
    }
  }
  
  public final void keyReleased() {}
  
  public final void keyRepeated() {}
  
  public final void showNotify() {}
}
