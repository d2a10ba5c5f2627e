/**
 * Declares one method, setYield, with no arguments and no result.
 */
public interface Yieldable {
    public void setYield();
}
