package Jeli.LoggingClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 *  The <code>LoggingClient</code> class provides the application
 *  programmer with an open tcp connection to a logging server
 *  process.
 * 
 *  <p>
 *
 *  You obtain a LoggingClient connection via the static <code>create()</code> method. You pass the hostname and port number.
 * The hostname can be either something like <code>"logserver.example"</code> or
 *  an ip address like <code>"127.0.0.1"</code>.
 *
 *  <p>
 *
 *  Once you have a LoggingClient instance, you can use the 
 *  {@link #send(String) send} call to send a string of your choice over the
 *  network connection.
 *
 *  <p>
 *
 *  When your program is completed, you should halt the connection with the 
 * <code>close()</code> method.
 * 
 * <p>
 *
 * If you wish to use the Logging Server feature set from another
 * language, the communication protocol is quite simple. It is
 * based on TCP/IP.  You obtain
 * a connection, and send a series of strings. The strings
 * have the following format:
 * <pre>
 *  byte count : user ID ; message
 * </pre>
 *
 * where the user ID defaults to the name of the sending thread. The bytecount, which
 * must be followed by a colon (:) equals the sum of the
 * number of bytes in the user ID, plus the number of
 * bytes in the message, plus one for the semicolon.
 *
 */

public class LoggingClient {

    private static boolean debug = false;

   /**
    *  return code for success
    */
    private static final int SUCCESS = 0;

   /**
    *  return code for failure
    */
    private static final int FAILURE = 1;

    private static String versionString = "1.0";

    private String hostname;
    private int port;
    private Socket sock;
    private OutputStream out;
    private int mode = 0;        
    private static int nextID = 0;
    private int id = 0;
    private String genID = null;
    private boolean sendTime = false;

    /**
     * Connects at construction, so a failed lookup or connect throws and no instance exists. Ids
     * come from a class-wide counter starting at 0.
     */
    private LoggingClient(String host, int port) throws UnknownHostException, IOException {
        this.hostname = host;
        this.port = port;
        sock = new Socket(hostname, port);
        out = sock.getOutputStream();
        id = getNextId();
    }

   /**
    *  Closes the tcp/ip connection.
    *  @return LoggingClient.SUCCESS or LoggingClient.FAILURE
    */
    public int close() {
        // Reports FAILURE instead of throwing when there is no socket to close.
        if (sock == null) return FAILURE;
        try {
            sock.close();
            return SUCCESS;
        } catch (IOException e) {
            return FAILURE;
        }
    }

    /**
     * Only the first "%t" is replaced; any later "%t" is sent unchanged.
     */
    private static String convertDate(String in, Calendar c) {
        int index = in.indexOf("%t");
        if (index == -1) return in;
        else return in.substring(0, index)+ getDateString(c) + 
           in.substring(index+2);
    }

    /**
     * Create a new Logging client connection to the specified host
     * at the specified port.
     * <p>
     * If you are on a TCP/IP network, the specified host can
     * be either a long hostname or an ip address. 
     * If fails return null and/or output debugging information.
     * @param host the TCP/IP hostname of the logging server
     * @param port the port number where the logging server is present
     */
    public static LoggingClient create(String host, int port) {
        // Returns null on either failure, so callers must check for null before calling send.
        try {
                return new LoggingClient(host, port);
        }
        catch (UnknownHostException e) {
           if (debug)
            System.out.println("LoggingClient error: Invalid host name");
            return null;
        }
        catch (IOException e) {
           if (debug)
            System.out.println("LoggingClient error: IO Exception");
            return null;
        }
    }

    private void dateTest() {
        long l = System.currentTimeMillis();
        Date c = new GregorianCalendar().getTime();
        System.out.println("Date time is " + l);
        System.out.println("Caln time is " + c.getTime());
    }


    /**
     * Hours are padded with a space, the other fields with zeros. For example, 9:05:07 and 42 ms
     * gives " 9:05:07.042".
     */
    private static String getDateString(Calendar cal) {
        StringBuffer output = new StringBuffer();
        output.append(twoDigits(cal.get(Calendar.HOUR_OF_DAY)));
        output.append(":");
        output.append(twoPlaces(cal.get(Calendar.MINUTE)));
        output.append(":");
        output.append(twoPlaces(cal.get(Calendar.SECOND)));
        output.append(".");
        output.append(threePlaces(cal.get(Calendar.MILLISECOND)));
        return output.toString();
    }

   /**
    *  Gets the generation ID of this Logging Client connection
    *  If none has been set, it returns null.
    */
    public String getID() {
        return genID;
    }
    private static int getNextId() {
        // Each new connection takes the current value, then the counter moves on: 0, 1, 2, ...
        return nextID++;
    }

   /**
    *  Returns the version string of the LoggingClient class
    *  @return the version string
    */
    public static String getVersionString() {
        return versionString;
    }

    /**
     * Send a string over the connection. The following escape
     * sequence is replaced before sending:
     *
<pre>
        %t       time of day with milliseconds
</pre>

     * @param in the string to send
     * @return LoggingClient.SUCCESS or LoggingClient.FAILURE
     */
    public int send(String in) {
        String s;
        if (in == null) return FAILURE;
	Calendar c = new GregorianCalendar();
        s = convertDate(in, c);
        // The char count is used as the byte count because each char is written below as its low 8
        // bits only.
        int msgLen = s.length();
        String cc;
        if (genID == null)
            cc = Thread.currentThread().getName();
        else cc = genID;
        // The time prefix becomes part of the ID, so the byte count below includes it.
        if (sendTime) {
            // prefix the ID with the send time as seconds;microseconds
            long t = c.getTime().getTime();
            // Splits epoch milliseconds into seconds and microseconds. For example, t = 1234 gives
            // "1;234000;".
            cc = t / 1000 + ";" + (t % 1000) * 1000 + ";" + cc;
        }
        int idLen = cc.length();
        // The count covers ID + ';' + message. For example, ID "main" and message "hi" give
        // "7:main;hi". Nothing follows the message, so the count alone marks where the frame ends.
        String slc = (msgLen + idLen + 1) + ":";
        int slLen = slc.length();
        // The extra 1 is for the ';' between ID and message.
        byte out2[] = new byte[msgLen+idLen + slLen+1];
        for (int q = 0; q < slLen; q++) out2[q] = (byte)slc.charAt(q);
        for (int q = 0; q < idLen; q++) out2[q+slLen] = (byte)cc.charAt(q);
        out2[idLen+slLen] = ';';
        for (int q = 0; q < msgLen; q++) out2[q+slLen+idLen+1] = 
            (byte)s.charAt(q);
        try {
            out.write(out2);
        }
        catch (IOException e) {
           if (debug)
            System.out.println("LoggingClient error sending " + s );
            return FAILURE; 
        } 
       // Echoes the frame twice: once as characters, once as one numeric byte per line.
       if (debug) {
        System.out.print("sent: ");
        for (int q = 0; q < out2.length; q++) 
            System.out.print(("" + (char)out2[q]));
        System.out.println();
        for (int q = 0; q < out2.length; q++) 
            System.out.println(out2[q]);
        System.out.println();
       }
        return SUCCESS;
    }

   /**
    *  Sets the generation ID for this LoggingClient connection.
    *  @param id the generation ID desired
    */
    public void setID(String id) {
        genID = id;
    }
    
    /**
     *  Turns on sending of the sending time to the server.
     *  This writes a '-' to the connection, and subsequent
     *  user id's are prefixed with the sending time.
     */
    public void setSendTime() {
        // The flag is set even if the '-' cannot be written, because the write error is swallowed.
        // Call this before the sends it should affect.
        sendTime = true;
        try {
        out.write('-');
        } catch (IOException e) {}
    }

    /**
     * Expects 0..999. For example, 7 gives "007" and 42 gives "042".
     */
    private static String threePlaces(int n) {
        if (n > 99) return "" + n;
        if (n > 9) return "0" + n;
        return "00" + n;
    }

    /**
     * Pads with a space, not a zero, so hours line up as " 9" and "10".
     */
    private static String twoDigits(int n) {
        if (n >= 10) return "" + n;
        else return " " + n;
    }
    private static String twoPlaces(int n) {
        if (n > 9) return "" + n;
        else return "0" + n;
    }
}
