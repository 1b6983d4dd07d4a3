/*
 * Exercises ImageLoader and TextBundle directly inside the running MIDlet. The tests cover reading
 * images from packed resource files, pulling bracketed fields out of record text, wrapping text to
 * a pixel width, and turning unicode escapes into characters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import torderio.Phone;

/** The image packs and text helpers that every screen rests on. */
public class ImageLoaderTest extends Phone {
    /**
     * Reads the top-left pixel with the alpha byte masked off.
     */
    private static int colour(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aPackGoesOnFromCallToCallAndStartsOverAfterItsLastImage() throws Exception {
        // Calls on "/menu.bin" walk its images in order. The loop makes calls 2 to 7, so the next
        // call gives the eighth image, 30 pixels high. The "/num.bin" call in between does not
        // move menu.bin's position. After calls 9 to 21, the 22nd call, passing true, gives the
        // last image, and the call after that returns the first again.
        Image first = ImageLoader.loadImage("/menu.bin", false);
        assertEquals(0xFDC501, colour(first));
        for (int i = 2; i < 8; i++) {
            ImageLoader.loadImage("/menu.bin", false);
        }
        assertEquals(30, ImageLoader.loadImage("/menu.bin", false).getHeight());
        assertEquals(8, ImageLoader.loadImage("/num.bin", false).getWidth());
        for (int i = 9; i < 22; i++) {
            ImageLoader.loadImage("/menu.bin", false);
        }
        assertEquals(0x5A5AA0, colour(ImageLoader.loadImage("/menu.bin", true)));
        assertEquals(0xFDC501, colour(ImageLoader.loadImage("/menu.bin", false)));
    }

    @Test
    public void extractFieldReturnsTheTextOfTheNthBracketedField() {
        // Fields count from 1, and an empty pair of brackets yields the empty string.
        assertEquals("0", ImageLoader.extractField("[1][0][x]", 2));
        assertEquals("1", ImageLoader.extractField("[1][0][x]", 1));
        assertEquals("", ImageLoader.extractField("[bf][][000000000]", 2));
        assertEquals("2006/01/02", ImageLoader.extractField("[000000][2006/01/02]", 2));
    }

    @Test
    public void wrapTextBreaksAtTheGivenCharactersWithinTheWidthAndAtNewLines() {
        Font font = Font.getDefaultFont();
        int width = font.stringWidth("one two ");
        // Lines keep their trailing break character, a newline breaks the line, and text with no
        // break character is cut at the width, so the first piece is "abcde".
        assertEquals(lines("one two ", "three ", "four"), ImageLoader.wrapText("one two three four", font, width, " "));
        assertEquals(lines("one", "two"), ImageLoader.wrapText("one\ntwo", font, width, " "));
        Vector<String> cut = ImageLoader.wrapText("abcdefghijklmnop", font, font.stringWidth("abcde"), " ");
        assertEquals("abcde", cut.get(0));
    }

    private static Vector<String> lines(String... lines) {
        Vector<String> vector = new Vector<>();
        for (String line : lines) {
            vector.add(line);
        }
        return vector;
    }

    @Test
    public void unescapeTurnsUnicodeEscapesIntoCharactersAndKeepsTheRest() {
        assertEquals("Ab\u00e9 c", TextBundle.unescape("\\u0041b\\u00e9 c"));
        assertEquals("plain \\ text", TextBundle.unescape("plain \\ text"));
    }
}
