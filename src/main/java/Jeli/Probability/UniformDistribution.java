package Jeli.Probability;

import java.util.Random;

/**
 * Values spread evenly over [low, high), from a seeded generator so that a run can be repeated.
 */
public class UniformDistribution extends Distribution {

    private double low;
    private double high;
    private Random random;

    public UniformDistribution(double low, double high, long seed) {
        this.low = low;
        this.high = high;
        random = new Random(seed);
    }

    public double next() {
        return low + (high - low) * random.nextDouble();
    }

    /**
     * For example "Uniform (5, 15)".
     */
    public String getDescriptor() {
        return "Uniform (" + show(low) + ", " + show(high) + ")";
    }

    /**
     * For example "U(5,15)".
     */
    public String getShortDescriptor() {
        return "U(" + show(low) + "," + show(high) + ")";
    }

    public double getChecksumValue() {
        return 1.234 * low + 5.678 * high;
    }

    /**
     * Whole numbers without decimals.
     */
    private static String show(double x) {
        return x == Math.rint(x) ? String.valueOf((long) x) : String.valueOf(x);
    }
}
