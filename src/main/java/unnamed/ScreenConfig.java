/*
 * Holds the screen dimensions as statics, set to 176 × 204 with halves of 88 and 102 each time an
 * instance is constructed. Screens read them directly.
 */
package unnamed;

public final class ScreenConfig
{
  public static int screenWidth;
  public static int screenHeight;
  public static int halfWidth;
  public static int halfHeight;
  
  public ScreenConfig()
  {
    screenWidth = 176;
    screenHeight = 204;
    halfWidth = screenWidth >> 1;
    halfHeight = screenHeight >> 1;
  }
}
