/*
 * Static text page with a title and lines drawn on black inside a framed, dashed border. Any digit
 * 1–9, a direction or fire returns to the main menu. paint also records the title's bottom edge
 * and the scroll range for the body.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen
  implements GameScreen
{
  private String[] lines;
  private String title;
  private volatile int cursor = 0;
  private volatile int maxScroll = 0;
  private int titleBottom = 0;
  
  public MessageScreen(String title, String[] lines)
  {
    this.lines = lines;
    this.title = title;
    this.cursor = 0;
  }
  
  public final void update(long dt) {}
  
  public final void paint(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
    graphics.setColor(0, 139, 147);
    int i;
    // Four nested 1 px rectangles form a 4 px border.
    for (i = 0; i < 4; i++) {
      graphics.drawRect(i, i, ScreenConfig.screenWidth - (i << 1) - 1, ScreenConfig.screenHeight - (i << 1) - 1);
    }
    graphics.setColor(0, 189, 200);
    // Dashes 24 px long repeat every 48 px. The bottom and right edges start 16 px in, so they are
    // staggered against the top and left.
    for (i = 0; i < ScreenConfig.screenWidth; i += 48) {
      graphics.fillRect(i, 0, 24, 4);
    }
    for (i = 16; i < ScreenConfig.screenWidth; i += 48) {
      graphics.fillRect(i, ScreenConfig.screenHeight - 4, 24, 4);
    }
    for (i = 0; i < ScreenConfig.screenHeight; i += 48) {
      graphics.fillRect(0, i, 4, 24);
    }
    for (i = 16; i < ScreenConfig.screenHeight; i += 48) {
      graphics.fillRect(ScreenConfig.screenWidth - 4, i, 4, 24);
    }
    i =5;
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
    drawShadowText(graphics, this.title, ScreenConfig.halfWidth, i, 17, 16631041);
    // Title bottom is 5 px margin, plus the font height, plus a 5 px gap.
    this.titleBottom = (i + graphics.getFont().getHeight() + 5);
    // Clipping keeps body lines out of the title area.
    graphics.setClip(0, this.titleBottom, ScreenConfig.screenWidth, ScreenConfig.screenHeight - this.titleBottom);
    
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    i = this.titleBottom;
    int j = graphics.getFont().getHeight() + 2;
    // Body height minus the space below the title. With 10 lines of 14 px and the title ending at
    // 30 px this gives 140 - 204 + 30 = -34, so it is negative whenever everything fits.
    this.maxScroll = (this.lines.length * j - ScreenConfig.screenHeight + this.titleBottom);
    // Drawing stops once a line would start below the screen.
    for (int k = 0; (k < this.lines.length) && (i <= ScreenConfig.screenHeight); k++)
    {
      if (i > 0) {
        drawShadowText(graphics, this.lines[k], ScreenConfig.halfWidth, i, 17, 16777215);
      }
      i += j;
    }
  }
  
  private static void drawShadowText(Graphics g, String text, int x, int y, int anchor, int color)
  {
    g.setColor(0);
    // A black copy 1 px down and right gives the text its shadow.
    g.drawString(text, x + 1, y + 1, 17);
    g.setColor(color);
    g.drawString(text, x, y, 17);
  }
  
  public final void keyPressed(int key)
  {
    switch (key)
    {
    // Digits are matched on the raw key code before game actions. KEY_NUM0 is not listed.
    case Canvas.KEY_NUM1: 
    case Canvas.KEY_NUM2: 
    case Canvas.KEY_NUM3: 
    case Canvas.KEY_NUM4: 
    case Canvas.KEY_NUM5: 
    case Canvas.KEY_NUM6: 
    case Canvas.KEY_NUM7: 
    case Canvas.KEY_NUM8: 
    case Canvas.KEY_NUM9: 
      AppController.instance.setScreenState(2);
      return;
    default: 
      switch (AppController.canvas.getGameAction(key))
      {
      case Canvas.RIGHT: 
      case Canvas.DOWN: 
      case Canvas.UP: 
      case Canvas.LEFT: 
      case Canvas.FIRE: 
        break;
      // Any other game action returns without changing the screen.
      case 3: case 4: case 7: default: 
        return;
      }
      AppController.instance.setScreenState(2);
    }
  }
  
  public final void keyReleased() {}
  
  public final void keyRepeated() {}
  
  public final void showNotify() {}
}
