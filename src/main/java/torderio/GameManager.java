/*
 * Acts as the game's controller. On first run it fills a record store with default records, then
 * builds each screen and reads settings, level, scores and a saved game from fixed record numbers.
 * Record 1 holds the sound and vibrate fields, record 2 the level, records 4 to 9 the score lines
 * shown, and record 35 the save slot. exitApp writes the save slot, while resume and
 * createMainMenu read it.
 */
package torderio;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.AppController;
import unnamed.GameScreen;
import unnamed.ImageLoader;
import unnamed.ImageScreen;
import unnamed.MenuScreen;
import unnamed.MessageScreen;
import unnamed.MusicManager;
import unnamed.RecordStoreHelper;
import unnamed.TextBundle;

public final class GameManager extends AppController 
{   
    /**
     * Static, so every instance shares it; set to 1 in the constructor and replaced by the number
     * parsed from record 2 each time a game screen is built.
     */
    private static int level;
    
    /**
     * Null until createGameScreen runs. exitApp, resume and createOptionsScreen all act on the
     * most recently built scene.
     */
    private GameScene scene = null;
    private RecordStoreHelper saveStore = null;
    private MenuScreen menu = null;
    private MusicManager sound = null;
    private TextBundle texts = new TextBundle("/game.properties");

    public GameManager(MIDlet midlet) 
    {
		super(midlet);
		level = 1;
    	// An existing store is reused as it is; otherwise a new one is created and seeded so that
    	// the fixed record numbers read by the other methods exist.
    	if (recordStoreExists("torderio")) 
        {
    		saveStore = new RecordStoreHelper("torderio");
        }
        else 
        {
          	try
           	{
               	// Deleting a store that is not there throws RecordStoreNotFoundException, a
               	// RecordStoreException, which the empty catch ignores.
               	RecordStore.deleteRecordStore("torderio");
           	}
           	catch (RecordStoreException e)
           	{
           	}
        	
         	saveStore = new RecordStoreHelper("torderio");
          	byte[] bytes;
        	// In a new record store the first record added gets number 1 and each later one the
        	// next number, so this order fixes the numbers used elsewhere: 1 settings, 2 level, 3
        	// one more record, 4 to 34 score lines, 35 the save slot, then 36 to 46.
        	saveStore.addRecord(bytes = "[1][1][0]".getBytes(), 0, bytes.length);
            
	        // createGameScreen parses this with Integer.parseInt, so the first game starts at
	        // level 1.
	        saveStore.addRecord(bytes = "01".getBytes(), 0, bytes.length);
	        saveStore.addRecord(bytes = "[bf][][000000000][A02.01.09.10]".getBytes(), 0, bytes.length);
	        for ( int i = 0; i < 31; i++ )
	        saveStore.addRecord(bytes = "[000000][2006/01/02]".getBytes(), 0, bytes.length);
	        // Record 35, the save slot; createMainMenu compares it with this exact text to tell
	        // whether a game has been saved.
	        saveStore.addRecord(bytes = "000000".getBytes(), 0, bytes.length);
	        saveStore.addRecord(bytes = "00000".getBytes(), 0, bytes.length);
	        for ( int i = 0; i < 5; i++ )
	        {
                saveStore.addRecord(bytes = "00000".getBytes(), 0, bytes.length);
                saveStore.addRecord(bytes = "[0][0][0][0][0]".getBytes(), 0, bytes.length);
	        }
            System.out.println("The DataBase Inited!");
        }
        frameRate = 16;
    }

    public final GameScreen createSplashScreen() 
    {
        final String[] images = {"/title.png", "/start.png"};
        return new ImageScreen(images, false);
    }
    
    public final GameScreen createExitScreen() 
    {
        final String[] images = {"/title.png"};
        return new ImageScreen(images, true);
    }

    public final MenuScreen createMainMenu() 
    {
        menu = new MenuScreen();
        String s;
        // Any content other than the seeded "000000" means exitApp has stored a game, so the sub
        // menu is offered instead of the main menu.
        byte[] rec = saveStore.readRecord(35);
        s = new String(rec, 0, rec.length);  
        if (!s.equals("000000"))
        {
            menu.showSubMenu();
        }
        else
        {  
            menu.showMainMenu();
        }
        rec = saveStore.readRecord(1);
        s = new String(rec, 0, rec.length);
        // Field 1 is the sound setting, where "0" means on, as OptionScreen writes it; the seeded
        // "[1][1][0]" therefore starts with sound off.
        s = ImageLoader.extractField(s, 1);
        if (s.equals("0"))
        {
            sound = MusicManager.getInstance();
            sound.play(4);
        }
        return menu;
    }

    public final GameScreen createHelpScreen() 
    {
        String help[] = new String[6];
        help[0] = texts.getText("MyGamelet.help1");
        help[1] = texts.getText("MyGamelet.help2");
        help[2] = texts.getText("MyGamelet.help3");
        help[3] = texts.getText("MyGamelet.help4");
        help[4] = texts.getText("MyGamelet.help5");
        help[5] = texts.getText("MyGamelet.help6");
        
        return new MessageScreen(texts.getText("MyGamelet.helpTitle"), help);
    }
    
    public final GameScreen createAboutScreen()
    {
        String about[] = new String[6];
        about[0] = texts.getText("MyGamelet.about1");
        about[1] = texts.getText("MyGamelet.about2");
        about[2] = texts.getText("MyGamelet.about3");
        about[3] = texts.getText("MyGamelet.about4");
        about[4] = texts.getText("MyGamelet.about5");
        about[5] = texts.getText("MyGamelet.about6");        
        
        return new MessageScreen(texts.getText("MyGamelet.aboutTitle"), about);
    }

    public final GameScreen createOptionsScreen() 
    { 
    	OptionScreen options = new OptionScreen();
        options.loadOptions(saveStore, texts, scene);
    	return options;
    }
    
    public final GameScreen createTopScoresScreen() 
    {
        String info[] = new String[12];
        String rec[] = new String[8];
        // Only the first six score records, 4 to 9, are read; info is indexed from 2 so each entry
        // lines up with its row in rec.
        for (int i = 0; i < 6; i++ )
        {
            byte[] b = saveStore.readRecord(i + 4);
            info[i+2] = new String(b, 0, b.length);
        }
        
        rec[0] = "  "+texts.getText("MyGamelet.score")+"        "+texts.getText("MyGamelet.date");
        rec[1] = "---------------------";
        for (int i = 0; i < 6; i++ )
        {
            // Each row joins field 1 and field 2 of one score record; rows 0 and 1 are the heading
            // and a rule.
            rec[i+2] = ImageLoader.extractField(info[i+2], 1) + "     " + ImageLoader.extractField(info[i+2], 2);
        }
        
        return new MessageScreen(texts.getText("MyGamelet.topScore"), rec);
    }

    public final GameScreen createGameScreen() 
    {   
        byte[] rec = saveStore.readRecord(2);
        String s = new String(rec, 0, rec.length);  
        // With the seeded record "01" this gives level 1; text that is not a number would throw
        // NumberFormatException here.
        level = Integer.parseInt(s);
        // Replaces any earlier scene, so exitApp, resume and the options screen act on this one
        // from now on.
        scene = new GameScene(level, saveStore, texts);
        rec = saveStore.readRecord(1);
        s = new String(rec, 0, rec.length);
        // Sound is switched on in the new scene only when field 1 of record 1 is "0".
        if (ImageLoader.extractField(s, 1).equals("0"))
        {
            scene.soundEnabled = true;
        }
        // the vibrate setting is read but not applied to the game
        ImageLoader.extractField(s, 2).equals("0");
        return scene;
    }
    
    public final void exitApp()
    {
        // save the running game so that it can be resumed
        try
        {
        	if (scene != null)
        	{
               	byte[] record;
                
                // Only an unfinished game with lives left is saved; a won game, a game over or a game
                // with no lives keeps the previous record 35.
                if (!scene.gameWon && !scene.gameOver && 0 != scene.lives)
                {
                    record = scene.getSaveData();
                    if (record != null)
                    {
                      	// Overwrites the save slot that createMainMenu and resume read; any
                      	// exception is swallowed by the catch below, so exiting continues.
                      	saveStore.writeRecord(35, record, 0, record.length);
                    }
                }
        	}
        }
        catch(Exception e) 
        {
        }
        
    }
    
    public final void resume()
    {
        if (scene != null)
        {
            // Record 35 holds the seeded "000000" until exitApp first stores a game.
            byte[] rec = saveStore.readRecord(35);
            scene.loadSaveData(rec);
        }
    }
    
    /**
     * Reports whether the named store can be opened without creating it. Only
     * RecordStoreNotFoundException makes the result false; any other failure while opening still
     * returns true.
     */
    private static boolean recordStoreExists(String name) 
    {
           	RecordStore store = null;
           	boolean exists = true;
           	try 
           	{
               	store = RecordStore.openRecordStore(name, false);
           	} 
           	catch (RecordStoreNotFoundException e) 
           	{
               	exists = false;
           	} 
           	catch (Exception e) 
           	{
           	} 
           	finally 
           	{
               	try 
               	{
                   	// When opening fails the store is null, and the resulting exception is
                   	// swallowed.
                   	store.closeRecordStore();
               	}
               	catch (Exception e) 
               	{
               	}
           	}
           	return exists;
    }
}
