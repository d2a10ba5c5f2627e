package Jeli.LoggingServer;

/**
 * This class is used to store one line from or to a connection,
 * with its properties.
 */
public class EventString
{
  public static final int EVENT_STR = 0;
  public static final int EVENT_CONNECTION_OPEN = 1;
  public static final int EVENT_CONNECTION_CLOSE = 2;

  public int eventType;    // One of EVENT_* above.
  public long time;        // When it was processed by the server.
  public int connectionId;
  public String generationId;
  public String str;
  public int number;
  /**
   * A value of -1 means no send time was recorded. DateForm then prints nothing, and
   * GenerationFrame skips the interval.
   */
  public long localsec;
  public long localusec;

  public EventString(int eventType, long time, int connectionId,
		             String generationId, String str)
  {
    this.eventType = eventType;
    this.time = time;
    this.connectionId = connectionId;
    this.generationId = generationId;
    this.str = str;
    localsec = -1;
    number = 0;
  }


  /**
   * Copies number, but not localsec or localusec, so the copy's send time stays -1.
   */
  public EventString clone(String newStr)
  {
    EventString es = new EventString(eventType,time,connectionId,
		                             generationId,newStr);
    es.number = number;
    return(es);
  }
}
