/*
 * Shows an online top-ten list fetched over HTTP on a background thread. The status field drives
 * both paint and keyPressed: -2 is the first view with download and back labels, -1 is loading and
 * then the list, and 0 is an error text. keyPressed starts the worker through start. The worker
 * posts the game id and fills scores, while paint reads scores, scoreCount and worker to decide
 * what to draw. Cancelling only raises a flag that run checks between steps.
 */
package torderio;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.AppController;
import unnamed.GameScreen;
import unnamed.ImageLoader;
import unnamed.ScreenConfig;

public final class HighScoreScreen implements Runnable, GameScreen 
{
    /**
     * Holds up to 10 formatted lines; after a failure, element 0 holds the error text instead.
     */
    private String[] scores;
    private int lineHeight;
    /**
     * -2 before any download, -1 from the moment a download is requested, and 0 after a failure.
     */
    private int status;
    /**
     * Number of filled slots in scores; the worker raises it and paint reads it to decide whether
     * the list is complete.
     */
    private int scoreCount;
    /**
     * Volatile because the UI thread reads it to tell whether a download is still in progress.
     */
    private volatile Thread worker;
    /**
     * Written by the key handler and read by the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * The error text split into screen-wide lines, built by paint and reset by start.
     */
    private Vector wrappedLines;
    private String gameId;
    private int visibleRows;
    /**
     * Index of the first score drawn; keyPressed keeps it between 0 and 10 minus visibleRows.
     */
    private int scrollOffset;
    
    public HighScoreScreen() 
    {
        this.cancelled = false;
        this.status = -2;
        this.scores = new String[10];
        this.lineHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        // An id stored on the device wins; the application property is used only when none was
        // loaded.
        this.gameId = loadGameId();
        if (this.gameId == null)
        {
            this.gameId = AppController.instance.midlet.getAppProperty("gameId");
        }

        // Counts rows of lineHeight plus 5 pixels after 50 pixels are reserved, capped at the 10
        // slots in scores. For example, a height of 208 and a lineHeight of 14 give 158 / 19 = 8
        // rows.
        this.visibleRows = (ScreenConfig.screenHeight - 50) / (this.lineHeight + 5);
        if (this.visibleRows > 10)
        {
            this.visibleRows = 10;
        }
    }

    public final void run() 
    {
        final String url = "http://highscores.example/Phone/topscores.asp";
        // The request body carries the game id as a single form field.
        final String data = "gameid=" + gameId;
        Connection connection = null;
        InputStream is = null;
        String errorMessage = null;
        
        try 
        {
            // READ_WRITE is needed to post the request body and read the reply.
            connection = Connector.open(url, Connector.READ_WRITE);
            // A connection that is not an HttpConnection ends in the ClassCastException handler
            // below.
            HttpConnection httpConnection = (HttpConnection)connection;
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = httpConnection.openDataOutputStream();
            // The cancel flag is checked here, again before the response code is read and on every
            // character, so a cancel takes effect at the next of these points.
            if (this.cancelled)
            {
                throw new IOException("Canceled by user.");
            }

            os.write(data.getBytes());
            is = httpConnection.openInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            StringBuffer buffer = new StringBuffer();
            String scoreName = null;
            String scoreValue = null;
            int scoreCounter = 0;

            if (this.cancelled)
            {
                throw new IOException("Canceled by user.");
            }

            // Only a 200 reply is parsed; any other code puts the server's reason text in
            // scores[0] and sets status 0.
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) 
            {
                int i;
                // The reply is read to its end, however many parts it arrives in.
                while ((i = isr.read()) != -1) 
                {
                    if (this.cancelled)
                    {
                        throw new IOException("Canceled by user.");
                    }

                    char c = (char)i;
                    // Only text ended by a newline is used; characters after the last newline, and
                    // a name whose score line never arrives, are dropped.
                    if (c == '\n') 
                    {
                        // lines alternate between a player name and that player's score
                        if (scoreName == null) 
                        {
                            scoreName = buffer.toString().trim();
                        }
                        else 
                        {
                            // Example: name "Ann" with score "500" as the first pair becomes "1)
                            // Ann.......500", the name padded with dots to 10 characters; names of
                            // 10 or more characters get no dots.
                            scoreValue = buffer.toString().trim();
                            StringBuffer str = new StringBuffer();
                            // The number counts every pair received, not only the stored ones.
                            str.append(scoreCounter + 1);
                            str.append(") ");
                            str.append(scoreName);

                            for (int length = scoreName.length(); length < 10; ++length)
                            {
                                str.append('.');
                            }

                            str.append(scoreValue);
                            scoreName = null;
                            ++scoreCounter;
                            // Pairs beyond the tenth are numbered but not kept.
                            if (this.scoreCount < 10)
                            {
                                this.scores[this.scoreCount++] = str.toString();
                            }
                        }

                        buffer = new StringBuffer();
                    }
                    else 
                    {
                        buffer.append(c);
                    }
                }
            }
            else 
            {
                errorMessage = "Downloading high scores failed: " + httpConnection.getResponseMessage();
                this.status = 0;
                this.scores[0] = errorMessage;
            }
        }
        catch (ClassCastException e) 
        {
            // Each failure only records a message; the block after finally turns it into the error
            // view.
            errorMessage = "HTTP connection cannot be created.";
        }
        catch (SecurityException e) 
        {
            errorMessage = "Please allow network access to view high scores";
        }
        catch (IOException e) 
        {
            errorMessage = "Downloading high scores failed: " + e.getMessage();
        }
        finally 
        {
            // The connection and stream are closed in separate try blocks, so a failure closing
            // one still lets the other be closed.
            try 
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (Exception ignore) 
            {
            }
            try 
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (Exception ignore) 
            {
            }
        }
        // This covers the exception paths and repeats what the non-200 branch already set; a
        // cancel also ends here, with a text ending in "Canceled by user."
        if (errorMessage != null) 
        {
            this.status = 0;
            this.scores[0] = errorMessage;
        }
        // The finished worker is cleared last, so paint shows what arrived and a retry can start.
        this.worker = null;
    }

	/**
	 * Reads record 1 of the hovrgameid store as the id. A missing store or record throws a
	 * RecordStoreException, so the method returns null.
	 */
	private static String loadGameId()
	{
        String s = null;
        RecordStore store = null;
        
        try 
        {
            store = RecordStore.openRecordStore("hovrgameid", false);
            if (store != null)
            {
            	s = new String(store.getRecord(1));
            }
        }
        catch (RecordStoreException ex) 
        {
        }
        finally 
        {
            try 
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }
            }
            catch (RecordStoreException ex1) 
            {
            }
        }
        return s;
    }

	public final void update(long timeElapsed) 
	{
	}

	public final void paint(Graphics g) 
	{     
        g.setColor(0);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        // Idle view: title, an "Online" bar and the labels for the download and back keys.
        if (this.status == -2) 
        {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0xAAAAAA);
            g.fillRect(0, 39, ScreenConfig.screenWidth, this.lineHeight + 2);
            g.setColor(0xFFFFFF);
            g.drawString("Online", 5, 40, Graphics.LEFT | Graphics.TOP);
            g.drawString("DownLoad", 0, ScreenConfig.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("Back", ScreenConfig.screenWidth, ScreenConfig.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            g.setColor(0xFDC501);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString("HighScore", ScreenConfig.halfWidth, 5, Graphics.HCENTER | Graphics.TOP);
        }

        if (this.status == -1) 
        {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // The list is drawn once 10 scores arrived or the worker has finished with fewer.
            if (this.scoreCount == 10 || this.worker == null) 
            {
                g.setColor(0xFFFFFF);

                // scrollOffset plus visibleRows never exceeds 10, so the index stays inside
                // scores; empty slots are skipped.
                for (int i = 0; i < this.visibleRows; ++i)
                {
                    if (this.scores[this.scrollOffset + i] != null)
                    {
                        // Row i sits at 40 + i * (lineHeight + 5), the same pitch visibleRows was
                        // computed with.
                        g.drawString(this.scores[this.scrollOffset + i], 5, 40 + (this.lineHeight + 5) * i, Graphics.LEFT | Graphics.TOP);
                    }
                }

                g.setColor(0xFFFFFF);
                g.drawString("Back", ScreenConfig.screenWidth, ScreenConfig.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                g.setColor(0xFDC501);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                g.drawString("HighScore", ScreenConfig.halfWidth, 5, Graphics.HCENTER | Graphics.TOP);
            }
            else 
            {
                // While loading: a framed box with "loading..." centred vertically, and a "stop"
                // label for the cancel key.
                g.setColor(0);
                g.fillRect(10, ScreenConfig.screenHeight / 2 - (this.lineHeight / 2 + 3), ScreenConfig.screenWidth - 20, this.lineHeight + 6);
                g.setColor(0x7EB7DD);
                g.drawRect(10, ScreenConfig.screenHeight / 2 - (this.lineHeight / 2 + 3), ScreenConfig.screenWidth - 20, this.lineHeight + 6);
                g.setColor(0xFFFFFF);
                g.drawString("loading...", ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight / 2 - (this.lineHeight / 2 + 3) + 3, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xFFFFFF);
                g.drawString("stop", ScreenConfig.screenWidth, ScreenConfig.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }

        // Error view: the message in scores[0], wrapped to the screen width and drawn from a third
        // of the way down.
        if (this.status >= 0) 
        {
            g.setColor(0xFFFFFF);
            // Wrapping is computed once per download and cached.
            if (this.wrappedLines == null)
            {
                this.wrappedLines = ImageLoader.wrapText(this.scores[0], Font.getDefaultFont(), ScreenConfig.screenWidth, " ");
            }

            for (int i = 0; i < this.wrappedLines.size(); ++i)
            {
                g.drawString((String)this.wrappedLines.elementAt(i), 0, ScreenConfig.screenHeight / 3 + (this.lineHeight + 5) * i, Graphics.LEFT | Graphics.TOP);
            }

            g.drawString("Back", ScreenConfig.screenWidth, ScreenConfig.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
	}

	public final void keyPressed(int keycode) 
	{
        switch (keycode)
        {
	        case -21:
	            // The download starts from the idle or error view; a retry starts a new worker.
	            if (this.status != -1)
	            {
	                this.status = -1;
	                this.start();
	                return;
	            }
	            // While a download runs or its list is shown, this key does nothing.
	            break;

	        case -22:
	            // While the worker runs this key only sets the cancel flag; the worker notices it at
	            // its next check.
	            if (this.status == -1 && this.scoreCount != 10 && this.worker != null)
	            {
	                this.cancelled = true;
	            }
	            else
	            {
	            	// Leaves the screen by handing state 2 to the controller; this happens from
	            	// the idle, list and error views, and once all 10 scores have arrived.
	            	AppController.instance.setScreenState(2);
	            }
	            return;

	        default:
	            // Scrolling changes scrollOffset in every view, though only the list view uses it.
	            switch (AppController.canvas.getGameAction(keycode)) 
	            {
		            case Canvas.UP:
		                if (this.scrollOffset > 0)
		                {
		                    --this.scrollOffset;
		                }
		                break;
		
		            case Canvas.DOWN:
		                if (this.scrollOffset + this.visibleRows < 10)
		                {
		                    ++this.scrollOffset;
		                }
		                break;
	            }
	            break;
        }
	}

	public final void keyReleased() 
	{
	}

	public final void keyRepeated() 
	{
	}

	public final void showNotify() 
	{
	}

    private void start() 
    {
        // A single worker runs at a time; each download starts from an empty list.
        if (this.worker == null) 
        {
            this.cancelled = false;
            // A fresh array rather than the old one, so an earlier list or error text cannot show
            // through.
            this.scores = new String[10];
            this.scoreCount = 0;
            // Makes paint re-wrap the next error text.
            this.wrappedLines = null;
            this.worker = new Thread(this);
            this.worker.start();
        }
    }
}
