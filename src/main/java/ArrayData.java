/**
 * Figures of one set of run data: size, total, minimum, maximum, average and the population
 * standard deviation. Null data counts as empty, and empty data leaves every figure 0.
 */
public class ArrayData {

    public int[] data;
    public int size, total, min, max;
    public double average, sd;

    /**
     * Keeps data itself, not a copy. For example, {2, 4} gives total 6, average 3 and sd 1.
     */
    public ArrayData(int[] data){
        this.data = data;
        if(data == null || data.length == 0) return;
        size = data.length;
        min = data[0];
        max = data[0];
        double squares = 0.0;
        for(int i=0; i<size; i++){
            total += data[i];
            squares += (double)data[i]*data[i];
            if(data[i] < min) min = data[i];
            if(data[i] > max) max = data[i];
        }
        average = (double)total/size;
        // Rounding can leave the difference just below 0 when every entry is the same.
        sd = Math.sqrt(Math.max(0.0, squares/size - average*average));
    }
}
