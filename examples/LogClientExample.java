import Jeli.LoggingClient.LoggingClient;

/**
 * Sends a few lines to a logging server running on this host (port 8123 unless given): lines
 * under the generation ids "producer" and "consumer", some holding the time of day (%t), then,
 * after setSendTime, lines that carry their send time. Then it closes the connection.
 */
public class LogClientExample {

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        LoggingClient lc = LoggingClient.create("localhost", port);
        if (lc == null) {
            System.err.println("No logging server on port " + port);
            System.exit(1);
        }
        lc.setID("producer");
        lc.send("started at %t");
        lc.setID("consumer");
        lc.send("waiting for items");
        lc.setSendTime();
        for (int i = 1; i <= 3; i++) {
            lc.setID("producer");
            lc.send("item " + i + " made at %t");
            Thread.sleep(250);
            lc.setID("consumer");
            lc.send("item " + i + " used");
        }
        lc.close();
        System.out.println("Sent 8 lines to port " + port);
    }
}
