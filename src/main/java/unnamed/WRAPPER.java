package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Hands the end of the program to the phone.
 */
public final class WRAPPER
{
  /**
   * The phone does not call destroyApp after this; state must be saved first.
   */
  public static void quit(MIDlet midlet)
  {
    midlet.notifyDestroyed();
  }
}
