/*
 * Lets the player toggle two settings, sound and vibrate, shown as labels from the text bundle,
 * and saves them to record 1. loadOptions must run before the screen is updated or painted,
 * because it sets the labels, the store and the current values. keyPressed only raises flags,
 * which update consumes on its next call to move the cursor or toggle the chosen row. Key -22 or
 * 22 writes the result, applies the sound setting and hands state 2 to the controller.
 */
package torderio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.AppController;
import unnamed.GameScreen;
import unnamed.ImageLoader;
import unnamed.MusicManager;
import unnamed.RecordStoreHelper;
import unnamed.ScreenConfig;
import unnamed.TextBundle;

/**
 * This class implements the set item
 */
public final class OptionScreen implements GameScreen 
{
    /**
     * Index 0 is the on label and 1 the off label, matching the "0" and "1" stored in record 1, so
     * a stored value serves directly as an index.
     */
    private final String[] soundLabels = new String[2];
    private final String[] vibrateLabels = new String[2];

    private boolean upPressed;
    private boolean downPressed;
    private boolean firePressed;
    private int cursor;
    /**
     * Always holds references taken from the label arrays, which lets update compare them with ==.
     */
    private String[] currentValues;
    /**
     * -1 when no row is chosen; otherwise it is the row that update toggles on its next pass.
     */
    private int selected;
    private AppController owner;
    private RecordStoreHelper saveStore;
    private TextBundle texts; 
    private GameScene scene;
    
    public OptionScreen() 
    {
    }

    public final void loadOptions(RecordStoreHelper saveStore, TextBundle texts, GameScene scene)
    {
        this.saveStore = saveStore;
        this.texts = texts;
        // A null scene keeps the field null, since GameManager builds a new OptionScreen each
        // time; saving then only touches the store.
        if (scene != null)
        {
        	this.scene = scene;
        }        
        soundLabels[0] = texts.getText("MyOption.soundOn");
        soundLabels[1] = texts.getText("MyOption.soundOff");
        vibrateLabels[0] = texts.getText("MyOption.vibrateOn");
        vibrateLabels[1] = texts.getText("MyOption.vibrateOff");
        
        cursor = 0;
        selected = -1;
        currentValues = new String[2];
        firePressed = false;
        downPressed = false;
        upPressed = false;
        owner = AppController.instance;
        // These defaults are always replaced below by the stored values.
        currentValues[0] = soundLabels[0];
        currentValues[1] = vibrateLabels[0];
        byte[] rec;
        String s;
        rec = this.saveStore.readRecord(1); 
        s = new String(rec, 0, rec.length);
        // With the seeded record "[1][1][0]" both rows start on their off labels.
        currentValues[0] = soundLabels[Integer.parseInt(ImageLoader.extractField(s, 1))];
        currentValues[1] = vibrateLabels[Integer.parseInt(ImageLoader.extractField(s, 2))];
    }
    
    public final void update(long timeElapsed) 
    {
        if (selected < 0)
        {
            // The cursor wraps: up from row 0 goes to the last row, and down from the last row
            // goes to row 0.
            if (upPressed)
            {
            	cursor = ((cursor <= 0) ? (currentValues.length - 1) : (cursor - 1));
            }

            if (downPressed)
            {
            	cursor = ((cursor >= currentValues.length - 1) ? 0 : (cursor + 1));
            }

            if (firePressed)
            {
            	selected = cursor;
            }
        }
        
        // Each press acts in a single update; the flags are cleared here whether or not they were
        // used.
        firePressed = false;
        downPressed = false;
        upPressed = false;
        
        switch (selected)
        {
        	case 0:
            	selected = -1;
            	// Example: with currentValues[0] == soundLabels[1] the row becomes soundLabels[0];
            	// selected goes back to -1, so the next fire toggles it again.
            	currentValues[0] = ((currentValues[0] == soundLabels[0]) ? soundLabels[1] : soundLabels[0]);
            	break;

        	case 1:
            	selected = -1;
            	currentValues[1] = ((currentValues[1] == vibrateLabels[0]) ? vibrateLabels[1] : vibrateLabels[0]);
            	break;
            	
        	default:
            	break;
        }
    }

    public final void paint(Graphics g) 
    { 
    	g.setColor(0);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        
        g.setColor(0, 139, 147);
        // Four nested rectangles, each one pixel inside the last, form a 4-pixel frame.
        for (int i = 0; i < 4; ++i)
        {
            g.drawRect(i, i, ScreenConfig.screenWidth - (i << 1) - 1, ScreenConfig.screenHeight - (i << 1) - 1);
        }

        g.setColor(0, 189, 200);

        // Dashes are 24 pixels long and repeat every 48 pixels; top and left start at 0, bottom
        // and right at 16, so opposite edges are offset.
        for (int i = 0; i < ScreenConfig.screenWidth; i += 48)
        {
            g.fillRect(i, 0, 24, 4);
        }

        for (int i = 16; i < ScreenConfig.screenWidth; i += 48)
        {
            g.fillRect(i, ScreenConfig.screenHeight - 4, 24, 4);
        }

        for (int i = 0; i < ScreenConfig.screenHeight; i += 48)
        {
            g.fillRect(0, i, 4, 24);
        }

        for (int i = 16; i < ScreenConfig.screenHeight; i += 48)
        {
            g.fillRect(ScreenConfig.screenWidth - 4, i, 4, 24);
        }
        
        g.setColor(0xFDC501);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP.
        g.drawString(texts.getText("MyOption.optionTitle"), ScreenConfig.halfWidth, 5, 17);
        
        ImageLoader.drawShadowText(g, texts.getText("MyOption.back"), ScreenConfig.screenWidth - 5, ScreenConfig.screenHeight - 5, 40, 0xFDC501, 0x55C501);
        ImageLoader.drawShadowText(g, texts.getText("MyOption.set"), 8, ScreenConfig.screenHeight - 5, 36, 0xFDC501, 0x55C501);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Example: a height of 208 gives gap 208*3/4/5 = 31, so row 0 is drawn at y 42 and row 1
        // at y 73.
        final int gap = ScreenConfig.screenHeight * 3 / 4 / 5;
        for (int i = 0; i < currentValues.length; i++)
        {
        	ImageLoader.drawShadowText(g, currentValues[i], ScreenConfig.halfWidth, (ScreenConfig.screenHeight / 4 + gap * i - 10), 17, i == cursor ? 0xFF0000 : 0xFDC501, 0x55C501);
        }        
    }

    public final void keyPressed(int keycode) 
    {
        // Game actions and raw key codes are both checked, so one press can set a flag through
        // either switch.
        switch (AppController.canvas.getGameAction(keycode))
        {
        	case Canvas.DOWN:
        	case Canvas.RIGHT:
            	this.downPressed = true;
            	break;

        	case Canvas.UP:
        	case Canvas.LEFT:
            	this.upPressed = true;
            	break;

        	case Canvas.FIRE:
            	this.firePressed = true;
            	break;
        }

        switch (keycode)
        {
	        case -21:
	        case 21:
	            this.firePressed = true;
	            return;

	        case -22:
	        case 22:
            byte[] bytes;
            String s1;
            String s2;
            String empty = null;
            // On labels map to "0" and off labels to "1", the same indices loadOptions reads back.
            if (currentValues[0].equals(soundLabels[0])) //sound on
            {
                s1 = "0";
                // Music is stopped in both cases; track 4, the one createMainMenu plays, restarts
                // only when sound is on.
                MusicManager.getInstance().stopAll();
                MusicManager.getInstance().play(4);
                if (scene != null)
                {
                    // An open game follows the new sound setting at once.
                    scene.soundEnabled = true;
                }
            }
            else
            {
                s1 = "1";
                MusicManager.getInstance().stopAll();
                if (scene != null)
                {
                    scene.soundEnabled = false;
                }
            }
            if (currentValues[1].equals(vibrateLabels[0])) //vibrate on
            {
                s2 = "0";
                if (scene != null )
                {
                    // vibration is not applied to the running game
                }
            }
            else
            {
                s2 = "1";
            }
            s1 = "[" + s1 + "][" + s2 + "][" + empty + "]";
            bytes = s1.getBytes();
            // Record 1 is rewritten before leaving, so later menus and games read the new
            // settings.
            saveStore.writeRecord(1, bytes, 0, bytes.length);
            owner.setScreenState(2);
            break;
        }
    }
    
    public final void keyRepeated() {}
    public final void showNotify() {}
    public final void keyReleased() {}
}
