package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Texts read from a resource of key=value lines.
 */
public final class TextBundle
{
  private Hashtable texts = new Hashtable();
  
  public TextBundle(String resource)
  {
    try
    {
      InputStream in = getClass().getResourceAsStream(resource);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int b;
      // Collects every byte before decoding, so the whole resource goes through one UTF-8 decode
      // and multi-byte characters are never split.
      while ((b = in.read()) != -1) {
        bytes.write(b);
      }
      in.close();
      String text = new String(bytes.toByteArray(), "UTF-8");
      int start = 0;
      while (start < text.length())
      {
        // A last line with no newline ends at the text's end, so it is still read.
        int end = text.indexOf('\n', start);
        if (end < 0) {
          end = text.length();
        }
        // trim also drops the '\r' of a line ending in "\r\n", so such files give the same keys
        // and values.
        String line = text.substring(start, end).trim();
        int split = line.indexOf('=');
        // split > 0 skips lines without '=' and lines whose key would be empty. A key that appears
        // again replaces the earlier value, since Hashtable.put overwrites.
        if (split > 0) {
          this.texts.put(line.substring(0, split).trim(), unescape(line.substring(split + 1).trim()));
        }
        start = end + 1;
      }
    }
    catch (IOException e) {}
  }
  
  public final String getText(String key)
  {
    // Gives null for a key the resource did not define.
    return (String)this.texts.get(key);
  }
  
  /**
   * Turns each \\uXXXX escape into its character; other text is kept as it is.
   */
  public static String unescape(String text)
  {
    StringBuffer result = new StringBuffer();
    int i = 0;
    while (i < text.length())
    {
      if (text.startsWith("\\u", i) && i + 6 <= text.length())
      {
        result.append((char)Integer.parseInt(text.substring(i + 2, i + 6), 16));
        i += 6;
      }
      else
      {
        result.append(text.charAt(i++));
      }
    }
    return result.toString();
  }
}
