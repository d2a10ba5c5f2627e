/*
 * Checks that ProducerConsumerData turns its counters into string arrays, with setCycles able to
 * show one slot as a bracketed range. It also checks that Clone copies the arrays so later changes
 * to the original do not reach the copy.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProducerConsumerDataTest {

    @Test
    public void countersAsStringsWithRangeSlot() {
        ProducerConsumerData d = new ProducerConsumerData(3);
        d.executed_array[1] = 5;
        d.interrupted_array[2] = 1;
        assertArrayEquals(new String[]{"0", "5", "0"}, d.getExecutedStringArray());
        assertArrayEquals(new String[]{"0", "0", "1"}, d.getInterruptedStringArray());
        // Cycles start at 1 in each slot.
        assertArrayEquals(new String[]{"1", "1", "1"}, d.getCyclesStringArray());
        d.setCycles(new int[]{3, 4, 6, 99}, 1, 2, 5);
        // Slot 1 shows the range 2 to 5 instead of its value 4, and only the first three values
        // fit the three slots, so 99 is not shown.
        assertArrayEquals(new String[]{"3", " [2,5]", "6"}, d.getCyclesStringArray());
    }

    @Test
    public void cloneIsIndependent() {
        ProducerConsumerData d = new ProducerConsumerData(2);
        d.setCycles(new int[]{3, 4}, 0, 1, 2);
        d.executed_array[0] = 7;
        d.total_cycles = 9;
        d.times_in_cpu = 4;
        ProducerConsumerData c = d.Clone();
        d.executed_array[0] = 8;
        d.cycles_array[1] = 5;
        d.setDistribution(-1, 0, 0);
        assertArrayEquals(new String[]{"7", "0"}, c.getExecutedStringArray());
        assertArrayEquals(new String[]{" [1,2]", "4"}, c.getCyclesStringArray());
        assertEquals(9, c.getTotalCycles());
        // total_cycles is carried into the copy, but times_in_cpu reads 0 there.
        assertEquals(0, c.times_in_cpu);
    }
}
