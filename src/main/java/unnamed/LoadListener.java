/*
 * Callbacks for a load: start, finish, or error with the exception.
 */
package unnamed;

interface LoadListener
{
  void onStart();
  
  void onFinish();
  
  void onError(Exception error);
}
