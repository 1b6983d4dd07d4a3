/*
 * Runs the MIDlet's screen flow. One shared canvas runs the frame loop, and integer screen states
 * map to factory methods that subclasses implement. The constructor publishes the controller and
 * canvas through static fields, which screens such as the menu use to request the next state.
 * start must follow construction: the first call starts the loop thread and shows the canvas, and
 * later calls resume. setScreenState builds the requested screen, hands it to the canvas and drops
 * references to the screens it replaces so their images can be collected.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppController
{
  public MIDlet midlet;
  /**
   * Set by the constructor, so it refers to the most recently constructed controller.
   */
  public static AppController instance = null;
  
  private MenuScreen mainMenu;
  private GameScreen splashScreen;
  private GameScreen aboutScreen;
  private GameScreen helpScreen;
  private GameScreen optionsScreen;
  private GameScreen topScoresScreen;
  private GameScreen gameScreen;

  private Display display = null;
  private int state;
  public static GameCanvas canvas;
  private Thread gameThread;
  /**
   * Frames per second, read only on the first start; at 18 the canvas waits 1000 / 18 = 55 ms per
   * frame.
   */
  protected int frameRate = 18;
  public static ScreenConfig config;
    
  public AppController(MIDlet midlet)
  {
    this.midlet = midlet;
    canvas = new GameCanvas();
    // Constructing ScreenConfig fills the static screen dimensions, which screens read, so this
    // must run before any screen is created.
    config = new ScreenConfig();
    instance = this;
    this.state = 0;
  }
  
  public final void start()
  {
    // A null display marks the first start, or the first start after clearScreens; only this
    // branch creates and starts the loop thread.
    if (this.display == null)
    {
      canvas.setFrameRate(this.frameRate);
      this.gameThread = new Thread(canvas);
      this.gameThread.start();
      this.display = Display.getDisplay(this.midlet);
      this.display.setCurrent(canvas);
    }
    else
    {
      resume();
      this.display.setCurrent(canvas);
    }
    // Every start, including a restart after resume, shows the splash screen first.
    setScreenState(1);
  }
  
  public final void stop()
  {
    exitApp();
  }
    
  /**
   * Also clears display, so the next start takes the first-start branch again.
   */
  public final void clearScreens()
  {
    this.mainMenu = null;
    this.gameScreen = null;
    this.topScoresScreen = null;
    this.optionsScreen = null;
    this.helpScreen = null;
    this.aboutScreen = null;
    this.splashScreen = null;
    this.display = null;
  }
  
  /**
   * States: 1 splash, 2 main menu, 3 new game screen, 4 game screen kept or rebuilt, 5 help, 6
   * options, 7 and 11 top scores, 8 about, 9 quit, 10 exit screen, 12 main menu reset to its main
   * list. Any other value does nothing.
   */
  public final void setScreenState(int state)
  {
    switch (state)
    {
    case 3: 
      this.topScoresScreen = null;
      this.optionsScreen = null;
      this.helpScreen = null;
      this.aboutScreen = null;
      this.splashScreen = null;
      this.mainMenu = null;
      // Drops every screen before collecting garbage so the game screen can load into freed memory.
      System.gc();
      this.gameScreen = null;
      // Unlike state 4, state 3 always builds a fresh game screen.
      this.gameScreen = createGameScreen();
      canvas.setScreen(this.gameScreen);
      return;
    case 4: 
      this.topScoresScreen = null;
      this.optionsScreen = null;
      this.helpScreen = null;
      this.aboutScreen = null;
      this.splashScreen = null;
      this.mainMenu = null;
      System.gc();
      // State 4 reuses an existing game screen and calls showNotify, unlike state 3.
      if (this.gameScreen == null) {
        this.gameScreen = createGameScreen();
      }
      this.gameScreen.showNotify();
      canvas.setScreen(this.gameScreen);
      return;
    case 11: 
      this.topScoresScreen = createTopScoresScreen();
      canvas.setScreen(this.topScoresScreen);
      return;
    case 1: 
      this.splashScreen = createSplashScreen();
      canvas.setScreen(this.splashScreen);
      return;
    case 10: 
      // The exit screen is held in the splash screen field.
      this.splashScreen = createExitScreen();
      canvas.setScreen(this.splashScreen);
      return;
    case 8: 
      this.aboutScreen = createAboutScreen();
      canvas.setScreen(this.aboutScreen);
      this.topScoresScreen = null;
      this.optionsScreen = null;
      this.helpScreen = null;
      this.splashScreen = null;
      return;
    case 7: 
      this.topScoresScreen = createTopScoresScreen();
      canvas.setScreen(this.topScoresScreen);
      return;
    case 6: 
      this.optionsScreen = createOptionsScreen();
      canvas.setScreen(this.optionsScreen);
      this.topScoresScreen = null;
      this.helpScreen = null;
      this.aboutScreen = null;
      this.splashScreen = null;
      return;
    case 5: 
      this.helpScreen = createHelpScreen();
      canvas.setScreen(this.helpScreen);
      this.topScoresScreen = null;
      this.optionsScreen = null;
      this.aboutScreen = null;
      this.splashScreen = null;
      return;
    case 2: 
      // The menu object is kept between visits, so its selection survives. Only states 3 and 4
      // discard it.
      if (this.mainMenu == null) {
        this.mainMenu = createMainMenu();
      }
      canvas.setScreen(this.mainMenu);
      this.topScoresScreen = null;
      this.optionsScreen = null;
      this.helpScreen = null;
      this.aboutScreen = null;
      this.splashScreen = null;
      return;
    case 9: 
      // Quitting runs the subclass exit hook, detaches the screen so the canvas stops forwarding
      // paint and keys, and then passes the MIDlet to WRAPPER.quit.
      exitApp();
      canvas.setScreen(null);
      this.gameThread = null;
      WRAPPER.quit(this.midlet);
      return;
    case 12: 
      // A kept menu may still be showing its full list, so it is switched back to the main list. A
      // new menu already starts there.
      if (this.mainMenu != null) {
        this.mainMenu.showMainMenu();
      }
      if (this.mainMenu == null) {
        this.mainMenu = createMainMenu();
      }
      canvas.setScreen(this.mainMenu);
      this.topScoresScreen = null;
      this.optionsScreen = null;
      this.helpScreen = null;
      this.aboutScreen = null;
      this.splashScreen = null;
      return;
    }
  }
  
  /**
   * Subclass hooks. exitApp is called by stop and by state 9, resume by every start after the
   * first, and each create method builds a new screen whenever a state asks for one.
   */
  public abstract void exitApp();
  
  public abstract GameScreen createSplashScreen();
  
  public abstract GameScreen createExitScreen();
  
  public abstract MenuScreen createMainMenu();
  
  public abstract GameScreen createAboutScreen();
  
  public abstract GameScreen createHelpScreen();
  
  public abstract GameScreen createOptionsScreen();
  
  public abstract GameScreen createTopScoresScreen();
  
  public abstract GameScreen createGameScreen();
  
  public abstract void resume();
}
