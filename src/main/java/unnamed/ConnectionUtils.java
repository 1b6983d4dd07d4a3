package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Closes a connection or a stream that may be null, ignoring a failure to close.
 */
final class ConnectionUtils
{
  /**
   * Only an IOException on close is dropped, so a close in a finally block does not replace the
   * error that led there.
   */
  static void closeConnection(HttpConnection connection)
  {
    try
    {
      if (connection != null) {
        connection.close();
      }
    }
    catch (IOException e) {}
  }
  
  static void closeOutputStream(OutputStream stream)
  {
    try
    {
      if (stream != null) {
        stream.close();
      }
    }
    catch (IOException e) {}
  }
  
  static void closeInputStream(InputStream stream)
  {
    try
    {
      if (stream != null) {
        stream.close();
      }
    }
    catch (IOException e) {}
  }
}
