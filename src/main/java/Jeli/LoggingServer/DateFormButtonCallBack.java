package Jeli.LoggingServer;

/**
 * Callback notified when a DateForm button is pushed.
 */

public interface DateFormButtonCallBack
{
  /**
   * Receives the id passed to setDateFormButtonCallBack.
   */
  public void dateFormatChanged(int id);
}
