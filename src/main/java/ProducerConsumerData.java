/**
 * Holds per-slot counters for one producer or consumer: how often each slot was interrupted and
 * executed, and a cycle count per slot. One slot can instead show a low/high range for its cycles.
 * Each counter array is turned into strings for display, and Clone makes an independent copy with
 * its own arrays.
 */
public class ProducerConsumerData {

    public int[] interrupted_array;
    public int[] executed_array;
    /**
     * Each slot starts at 1 cycle. The other two arrays start at 0.
     */
    public int[] cycles_array;
    /**
     * A distribution_index of -1 means no slot shows a range. Otherwise that slot's cycle text is
     * replaced by the low/high pair.
     */
    public int distribution_low, distribution_high, distribution_index;
    public int total_cycles, total_done, times_in_cpu;


    public ProducerConsumerData(int size){
        interrupted_array = new int[size];
        executed_array = new int[size];
        cycles_array = new int[size];
        for(int i=0; i<size; i++){
            interrupted_array[i] = 0;
            executed_array[i] = 0;
            cycles_array[i] = 1;
        }
        // Starts with no range slot, so getCyclesStringArray returns the plain numbers until
        // setDistribution or setCycles names a slot.
        distribution_index = -1;
        times_in_cpu = 0;
    }
    public void setDistribution(int index, int low, int high){
        distribution_index = index;
        distribution_low = low;
        distribution_high = high;
    }
    public String[] getInterruptedStringArray(){
        String[] strings = new String[interrupted_array.length];
        for(int i=0; i<interrupted_array.length; i++) strings[i] = "" + interrupted_array[i];
        return strings;
    }
    public String[] getExecutedStringArray(){
        String[] strings = new String[executed_array.length];
        for(int i=0; i<executed_array.length; i++) strings[i] = "" + executed_array[i];
        return strings;
    }
    /**
     * Copies cycles_array.length entries, so cycles must have at least that many or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void setCycles(int[] cycles, int index, int low, int high ){
        for(int i=0; i<cycles_array.length; i++) cycles_array[i] = cycles[i];
        distribution_index = index;
        distribution_low = low;
        distribution_high = high;
    }
    public String[] getCyclesStringArray(){
        String[] strings = new String[cycles_array.length];
        for(int i=0; i<cycles_array.length; i++) strings[i] = "" + cycles_array[i];
        if(distribution_index < 0) return strings;
        // With index 1, low 2 and high 5, slot 1 reads " [2,5]" instead of its cycle count.
        strings[distribution_index] = " [" + distribution_low + "," + distribution_high + "]";
        return strings;
    }
    public int getTotalCycles(){ return total_cycles; }
    public int getTotalDone(){ return total_done; }

    /**
     * Sizes the copy from interrupted_array, which has the same length as the other two arrays.
     * times_in_cpu is not copied, so the copy keeps the 0 set by the constructor.
     */
    public ProducerConsumerData Clone(){
        ProducerConsumerData pcd = new ProducerConsumerData(interrupted_array.length);
        pcd.setDistribution(distribution_index, distribution_low, distribution_high);
        pcd.total_cycles = total_cycles;
        pcd.total_done = total_done;
        for(int i=0; i<interrupted_array.length; i++){
            pcd.interrupted_array[i] = interrupted_array[i];
            pcd.executed_array[i] = executed_array[i];
            pcd.cycles_array[i] = cycles_array[i];
        }
        return pcd;
    }
}
