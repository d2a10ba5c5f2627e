/*
 * Checks the client's wire format by reading the raw bytes it writes to a loopback ServerSocket.
 * Each message arrives as a decimal length, a colon and that many characters, and frames are
 * separated by a dash. With send time on, the body is prefixed by seconds and microseconds. The
 * second test checks that create returns null when nothing listens on the port.
 */
package Jeli.LoggingClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class LoggingClientTest {

    @Test
    public void sendsCountedFramesAndSendTimePrefix() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the test off the
        // network.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            LoggingClient lc = LoggingClient.create("localhost", ss.getLocalPort());
            assertNotNull(lc);
            Socket s = ss.accept();
            lc.setID("gen");
            // Only the first %t is replaced, by a clock time such as " 9:05:07.123", so the regex
            // below still expects a literal "%t" after "now".
            assertEquals(0, lc.send("at %t now %t"));
            lc.setSendTime();
            long before = System.currentTimeMillis();
            lc.send("x");
            // Closing ends the stream, so the read loop below stops at -1 instead of blocking.
            assertEquals(0, lc.close());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            for (int b; (b = in.read()) != -1; ) bytes.write(b);
            // ISO-8859-1 maps each byte to one char, so the character counts compared below equal
            // byte counts.
            String all = bytes.toString("ISO-8859-1");

            int colon = all.indexOf(':');
            int dash = all.indexOf('-');
            String first = all.substring(colon + 1, dash);
            assertEquals(Integer.parseInt(all.substring(0, colon)), first.length());
            assertTrue(first, first.matches("gen;at [ 12]\\d:\\d\\d:\\d\\d\\.\\d\\d\\d now %t"));

            String rest = all.substring(dash + 1);
            colon = rest.indexOf(':');
            String second = rest.substring(colon + 1);
            assertEquals(Integer.parseInt(rest.substring(0, colon)), second.length());
            String[] parts = second.split(";");
            assertEquals(4, parts.length);
            // The body is sec;usec;id;message, so sec 12 and usec 345000 give 12000 + 345 = 12345
            // ms.
            long ms = Long.parseLong(parts[0]) * 1000 + Long.parseLong(parts[1]) / 1000;
            assertTrue(Math.abs(ms - before) < 5000);
            // A microsecond value that is a multiple of 1000 means the send time has only
            // millisecond resolution.
            assertEquals(0, Long.parseLong(parts[1]) % 1000);
            assertEquals("gen", parts[2]);
            assertEquals("x", parts[3]);
        }
    }

    @Test
    public void createOnClosedPortGivesNull() throws Exception {
        // Binding and then closing yields a port with no listener, so the connect fails and create
        // reports this by returning null.
        ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = ss.getLocalPort();
        ss.close();
        assertNull(LoggingClient.create("localhost", port));
    }
}
