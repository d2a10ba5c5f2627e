package Jeli.LoggingServer;

/**
 * This class is used to represent info for one generationId.
 * This will store the GenerationFrame associated with it, or null
 * if none is associated at this time.
 */
public class GenerationInfo
{
  public String id;
  public int lineCount;
  public GenerationFrame gf = null;
  public long firstTime;
  public long lastTime;
  /**
   * Distinct connection ids in first-seen order. The array grows by one for each new connection.
   */
  private int [] connectionId;

  
  public GenerationInfo(int connectionId, String id, long time)
  {
    this.id = id;
    this.connectionId = new int[1];
    this.connectionId[0] = connectionId;
    // Starts at 1 because construction accounts for the first line.
    lineCount = 1;
    firstTime = time;
    lastTime = time;
  }


  public void addEntry(EventString str)
  {
    if (newConnection(str))
    {
      int [] ids = new int[connectionId.length+1];
      int k;
      for (k=0; k < connectionId.length; k++)
        ids[k] = connectionId[k];
      ids[k] = str.connectionId;
      connectionId = ids;
    }

    // Redraws the attached frame, if any, on every entry.
    if (gf != null) gf.update();  // Update the display...
    lineCount++;
    lastTime = str.time;
  }


  public String getConnectionIdString()
  {
    if (connectionId.length == 1)
      return(String.valueOf(connectionId[0]));

    String s = String.valueOf(connectionId[0]);
    for (int i = 1; i < connectionId.length; i++)
      s += "," + connectionId[i];

    return(s);
  }


  public String getConnectionIdStringPlural()
  {
    // Produces " 3" or "s 3,5", which follows "from connection" in the frame label.
    if (connectionId.length <= 1) return(" "+getConnectionIdString());
    return("s "+getConnectionIdString());
  }


  private boolean newConnection(EventString str)
  {
    for (int i = 0; i < connectionId.length; i++)
      if (connectionId[i] == str.connectionId) return(false);
    return(true);
  }
}
