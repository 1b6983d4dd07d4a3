/*
 * Screen contract used by the canvas: update once per frame with elapsed milliseconds, paint on
 * repaint, and key hooks where only keyPressed gets the key code. The controller calls showNotify
 * when it reuses a game screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface GameScreen
{
  public abstract void update(long deltaTime);
  
  public abstract void paint(Graphics graphics);
  
  public abstract void keyPressed(int keyCode);
  
  public abstract void keyReleased();
  
  public abstract void keyRepeated();
  
  public abstract void showNotify();
}
