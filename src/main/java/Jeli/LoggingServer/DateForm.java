/*
 * Turns millisecond timestamps, or second and microsecond pairs, into text using a small format
 * language. The letters W, M, D, Y, h, m, s, f, S and E are replaced by calendar fields, a
 * fractional part, time since a first recorded moment, or epoch seconds, and every other character
 * is copied as is. Each instance keeps parallel lists of labels and formats plus a current index.
 * Pushing its button advances the index cyclically, relabels the button and notifies an optional
 * DateFormButtonCallBack with the id it was given. The first-moment values are static, so all
 * instances share one starting point for each kind of timestamp.
 */
package Jeli.LoggingServer;

import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliButtonCallBack;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateForm implements JeliButtonCallBack
{
  public static final String [] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
  public static final String [] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
		                                  "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
  /**
   * Static millisecond reference for the 'S' field of getDateStringDate; -1 means unset, and the
   * first date formatted by any instance sets it.
   */
  private static long initTime = -1;
  public JeliButton timeSinceStartButton = null;
  private String [] labels;
  private String [] formats;
  private int formatIndex;
  private DateFormButtonCallBack dfbcb = null;
  private int id = 0;
  /**
   * Reference for second/microsecond formatting, set by whichever comes first: a
   * getDateStringSeconds call or setFirst.
   */
  private static long localInitSecs = -1;
  private static long localInitUsecs = -1;

  public DateForm()
  {
    this(null,null);
  }


  /**
   * Labels are the button labels shown for each format; Formats are
   * the format strings (see getDateStringCal for the characters used).
   * A null array selects the default labels or formats.
   */
  public DateForm(String [] Labels, String [] Formats)
  {
    if (Labels == null)
    {
      // Default format 0 shows only the time since start, format 1 shows clock time, and format 2
      // shows weekday, month, day, year and clock time.
      labels = new String[3];
      labels[0] = "Time Since Start";
      labels[1] = "Time Without Date";
      labels[2] = "Time With Date";
    }
    else
      labels = Labels;

    if (Formats == null)
    {
      formats = new String[3];
      formats[0] = "S";
      formats[1] = "h:m:s.f";
      formats[2] = "W M D, Y h:m:s.f";
    }
    else
      formats = Formats;
  }


  /**
   * A calendar in the default time zone that holds the given date itself.
   */
  private static GregorianCalendar getCalendarFromDate(Date date)
  {
    GregorianCalendar tmpcal = new GregorianCalendar();
    tmpcal.setTime(date);
	return tmpcal;
  }


  public String getClassification()
  {
    return "Date Form";
  }


  /**
   * Ignores the instance's format and always gives epoch seconds to three decimals, but it still
   * sets initTime if this is the first date seen.
   */
  public static String getDateSeconds(long tmpLong)
  {
    return(getDateStringDate(tmpLong,"E"));
  }


  private static String getDateStringCal(Date date, String fraction,
		                                 String sinceStart, String epochSecs,
		                                 String StringFormat)
  {
    Calendar cal = getCalendarFromDate(date);
	StringBuffer tmpStr = new StringBuffer();
    char tmpChar;

    for (int i=0; i<StringFormat.length(); i++)
    {
      tmpChar = StringFormat.charAt(i);
      switch (tmpChar)
      {
        case 'W':  // Day of Week (Sun,Mon,Tue,...)
          // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1 for the zero-based table; MONTH is
          // already zero-based.
          tmpStr.append(days[cal.get(Calendar.DAY_OF_WEEK)-1]);
          break;
        case 'M':  // Month (Jan,Feb,Mar,...) instead of numeric
          tmpStr.append(months[cal.get(Calendar.MONTH)]);
          break;
        case 'D':  // Day
          // twoDigits pads with a space (5 gives " 5"), while minutes and seconds use twoPlaces,
          // which pads with a zero ("05").
          tmpStr.append(twoDigits(cal.get(Calendar.DAY_OF_MONTH)));
          break;
        case 'Y':  // Year
	      tmpStr.append(String.valueOf(cal.get(Calendar.YEAR)));
          break;
        case 'h':
          tmpStr.append(twoDigits(cal.get(Calendar.HOUR_OF_DAY)));
          break;
        case 'm':
	      tmpStr.append(twoPlaces(cal.get(Calendar.MINUTE)));
          break;
        case 's':
	      tmpStr.append(twoPlaces(cal.get(Calendar.SECOND)));
          break;
        // The fraction is three digits of milliseconds or six digits of microseconds, depending on
        // which caller built it.
        case 'f':
          tmpStr.append(fraction);
          break;
        case 'S':  // Time since the first time formatted
          tmpStr.append(sinceStart);
          break;
        case 'E':  // Number of Epoch Seconds
          tmpStr.append(epochSecs);
          break;
        default:
          tmpStr.append(tmpChar);
      }
    }

    return(tmpStr.toString());
  }


  private static String getDateStringDate(long date, String StringFormat)
  {
    Date tmpDate = new Date(date);
    // The first call wins, so the first date formatted always reads as zero since start and later
    // dates are measured from it.
    if (initTime == -1) initTime = date;
    // The remainder gives milliseconds within the second; for example 1234567 gives "567".
    String thousandths = threePlaces((int)(date % 1000));
    String timeSinceStart = Utility.n_places((date-initTime)/(double)1000,3);
    if (timeSinceStart.length() < 5) timeSinceStart = "0";
    String epochSecs = Utility.n_places(date/(double)1000,3);

    return(getDateStringCal(tmpDate,thousandths,timeSinceStart,
			                epochSecs,StringFormat));
  }

  
  private static String getDateStringSeconds(long secs, long usecs, String StringFormat)
  {
    // A negative seconds value, such as the -1 that EventString uses for an unset local time,
    // yields an empty field.
    if (secs < 0) return "";
    Date tmpDate = new Date(secs*1000);
    // If setFirst already ran, the reference it stored is kept.
    if (localInitSecs == -1)
    {
      localInitSecs = secs;
      localInitUsecs = usecs;
    } 
    String micros = sixPlaces((int)usecs);
    // The microsecond term can be negative: a start of 10 s 900000 us and a time of 12 s 100000 us
    // give 2 + (-0.8) = 1.2 seconds.
    String timeSinceStart = Utility.n_places((secs-localInitSecs)+
		    ((usecs-localInitUsecs)/(double)1000000),6);
    if (timeSinceStart.length() < 8) timeSinceStart = "0";
    String epochSecs = Utility.n_places(secs+(usecs/(double)1000000),6);

    return(getDateStringCal(tmpDate,micros,timeSinceStart,
			                epochSecs,StringFormat));
  }


  public String getStringFromDate(long date)
  {
    // Uses the format selected by the button; formatIndex starts at 0.
    return(getDateStringDate(date,formats[formatIndex]));
  }

  
  public String getStringFromSeconds(long secs, long usecs)
  {
    return(getDateStringSeconds(secs,usecs,formats[formatIndex]));
  }


  public void jeliButtonGotDouble(JeliButton jb, double d) {}
  public void jeliButtonGotInteger(JeliButton jb, int i) {}
  public void jeliButtonGotString(JeliButton jb, String s) {}
  public void jeliButtonPushed(JeliButton jb)
  {
    // Only the form's own button cycles the format; with three formats the index goes 0, 1, 2, 0.
    // The listener is notified for any button passed in.
    if (jb == timeSinceStartButton)
    {
      formatIndex++;
      if (formatIndex >= formats.length)
        formatIndex = 0;
      jb.setLabel(labels[formatIndex]);
    }
    if (dfbcb != null)
      dfbcb.dateFormatChanged(id);
  }


  public void makeButtons()
  {
    // Must run before setLabel or setLabelPrefix, because both relabel this button directly; the
    // initial label matches formatIndex 0.
    timeSinceStartButton = new JeliButton(labels[0],this);
  }


  public void setClassification(String cl)  {}


  public void setDateFormButtonCallBack(int id, DateFormButtonCallBack dfbcb)
  {
    // The id is passed back unchanged in dateFormatChanged, so one listener can tell several forms
    // apart.
    this.dfbcb = dfbcb;
    this.id = id;
  }


  /**
   * Lets a caller fix the second/microsecond starting point before any formatting; once set, the
   * reference is never replaced.
   */
  public static void setFirst(long secs, long usecs)
  {
    if (localInitSecs == -1)
    {
      localInitSecs = secs;
      localInitUsecs = usecs;
    } 
  }


  public void setFormat(int pos, String format)
  {
    // Positions past the end are ignored, since the array is not grown.
    if (pos >= formats.length) return;
    formats[pos] = format;
  }


  public void setLabel(int pos, String label)
  {
    if (pos >= labels.length) return;
    labels[pos] = label;
    timeSinceStartButton.setLabel(labels[formatIndex]);
  }


  public void setLabelPrefix(String prefix)
  {
    // The prefix is added to the current labels, so repeated calls stack prefixes.
    for (int i = 0; i < labels.length; i++)
	  labels[i] = prefix+labels[i];
    timeSinceStartButton.setLabel(labels[formatIndex]);
  }


  private static String sixPlaces(int x)
  {
    // Zero-pads to six digits, so 4200 gives "004200"; values above 99999 are returned unchanged.
    if      (x > 99999) return(String.valueOf(x));
    else if (x > 9999)return("0"+x);
    else if (x > 999) return("00"+x);
    else if (x > 99)  return("000"+x);
    else if (x > 9)   return("0000"+x);
    else              return("00000"+x);
  }


  private static String threePlaces(int x)
  {
    if (x > 99)      return(String.valueOf(x));
    else if (x > 9)  return("0"+x);
    else             return("00"+x);
  }

  
  private static String twoDigits(int x)
  {
    if      (x <  10) return(" "+x);
    else              return(String.valueOf(x));
  }


  private static String twoPlaces(int x)
  {
    if      (x >  9)  return(String.valueOf(x));
    else              return("0"+x);
  }
}
