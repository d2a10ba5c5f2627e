/*
 * Checks the figures ArrayData derives from an int array, and what it gives for null and empty
 * input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ArrayDataTest {

    @Test
    public void figuresUsePopulationSd() {
        ArrayData a = new ArrayData(new int[]{2, 4, 4, 4, 5, 5, 7, 9});
        assertEquals(8, a.size);
        assertEquals(40, a.total);
        assertEquals(2, a.min);
        assertEquals(9, a.max);
        assertEquals(5.0, a.average, 1e-9);
        // Population sd: squared deviations sum to 32, and 32/8 = 4 gives 2; dividing by 7 would
        // give about 2.14.
        assertEquals(2.0, a.sd, 1e-9);
        assertEquals(0.0, new ArrayData(new int[]{7, 7, 7}).sd, 0.0);
    }

    @Test
    public void nullAndEmptyDataGiveZeroFigures() {
        // Null is kept as null, not replaced.
        ArrayData n = new ArrayData(null);
        assertNull(n.data);
        ArrayData e = new ArrayData(new int[0]);
        for (ArrayData a : new ArrayData[]{n, e}) {
            assertEquals(0, a.size + a.total + a.min + a.max);
            assertEquals(0.0, a.average + a.sd, 0.0);
        }
    }
}
