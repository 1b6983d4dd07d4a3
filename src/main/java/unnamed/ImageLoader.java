package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads images from image packs and holds the text helpers the screens share. A pack is a
 * resource of images one after another, each a 4-byte big-endian length and that many bytes of
 * PNG.
 */
public final class ImageLoader
{
  /**
   * The open packs by name, so that screens loading on different threads keep their own places.
   */
  private static Hashtable packs = new Hashtable();
  
  /**
   * Reads the next image of the pack; calls with the same name go on where the last one stopped.
   * last closes the pack after its image, so the next call starts again from the first image.
   */
  public static synchronized Image loadImage(String name, boolean last)
    throws IOException
  {
    // The pack stays open between calls, so its position is where the previous image ended.
    DataInputStream pack = (DataInputStream)packs.get(name);
    if (pack == null)
    {
      pack = new DataInputStream(ImageLoader.class.getResourceAsStream(name));
      packs.put(name, pack);
    }
    // The 4-byte length is read big-endian by readInt; readFully throws EOFException if the pack
    // ends before the image does.
    byte[] data = new byte[pack.readInt()];
    pack.readFully(data);
    // Closing and removing the entry makes the next call with this name reopen the pack at its
    // first image.
    if (last)
    {
      pack.close();
      packs.remove(name);
    }
    return Image.createImage(data, 0, data.length);
  }
  
  /**
   * Returns the text inside the n-th bracketed field, counted from 1: field 2 of "[1][0][x]" is
   * "0".
   */
  public static String extractField(String record, int n)
  {
    // Each pass moves past the next '['. For "[1][0][x]" and n = 2, start goes 1, then 4; the ']'
    // at 5 gives "0".
    int start = 0;
    for (int i = 0; i < n; i++) {
      start = record.indexOf('[', start) + 1;
    }
    return record.substring(start, record.indexOf(']', start));
  }
  
  public static void drawShadowText(Graphics g, String text, int x, int y, int anchor, int color, int shadowColor)
  {
    // The shadow is drawn first, one pixel right and down, so the text covers all but its edge.
    g.setColor(shadowColor);
    g.drawString(text, x + 1, y + 1, anchor);
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }
  
  // 按宽度折行，优先在分隔字符处断开
  public static Vector wrapText(String text, Font font, int maxWidth, String breakChars) {
    Vector lines = new Vector();
    String rest = text;
    int lastLength = 1;
    try {
      while (!rest.equals("")) {
        int end;
        // A newline ends the line only if the text before it fits; otherwise the width search
        // below runs.
        if ((end = rest.indexOf("\n")) > 0 && font.stringWidth(rest.substring(0, end - 1)) >= maxWidth) {
          end = -1;
        }
        search: {
          if (end == -1) {
            if (lastLength > rest.length()) {
              end = rest.length();
            } else {
              end = lastLength;
              // Searches down while the prefix is too wide and up while one more character still
              // fits, stopping at the rest's length.
              int step = font.stringWidth(rest.substring(0, end)) > maxWidth ? -1 : 1;
              if (end < rest.length()) {
                while ((font.stringWidth(rest.substring(0, end)) > maxWidth
                    || font.stringWidth(rest.substring(0, end + 1)) <= maxWidth)
                    && (end += step) != rest.length()) {
                }
              }
            }
            // Moves back to the last break character inside the fitted prefix; the break character
            // stays on this line. With none found, the fitted length is kept.
            if (!breakChars.equals("")) {
              int fitted = end;
              if (end < rest.length()) {
                do {
                  if (breakChars.indexOf(rest.substring(end - 1, end)) != -1) {
                    break search;
                  }
                } while (--end != 0);
                end = fitted;
              }
            }
          }
        }
        // The next line's search starts from this line's length.
        lastLength = end;
        lines.addElement(rest.substring(0, end));
        if (end == rest.length()) {
          rest = "";
          continue;
        }
        // A newline right after the line is dropped, so the next line does not start with it.
        if ((rest = rest.substring(end)).substring(0, 1).equals("\n")) {
          rest = rest.substring(1);
        }
      }
    } catch (Exception e) {
      System.out.println("getSubsection:" + e);
    }
    return lines;
  }
}
