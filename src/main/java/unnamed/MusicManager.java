/*
 * Plays the game's MIDI tracks through the Mobile Media API, keeping one Player per track in the
 * fields of a lazily created shared instance. play chooses a track by kind and, for every kind
 * except the menu, first calls stopAll. stopAll halts every player, closes and clears the menu and
 * one-shot players, and reloads the go track whenever it drops one of them. The go track and a
 * one-shot track (blast, win, game over, game complete) take turns: play closes goPlayer before
 * starting the one-shot track, and the next stopAll rebuilds goPlayer from go.mid. Exceptions
 * inside play and stopAll are caught, so a failed step skips the rest of that call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicManager {

    /**
     * Each Player field holds one loaded track, and null means that track is not loaded; the code
     * that needs it then creates a Player from its file under /music.
     */
    public Player blastPlayer;
    /**
     * stopAll only stops and deallocates startPlayer and does not close it, so play(1) can start
     * the same player again without reloading it.
     */
    public Player startPlayer;
    public Player goPlayer;
    public Player winPlayer;
    public Player menuPlayer;
    public Player gameOverPlayer;
    public Player gameCompletePlayer;
    /**
     * Set by getInstance on its first call.
     */
    public static MusicManager instance;

    /**
     * The first call creates the instance, which loads the menu track; later calls return that
     * same object.
     */
    public static MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    public MusicManager() {
        blastPlayer = null;
        startPlayer = null;
        goPlayer = null;
        winPlayer = null;
        menuPlayer = null;
        gameOverPlayer = null;
        gameCompletePlayer = null;
        // Only the menu track is loaded here, realized but not started, so play(4) at launch finds
        // menuPlayer set and just starts it. A MediaException or IOException leaves menuPlayer
        // null if creation failed, or set but unrealized if realize failed.
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/music/menu.mid"));
        try {
            menuPlayer = Manager.createPlayer(stream, "audio/midi");
            menuPlayer.realize();
        } catch (MediaException e) {
        } catch (IOException e) {
        }
    }

    // Stops every player; one-shot tracks are closed and the looping "go" track is reloaded.
    public final void stopAll() {
        // One try block covers all players, so an exception at any step skips the players after it
        // and only prints a message.
        try {
            if (blastPlayer != null) {
                blastPlayer.stop();
                blastPlayer.deallocate();
                blastPlayer.close();
                blastPlayer = null;
                // play closes goPlayer before starting blast, so goPlayer is rebuilt here. The go
                // block below then stops and deallocates this new player.
                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/music/go.mid"));
                goPlayer = null;
                goPlayer = Manager.createPlayer(stream, "audio/midi");
                goPlayer.realize();
            }
            // The start player is kept rather than closed, so play(1) can restart it.
            if (startPlayer != null) {
                startPlayer.stop();
                startPlayer.deallocate();
            }
            if (goPlayer != null) {
                goPlayer.stop();
                goPlayer.deallocate();
            }
            if (winPlayer != null) {
                winPlayer.stop();
                winPlayer.deallocate();
                winPlayer.close();
                winPlayer = null;
                goPlayer = null;
                // This rebuild comes after the go block, so the new goPlayer is left realized. For
                // example, play(2) after play(3) finds goPlayer non-null and only starts it.
                goPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/music/go.mid")), "audio/midi");
                goPlayer.realize();
            }
            if (menuPlayer != null) {
                menuPlayer.stop();
                menuPlayer.deallocate();
                menuPlayer.close();
                menuPlayer = null;
                // Leaving the menu preloads the in-game tracks. After the constructor, play(1)
                // reaches this block, which closes the menu and creates start and go; case 1 then
                // finds startPlayer set and loops it.
                if (startPlayer == null) {
                    startPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/music/start.mid")), "audio/midi");
                    startPlayer.realize();
                }
                if (goPlayer == null) {
                    goPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/music/go.mid")), "audio/midi");
                    goPlayer.realize();
                }
            }
            if (gameOverPlayer != null) {
                gameOverPlayer.stop();
                gameOverPlayer.deallocate();
                gameOverPlayer.close();
                gameOverPlayer = null;
                goPlayer = null;
                goPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/music/go.mid")), "audio/midi");
                goPlayer.realize();
            }
            if (gameCompletePlayer != null) {
                gameCompletePlayer.stop();
                gameCompletePlayer.deallocate();
                gameCompletePlayer.close();
                gameCompletePlayer = null;
                goPlayer = null;
                goPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/music/go.mid")), "audio/midi");
                goPlayer.realize();
            }
        } catch (Exception e) {
            System.out.println("stop all of player  error");
        }
    }

    // Kinds: 0 blast, 1 start, 2 go, 3 win, 4 menu, 5 game over, 6 game complete.
    public final void play(int musickind) {
        try {
            // The menu is the one kind that does not stop the other players first. A menu player
            // kept from the constructor starts while they continue; if menuPlayer was cleared,
            // case 4 calls stopAll itself.
            if (musickind != 4) {
                stopAll();
            }
            switch (musickind) {
                case 0:
                    // Blast takes the go track's place: goPlayer is closed here, and the next
                    // stopAll rebuilds it.
                    if (goPlayer != null) {
                        goPlayer.stop();
                        goPlayer.close();
                        goPlayer = null;
                    }
                    if (blastPlayer == null) {
                        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/music/blast.mid"));
                        blastPlayer = Manager.createPlayer(stream, "audio/midi");
                        blastPlayer.realize();
                    }
                    if (blastPlayer != null) {
                        // A running start track is stopped and freed before blast begins.
                        if (startPlayer.getState() == Player.STARTED) {
                            startPlayer.stop();
                            startPlayer.deallocate();
                        }
                        blastPlayer.start();
                    }
                    break;
                case 1:
                    if (startPlayer == null) {
                        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/music/start.mid"));
                        startPlayer = Manager.createPlayer(stream, "audio/midi");
                        startPlayer.realize();
                        startPlayer.start();
                    } else {
                        // Only a reused start player gets a loop count of -1, which loops it
                        // without end. A newly created start player keeps the default count and
                        // plays once.
                        startPlayer.setLoopCount(-1);
                        startPlayer.start();
                    }
                    break;
                case 2:
                    // Creates go if no earlier stopAll rebuilt it; otherwise the existing realized
                    // player is started.
                    if (goPlayer == null) {
                        goPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/music/go.mid")), "audio/midi");
                        goPlayer.realize();
                        goPlayer.start();
                    } else {
                        goPlayer.start();
                    }
                    break;
                case 3:
                    goPlayer.stop();
                    goPlayer.close();
                    goPlayer = null;
                    // stopAll closes the win player each time, so it is reloaded from win.mid on
                    // every call; closing goPlayer first lets stopAll rebuild it afterwards.
                    winPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/music/win.mid")), "audio/midi");
                    winPlayer.realize();
                    if (winPlayer != null) {
                        if (startPlayer.getState() == Player.STARTED) {
                            startPlayer.stop();
                            startPlayer.deallocate();
                        }
                        winPlayer.start();
                    }
                    break;
                case 4:
                    // After any earlier non-menu play, menuPlayer is null because stopAll closes
                    // it, so this branch reloads the menu.
                    if (menuPlayer == null) {
                        // A one-shot track still playing is closed first, which also brings
                        // goPlayer back.
                        stopAll();
                        // The go player that stopAll kept or rebuilt is closed while the menu
                        // plays. The stopAll that runs when the menu is left recreates it.
                        goPlayer.stop();
                        goPlayer.close();
                        goPlayer = null;
                        menuPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/music/menu.mid")), "audio/midi");
                        menuPlayer.realize();
                        if (startPlayer.getState() == Player.STARTED) {
                            startPlayer.stop();
                            startPlayer.deallocate();
                        }
                    }
                    if (menuPlayer != null) {
                        menuPlayer.start();
                    }
                    break;
                case 5:
                    goPlayer.stop();
                    goPlayer.close();
                    goPlayer = null;
                    // The game-over player is created anew on each call, because stopAll closes
                    // and clears it.
                    gameOverPlayer = null;
                    gameOverPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/music/gameover.mid")), "audio/midi");
                    gameOverPlayer.realize();
                    if (gameOverPlayer != null) {
                        if (startPlayer.getState() == Player.STARTED) {
                            startPlayer.stop();
                            startPlayer.deallocate();
                        }
                        gameOverPlayer.start();
                    }
                    break;
                case 6:
                    goPlayer.stop();
                    goPlayer.close();
                    goPlayer = null;
                    gameCompletePlayer = null;
                    // As with game over, a fresh player is loaded each time, and the next stopAll
                    // closes it and rebuilds goPlayer.
                    gameCompletePlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/music/gamecomplete.mid")), "audio/midi");
                    gameCompletePlayer.realize();
                    if (gameCompletePlayer != null) {
                        if (startPlayer.getState() == Player.STARTED) {
                            startPlayer.stop();
                            startPlayer.deallocate();
                        }
                        gameCompletePlayer.start();
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }
}
