import Jeli.Utility;

/**
 * Summary statistics for one state, rendered as a single HTML table row.
 */
public class StandardData {

  /**
   * Indexed by state, so state must be 0, 1 or 2.
   */
  private static final String[] STATES = {"Thinking", "Hungry", "Eating"};
  int which;
  int state;
  int count;
  int time;
  double fraction;
  double average;
  int max, min;
  double sd;

  public String getHTMLTableDescriptor() {
    String html = "";
    // A negative which leaves out the first column.
    if (which >= 0) {
      html = "<TD Align=right>" + which + "</TD>\n";
    }
    html += "<TD Align=right>" + STATES[state] + "</TD>\n" +
      "<TD Align=right>" + count + "</TD>\n" +
      "<TD Align=right>" + time + "</TD>\n" +
      "<TD Align=right>" + numToString(fraction) + "</TD>\n";
    // With no samples, the four statistics cells are left blank.
    if (count == 0) {
      html += "<TD Align=right>&nbsp</TD>\n" +
        "<TD Align=right>&nbsp</TD>\n" +
        "<TD Align=right>&nbsp</TD>\n" +
        "<TD Align=right>&nbsp</TD>\n" +
        "</TR>\n";
    }
    else {
      html += "<TD Align=right>" + numToString(average) + "</TD>\n" +
        "<TD Align=right>" + min + "</TD>\n" +
        "<TD Align=right>" + max + "</TD>\n" +
        "<TD Align=right>" + numToString(sd) + "</TD>\n" +
        "</TR>\n";
    }
    return html;
  }

  private String numToString(double num) {
    // Zero still prints five decimal places.
    if (num == 0.0) return ".00000";
    return Utility.n_places(num, 5);
  }

  /**
   * With null or empty info, count and time stay 0 and average is -1. For example, info {2, 4}
   * with cTime 10 gives time 6, fraction 0.6, average 3, max 4 and min 2.
   */
  public static StandardData createData(int which, int state, int cTime,
                                        int info[]) {
    StandardData sd = new StandardData();
    sd.count = 0;
    sd.which = which;
    sd.state = state;
    sd.time = 0;
    sd.max = 0;
    sd.sd = 0.0;
    sd.average = -1.0;
    sd.sd = -1.0;
    if (info == null) return sd;
    if (info.length == 0) return sd;
    sd.sd = 0.0;
    sd.count = info.length;
    sd.fraction = 0.0;
    sd.min = info[0];
    sd.max = info[0];
    for (int i=0;i<info.length; i++) {
      sd.time += info[i];
      sd.sd += (double)info[i]*info[i];
      if (sd.max < info[i]) sd.max = info[i];
      if (sd.min > info[i]) sd.min = info[i];
    }
    // When cTime is not positive, fraction stays 0.
    if (cTime > 0) {
      sd.fraction = sd.time;
      sd.fraction /= cTime;
    }
    sd.average = sd.time;
    sd.average /= info.length;
    sd.sd /= info.length;
    // For info {2, 4}: the mean of squares is 10 and the mean is 3, so sqrt(10 - 9) / 2 = 0.5.
    sd.sd = Math.sqrt(sd.sd-sd.average*sd.average)/info.length;
    return sd;
  }

}
