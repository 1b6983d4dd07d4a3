/*
 * Closes an HTTP connection, its output stream and its input stream, in that order, on its own
 * thread, using fields the caller sets before starting it.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class ConnectionThread
  extends Thread
{
  HttpConnection connection;
  OutputStream outputStream;
  InputStream inputStream;
  
  public final void run()
  {
    ConnectionUtils.closeConnection(this.connection);
    ConnectionUtils.closeOutputStream(this.outputStream);
    ConnectionUtils.closeInputStream(this.inputStream);
  }
}
