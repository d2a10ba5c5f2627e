/*
 * Gives StandardData per-run cycle and failure arrays and checks three results. The first is the
 * ShowData window, with one row per statistic. The second is how CheckInternal and CheckExternal
 * sort runs into producer, consumer, skip and repeat groups. The third is the get_failures text.
 * Done hides the window so showData reuses it, while Dispose makes the next showData build a new
 * one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Jeli.Widgets.JeliButton;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class StandardDataTest {

    /** The labels of every JeliButton in c, in the order they were added. */
    private static Vector<String> labels(Container c, Vector<String> out) {
        for (Component k : c.getComponents()) {
            if (k instanceof JeliButton) out.add(((JeliButton) k).getLabel());
            else if (k instanceof Container) labels((Container) k, out);
        }
        return out;
    }

    private static void click(ShowData w, String label) {
        JeliButton b = null;
        // Expects the window's last component to be a panel holding only JeliButtons. The last
        // button with a matching label is used.
        for (Component k : ((Container) w.getComponent(w.getComponentCount() - 1)).getComponents())
            if (((JeliButton) k).getLabel().equals(label)) b = (JeliButton) k;
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    @Test
    public void showDataRowsDoneAndDispose() {
        StandardData sd = new StandardData("batch", 2, new int[]{10, 20});
        sd.setCyclesData(new int[]{4, 7}, new int[]{-1, 3}, new int[]{1, -1}, new int[]{0, 1},
                new int[]{10, 20}, new int[]{9, 19});
        sd.setProducerConsumerData(new ProducerConsumer(new ProducerConsumerData(2)),
                new ProducerConsumer(new ProducerConsumerData(3)));
        assertEquals(3, sd.consumer_multiple_data.executed_array.length);
        Frame f = new Frame();
        f.setLocation(40, 50);
        sd.showData(f);
        ShowData w = sd.showData;
        try {
            assertTrue(w.isVisible());
            Vector<String> l = labels(w, new Vector<String>());
            int r = l.indexOf("Runs");
            // Columns are count, total, mean, min, max and population deviation. Runs 10 and 20
            // give 2, 30, 15.00, 10, 20 and 5.00, and internal failures 4 and 7 give 2, 11, 5.50,
            // 4, 7 and 1.50.
            assertEquals(Arrays.asList("Runs", "2", "30", "15.00", "10", "20", "5.00",
                    "Producer Cycles", "", "30", "15.00", "10", "20", "5.00",
                    "Consumer Cycles", "", "28", "14.00", "9", "19", "5.00",
                    "Internal Failure", "2", "11", "5.50", "4", "7", "1.50",
                    "Internal Producer Failure", "1", "4", "4.00", "4", "4", "0.00",
                    "Internal Consumer Failure", "1", "7", "7.00", "7", "7", "0.00",
                    "Done", "Dispose"), l.subList(r, l.size()));
            click(w, "Done");
            assertFalse(w.isVisible());
            sd.showData(f);
            // After Done the same window is shown again.
            assertSame(w, sd.showData);
            assertTrue(w.isVisible());
            click(w, "Dispose");
            assertFalse(w.isVisible());
            sd.showData(f);
            // After Dispose a new window is built.
            assertNotSame(w, sd.showData);
            assertTrue(sd.showData.isVisible());
        } finally {
            // Both windows are disposed, because a failed assertion could leave either one open.
            w.dispose();
            if (sd.showData != null) sd.showData.dispose();
        }
    }

    @Test
    public void failuresSplitByTypeAndFlagOnlyWhenAllFailed() {
        StandardData sd = new StandardData("split", 4, new int[]{1, 2, 3, 4});
        sd.setCyclesData(new int[]{4, 7, 2, 5}, new int[]{3, -1, 6, 8}, new int[]{1, -1, 2, 0},
                new int[]{1, 0, 1, -1}, new int[4], new int[4]);
        // First-array values go to the producer set where the third array is 1 or 2, and to the
        // consumer set where it is -1 or 0. All four runs are placed, and CheckInternal returns
        // true.
        assertTrue(sd.CheckInternal());
        assertArrayEquals(new int[]{4, 2}, sd.internal_producer.data);
        assertArrayEquals(new int[]{7, 5}, sd.internal_consumer.data);
        // Run 1 has a 0 in the fourth array, so CheckExternal returns false and leaves external
        // null. The fourth array's 1s count as repeat failures (2) and its -1 as a skip (1).
        assertFalse(sd.CheckExternal());
        assertNull(sd.external);
        assertEquals(2, sd.external_repeat_failure_count);
        assertEquals(1, sd.external_skip_failure_count);

        StandardData empty = new StandardData("none", 0, new int[0]);
        empty.setCyclesData(new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]);
        // With zero runs both checks return true and every set is empty.
        assertTrue(empty.CheckInternal() && empty.CheckExternal());
        assertEquals(0, empty.internal_producer.size + empty.external_skip.size);
    }

    @Test
    public void getFailuresCountsOnlyTypesOneAndMinusOne() {
        StandardData sd = new StandardData("types", 4, new int[4]);
        sd.setCyclesData(new int[]{4, 7, 2, 5}, new int[]{3, 1, 6, 8}, new int[]{1, -1, 2, 0},
                new int[]{1, 0, 1, -3}, new int[4], new int[4]);
        // Only third-array 1 and -1 count as internal failures, so 2 is ignored. The fourth
        // array's -3 is neither a skip nor a repeat, yet two external failures remain from its two
        // 1s.
        assertEquals("  Total Internal Failures: 2\n"
                + "     Producer Internal Failures: 1\n"
                + "     Consumer Internal Failures: 1\n"
                + "  Total External Failures: 2\n"
                + "     Skip External Failures: 0\n"
                + "     Repeat External Failures: 2", sd.get_failures());
    }
}
