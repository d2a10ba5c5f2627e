/*
 * Per-connection record: open and close times, line count and detail frame; timeClosed -1 means
 * still open.
 */
package Jeli.LoggingServer;

public class ConnectionInfo {
  public long   timeOpened;
  public long   timeClosed;
  public  int   id;
  public  String str;
  public int lineCount;
  public int eventType;
  public ConnectionFrame cf = null;

  public ConnectionInfo(int id, long date) {
     this.id = id; 
     timeOpened = date;
     timeClosed = -1;
     lineCount = 0;
  }
}
