/*
 * Image-based menu with a full list of 16 images and a main list of 14 that omits entry 1. Each
 * array holds normal images in its first half and highlighted versions in its second, so row k is
 * highlighted at items[k + itemCount / 2]. keyPressed sets one-shot flags, and update consumes
 * them to move the selection or turn a confirmed row into an action, most of which become a
 * controller state. paint scrolls a checkerboard into an off-screen buffer, moves four decor
 * sprites and draws a three-row window around the selection.
 */
package unnamed;

import torderio.HighScoreScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MenuScreen
  implements GameScreen
{
  /**
   * Row index into the first half of items, from 0 to itemCount / 2 - 1.
   */
  private int selected;
  private boolean downPressed;
  private boolean upPressed;
  private boolean firePressed;
  /**
   * Row confirmed by fire, or -1 when no action is waiting.
   */
  private int pendingAction;
  private Image buffer;
  private Image[] mainItems;
  private Image[] subItems;
  /**
   * 0 shows the main list and 1 the full list.
   */
  private int mode;
  private Image[] items;
  private Image[] decor;
  private Graphics bufferGraphics;
  private int scrollX = 0;
  private int titleOffset = 0;
  private int[] sparkX;
  private int[] sparkY;
  private int itemCount;
  private int blinkTimer;
  /**
   * First of the three rows drawn. update moves it so the selected row usually sits in the middle.
   */
  private int firstVisible;
  
  public MenuScreen()
  {
    try
    {
      this.decor = new Image[6];
      this.sparkX = new int[4];
      this.sparkY = new int[4];
      // Sprites start 40 px apart horizontally: 0, 40, 80 and 120.
      for (int i = 0; i < 4; i++) {
        this.sparkX[i] = (i * 40);
      }
      this.buffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
      this.bufferGraphics = this.buffer.getGraphics();
      this.subItems = new Image[16];
      for (int k = 9; k > 2; k--) {
        this.subItems[(k - 1)] = ImageLoader.loadImage("/menu.bin", false);
      }
      this.decor[1] = ImageLoader.loadImage("/menu.bin", false);
      this.decor[5] = ImageLoader.loadImage("/menu.bin", false);
      this.decor[4] = ImageLoader.loadImage("/menu.bin", false);
      this.subItems[1] = ImageLoader.loadImage("/menu.bin", false);
      this.decor[3] = ImageLoader.loadImage("/menu.bin", false);
      this.decor[2] = ImageLoader.loadImage("/menu.bin", false);
      this.decor[0] = ImageLoader.loadImage("/menu.bin", false);
      this.subItems[15] = ImageLoader.loadImage("/menu.bin", false);
      this.subItems[14] = ImageLoader.loadImage("/menu.bin", false);
      this.subItems[13] = ImageLoader.loadImage("/menu.bin", false);
      this.subItems[12] = ImageLoader.loadImage("/menu.bin", false);
      this.subItems[11] = ImageLoader.loadImage("/menu.bin", false);
      this.subItems[10] = ImageLoader.loadImage("/menu.bin", false);
      this.subItems[9] = ImageLoader.loadImage("/menu.bin", false);
      this.subItems[0] = ImageLoader.loadImage("/menu.bin", true);
    }
    catch (Exception e)
    {
      // A failure is only logged. Slots not reached stay null.
      System.out.println("Load menu image err!");
    }
    // Main rows 0–6 are full entries 0 and 2–7, and main rows 7–13 are full entries 8 and 10–15,
    // their highlighted forms, so both halves still line up after dropping entries 1 and 9.
    this.mainItems = new Image[14];
    this.mainItems[0] = this.subItems[0];
    this.mainItems[1] = this.subItems[2];
    this.mainItems[2] = this.subItems[3];
    this.mainItems[3] = this.subItems[4];
    this.mainItems[4] = this.subItems[5];
    this.mainItems[5] = this.subItems[6];
    this.mainItems[6] = this.subItems[7];
    this.mainItems[7] = this.subItems[8];
    this.mainItems[8] = this.subItems[10];
    this.mainItems[9] = this.subItems[11];
    this.mainItems[10] = this.subItems[12];
    this.mainItems[11] = this.subItems[13];
    this.mainItems[12] = this.subItems[14];
    this.mainItems[13] = this.subItems[15];
    
    this.selected = 0;
    this.pendingAction = -1;
    this.mode = 0;
    this.items = this.mainItems;
    // Together, these two lines clear all three key flags.
    this.downPressed = (this.firePressed = false);
    this.downPressed = (this.upPressed = false);
    this.itemCount = this.items.length;
  }
  
  public final void showSubMenu()
  {
    this.mode = 1;
    this.items = this.subItems;
    // Row 1, which the main list lacks, is preselected.
    this.selected = 1;
    this.itemCount = this.items.length;
  }
  
  public final void showMainMenu()
  {
    this.mode = 0;
    this.items = this.mainItems;
    this.itemCount = this.items.length;
  }
  
  public final void update(long dt)
  {
    // While an action waits, key flags are ignored.
    if (this.pendingAction < 0)
    {
      // With 7 rows, moving down from 0 to 1 keeps the window at 0, moving to 2 sets it to 1, and
      // at row 6 it stays at 4, so rows 4–6 show with the selection last. Moving up to 0 leaves
      // the window at 0.
      if ((this.upPressed) && (this.selected > 0))
      {
        this.selected -= 1;
        if (this.selected > 0) {
          this.firstVisible = (this.selected - 1);
        }
      }
      // The last row is itemCount / 2 - 1, which is 6 for the main list and 7 for the full list.
      if ((this.downPressed) && (this.selected < this.itemCount / 2 - 1))
      {
        this.selected += 1;
        if ((this.selected < this.itemCount / 2 - 1) && (this.selected > 1)) {
          this.firstVisible = (this.selected - 1);
        }
      }
      if (this.firePressed) {
        this.pendingAction = this.selected;
      }
    }
    // Flags are cleared every frame, so each press moves one row.
    this.downPressed = (this.upPressed = this.firePressed = false);
    AppController app = AppController.instance;
    // the main menu lacks entry 1 of the full list, so map its selection onto the full list
    if ((this.mode == 0) && (this.pendingAction > 0)) {
      this.pendingAction += 1;
    }
    // Actions after the shift: 0 new game, 1 continue, 2 options, 3 high scores, 4 help, 5 about,
    // 6 open the portal request, 7 exit. Main row 1 becomes action 2, and main row 6 becomes 7.
    switch (this.pendingAction)
    {
    case 0: 
      this.selected = 1;
      this.pendingAction = -1;
      app.setScreenState(3);
      // Releases the images before the next screen loads; paint checks buffer, items and decor
      // for null because a frame may still be drawn after this.
      this.buffer = null;
      this.mainItems = null;
      this.subItems = null;
      this.items = null;
      return;
    case 1: 
      this.pendingAction = -1;
      app.setScreenState(4);
      this.buffer = null;
      this.mainItems = null;
      this.subItems = null;
      this.items = null;
      this.decor = null;
      return;
    case 2: 
      this.pendingAction = -1;
      app.setScreenState(6);
      return;
    case 3: 
      this.pendingAction = -1;
      // High scores go straight onto the canvas, bypassing setScreenState, so the controller keeps
      // this menu as its main menu.
      AppController.canvas.setScreen(new HighScoreScreen());
      return;
    case 4: 
      this.pendingAction = -1;
      app.setScreenState(5);
      return;
    case 5: 
      this.pendingAction = -1;
      app.setScreenState(8);
      return;
    case 6: 
      this.pendingAction = -1;
      try
      {
        // A missing record or comma yields null, which string concatenation writes as "null". Any
        // exception from the request is ignored.
        app.midlet.platformRequest("http://portal.example/phone/index.asp?sub_id=" + getAuthSubId() + "&hash=" + getAuthHash());
      }
      catch (Exception e) {}
    }
    // The loop body returns at once, so only action 7 continues past here.
    while (this.pendingAction != 7) {
      return;
    }
    this.pendingAction = -1;
    
    // Each music player that exists is closed and the manager reference cleared before the exit
    // screen is shown.
    MusicManager musicManager = MusicManager.getInstance();
    if (musicManager.blastPlayer != null) {
      musicManager.blastPlayer.close();
    }
    if (musicManager.startPlayer != null) {
      musicManager.startPlayer.close();
    }
    if (musicManager.goPlayer != null) {
      musicManager.goPlayer.close();
    }
    if (musicManager.winPlayer != null) {
      musicManager.winPlayer.close();
    }
    if (musicManager.menuPlayer != null) {
      musicManager.menuPlayer.close();
    }
    if (musicManager.gameOverPlayer != null) {
      musicManager.gameOverPlayer.close();
    }
    if (musicManager.gameCompletePlayer != null) {
      musicManager.gameCompletePlayer.close();
    }
    MusicManager.instance = null;
    app.setScreenState(10);
  }
  
  public final void paint(Graphics graphics)
  {
    // A frame painted after Continue released the images draws nothing.
    if (this.decor == null) {
      return;
    }
    this.bufferGraphics.setColor(0, 139, 147);
    this.bufferGraphics.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
    
    // Five tiles beyond the screen in each direction cover the grid after it is shifted two tiles
    // back and scrolled.
    int i = ScreenConfig.screenWidth / this.decor[0].getWidth() + 5;
    int j = ScreenConfig.screenHeight / this.decor[0].getHeight() + 5;
    for (int k = 0; k < i; k++) {
      for (int m = 0; m < j; m++) {
        // Only tiles whose column and row have the same parity are drawn, forming a checkerboard.
        if (((k % 2 == 0) && (m % 2 == 0)) || ((k % 2 == 1) && (m % 2 == 1))) {
          this.bufferGraphics.drawImage(this.decor[0], k * this.decor[0].getWidth() - (this.decor[0].getWidth() << 1) + this.scrollX, m * this.decor[0].getHeight() - (this.decor[0].getHeight() << 1) - this.scrollX, 20);
        }
      }
    }
    this.scrollX += 1;
    // The pattern repeats every two tile widths horizontally, so wrapping there hides the jump
    // across.
    if (this.scrollX == this.decor[0].getWidth() << 1) {
      this.scrollX = 0;
    }
    int lineSpacing = 0;
    if (this.buffer != null) {
      // Anchor 3 centres the screen-sized buffer, so it covers the whole display.
      graphics.drawImage(this.buffer, ScreenConfig.halfWidth, ScreenConfig.halfHeight, 3);
    }
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    switch (this.mode)
    {
    case 1: 
      // Rows take three quarters of the height. At 204 px that gives 153 / 10 = 15 px for the full
      // list and 153 / 9 = 17 px for the main list.
      lineSpacing = ScreenConfig.screenHeight * 3 / 4 / 10;
      break;
    case 0: 
      lineSpacing = ScreenConfig.screenHeight * 3 / 4 / 9;
    }
    // Sprites use decor 2–5 and move from different edges. Each frame moves them 2 px in x and 1
    // px in y, and they restart once x reaches 5/4 of the width, 220 px at 176.
    for (int k = 0; k < 4; k++)
    {
      switch (k)
      {
      default: 
        break;
      case 1: 
        graphics.drawImage(this.decor[(k + 2)], this.sparkX[k], ScreenConfig.screenHeight - this.sparkY[k], 20);
        break;
      case 2: 
        graphics.drawImage(this.decor[(k + 2)], ScreenConfig.screenWidth - this.sparkX[k], this.sparkY[k] + ScreenConfig.screenHeight / 2, 20);
        break;
      case 3: 
        graphics.drawImage(this.decor[(k + 2)], ScreenConfig.screenWidth - this.sparkX[k], ScreenConfig.screenHeight - this.sparkY[k], 20);
        break;
      case 0: 
        graphics.drawImage(this.decor[(k + 2)], this.sparkX[k] - this.decor[(k + 2)].getWidth(), ScreenConfig.screenHeight / 2 + this.sparkY[k], 20); }
      this.sparkX[k] += 2;
      this.sparkY[k] += 1;
      if (this.sparkX[k] >= ScreenConfig.screenWidth * 5 / 4)
      {
        this.sparkX[k] = 0;
        this.sparkY[k] = 0;
      }
    }
    // Anchor 17 is top and horizontal centre. The title sits at a tenth of the height, 20 px at
    // 204.
    graphics.drawImage(this.decor[1], ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight / 10, 17);
    // Row y is height - spacing * (half - k + firstVisible). For the main list with the window at
    // 0, rows 0–2 land at 204 - 17 * 7 = 85, then 102, then 119.
    for (int k = this.firstVisible; k < 3 + this.firstVisible; k++) {
      if (k == this.selected)
      {
        // The counter runs 0–100. The selected row shifts 2 px right for 4 frames out of every 8,
        // so it appears to shake.
        this.blinkTimer += 1;
        if (this.blinkTimer > 100) {
          this.blinkTimer = 0;
        }
        if (this.blinkTimer % 8 > 3)
        {
          if (this.items != null) {
            graphics.drawImage(this.items[(k + this.itemCount / 2)], ScreenConfig.screenWidth / 2 + 2, ScreenConfig.screenHeight - lineSpacing * (this.itemCount / 2 - k + this.firstVisible), 17);
          }
        }
        else if (this.items != null) {
          graphics.drawImage(this.items[(k + this.itemCount / 2)], ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight - lineSpacing * (this.itemCount / 2 - k + this.firstVisible), 17);
        }
      }
      else if (this.items != null)
      {
        graphics.drawImage(this.items[k], ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight - lineSpacing * (this.itemCount / 2 - k + this.firstVisible), 17);
      }
    }
    if (this.items != null)
    {
      // Advances 3 px per frame and wraps at the selected image's width. A key press resets it to
      // 0.
      this.titleOffset += 3;
      if (this.titleOffset >= this.items[this.selected].getWidth()) {
        this.titleOffset = 0;
      }
    }
  }
  
  public final void keyPressed(int key)
  {
    this.titleOffset = 0;
    // Up and left move up, down and right move down, and fire confirms; update consumes the flags.
    switch (AppController.canvas.getGameAction(key))
    {
    case Canvas.RIGHT: 
    case Canvas.DOWN: 
      this.upPressed = false;
      this.downPressed = true;
      this.firePressed = false;
      break;
    case Canvas.UP: 
    case Canvas.LEFT: 
      this.upPressed = true;
      this.downPressed = false;
      this.firePressed = false;
      break;
    case Canvas.FIRE: 
      this.upPressed = false;
      this.downPressed = false;
      this.firePressed = true;
    }
  }
  
  public final void keyRepeated() {}
  
  public final void showNotify() {}
  
  public final void keyReleased() {}
  
  // record 1 holds the subscriber id and the hash, separated by a comma
  private static String getAuthHash()
  {
    RecordStore store = null;
    try
    {
      // Opening with create false makes a missing store throw, which gives null.
      store = RecordStore.openRecordStore("hovrauth", false);
      if ((store == null)) {
        return null;
      }
      byte[] record = store.getRecord(1);
      String str;
      int index;
      // For a record "123,abc" the hash is "abc". The bytes are decoded with the platform's
      // default encoding.
      if ((index = (str = new String(record)).indexOf(',')) < 0) {
        return null;
      }
      return str.substring(index + 1, str.length());
    }
    catch (RecordStoreException e)
    {
      return null;
    }
    finally
    {
      // The store is closed on every path, including the early returns.
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (RecordStoreException e) {}
      }
    }
  }
  
  private static String getAuthSubId()
  {
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore("hovrauth", false);
      if ((store == null)) {
        return null;
      }
      byte[] record = store.getRecord(1);
      String str;
      int index;
      if ((index = (str = new String(record)).indexOf(',')) < 0) {
        return null;
      }
      // For a record "123,abc" the subscriber id is "123".
      return str.substring(0, index);
    }
    catch (RecordStoreException e)
    {
      return null;
    }
    finally
    {
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (RecordStoreException e) {}
      }
    }
  }
}
