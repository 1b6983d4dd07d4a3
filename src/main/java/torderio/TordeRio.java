/*
 * Entry point for the platform: startApp builds a GameManager once and starts it on each call,
 * pauseApp stops it, and destroyApp clears its screens and drops it.
 */
package torderio;

import javax.microedition.midlet.MIDlet;

import unnamed.AppController;

public class TordeRio extends MIDlet
{
    private AppController game;

    public final void createGame()
    {
        game = new GameManager(this);
    }

    protected void startApp()
    {
        if (game == null)
        {
            createGame();
        }
        game.start();
    }

    protected void pauseApp()
    {
        game.stop();
    }

    protected void destroyApp(boolean unconditional)
    {
        game.clearScreens();
        game = null;
    }
}
