package Jeli.Probability;

/**
 * A source of random values.
 */
public abstract class Distribution {

    public abstract double next();

    /**
     * For example "Uniform (5, 15)".
     */
    public abstract String getDescriptor();

    public abstract String getShortDescriptor();

    public abstract double getChecksumValue();
}
