/*
 * Serves two roles. As a batch result, the public constructor stores per-run cycles and
 * setCyclesData adds failure positions, split by kind. setProducerConsumerData adds snapshots, and
 * showData displays it all in a ShowData window. As a summary row, createData computes count, sum,
 * fraction, mean, min, max and standard deviation, and getHTMLTableDescriptor renders them.
 * setCyclesData must run before a window is built, because ShowData reads its ArrayData fields and
 * failure flags. get_failures needs the failure type arrays it stores.
 */
import Jeli.Logging.StandardDataInfo;
import Jeli.Utility;

import java.awt.Component;

/**
 * Results of a batch of runs: cycles per run, failure positions split by kind, and copies of the
 * producer and consumer data. Holds at most one ShowData window.
 *
 * Summary statistics for one state, rendered as a single HTML table row.
 */
public class StandardData implements StandardDataInfo {


    public String comment;
    public boolean logflag, showflag;
    public String key;
    public boolean active_flag;
    public ProducerConsumerData producer_multiple_data, consumer_multiple_data;
    public int num_iterations, internal_failure_count, external_failure_count;
    public int internal_producer_failure_count = 0;
    public int internal_consumer_failure_count = 0;
    public int external_skip_failure_count = 0;
    public int external_repeat_failure_count = 0;
    public int[] internal_failure_type, external_failure_type;
    /**
     * internal, external and their split arrays stay null unless every run had a failure of that
     * kind.
     */
    public ArrayData cycles, internal, internal_producer, internal_consumer, external, external_skip, external_repeat;
    public ArrayData producer_cycles, consumer_cycles;
    public ShowData showData;
    private boolean internal_failure_flag, external_failure_flag;


    public StandardData(String comment, int num_iterations, int[] iterations){
        showData = null;
        this.comment = comment;
        this.num_iterations = num_iterations;
        cycles = new ArrayData(iterations);
        logflag = true;
        showflag = true;
        active_flag = false;
        key = null;

    }

    /**
     * Reuses the existing window when there is one. ShowData's Dispose clears it through
     * disposeData, so the next call builds a fresh window.
     */
    public void showData(Component com){
        if(showData == null) showData = new ShowData(comment, this,com);
        showData.setVisible(true);
    }

    public void disposeData(){
        showData = null;
    }

    /**
     * Clone gives these snapshots their own arrays, so later changes to the producers'
     * multiple_data do not alter them.
     */
    public void setProducerConsumerData(ProducerConsumer producer, ProducerConsumer consumer){
        producer_multiple_data = producer.multiple_data.Clone();
        consumer_multiple_data = consumer.multiple_data.Clone();
    }
    /**
     * Entries are indexed by run. A failure value of 0 or more marks a failure in that run, and a
     * negative value means none. i_type and e_type must be at least as long as i_failures. The
     * four split counters are added to and not reset between calls.
     */
    public void setCyclesData(int[] i_failures, int[] e_failures,
                              int[] i_type, int[] e_type, int[] p_cycles, int[] c_cycles ){
        int n = i_failures.length;
        internal_failure_type = new int[n];
        external_failure_type = new int[n];
        for(int i=0; i<n; i++) {
            internal_failure_type[i] = i_type[i];
            external_failure_type[i] = e_type[i];
        }
        // With i_failures {4,-1,7} and i_type {1,0,-1}, run 1 is skipped. One producer failure and
        // one consumer failure are counted.
        for(int i=0; i<i_failures.length; i++)if(i_failures[i] >= 0){
            if(i_type[i] > 0) internal_producer_failure_count++;
            else internal_consumer_failure_count++;
        }
        for(int i=0; i<e_failures.length; i++)if(e_failures[i] >= 0){
            if(e_type[i] > 0) external_repeat_failure_count++;
            else external_skip_failure_count++;
        }
        // The split arrays are built only when every run failed. In that case the two counters add
        // up to the array length, so each split array is filled exactly.
        if(CheckInternal(i_failures)){
            internal = new ArrayData(i_failures);
            make_internal_arrays();
        }
        if(CheckExternal(e_failures)){
            external = new ArrayData(e_failures);
            make_external_arrays();
        }
        producer_cycles = new ArrayData(p_cycles);
        consumer_cycles = new ArrayData (c_cycles);
    }
    /**
     * Walks internal.data using the same run index as internal_failure_type. Positive types go to
     * the producer array and the rest go to the consumer array, in run order.
     */
    private void make_internal_arrays(){
        int[] producer_failure = null;
        int[] consumer_failure = null;
        if(internal_producer_failure_count > 0) producer_failure = new int[internal_producer_failure_count];
        if(internal_consumer_failure_count > 0) consumer_failure = new int[internal_consumer_failure_count];
        int j=0, k=0;
        for(int i=0; i<internal.data.length; i++){
            if(internal_failure_type[i] > 0){
                producer_failure[j] = internal.data[i]; j++;
            }
            else { consumer_failure[k] = internal.data[i]; k++; }
        }
        internal_producer = new ArrayData(producer_failure);
        internal_consumer = new ArrayData(consumer_failure);
    }
    /**
     * Mirrors make_internal_arrays. A positive external type counts as a repeat failure and
     * anything else as a skip failure.
     */
    private void make_external_arrays(){
        int[] repeat_failure = null;
        int[] skip_failure = null;
        if(external_repeat_failure_count > 0) repeat_failure = new int[external_repeat_failure_count];
        if(external_skip_failure_count > 0) skip_failure = new int[external_skip_failure_count];
        int j=0, k=0;
        for(int i=0; i<external.data.length; i++){
            if(external_failure_type[i] > 0){
                repeat_failure[j] = external.data[i]; j++;
            }
            else { skip_failure[k] = external.data[i]; k++; }
        }
        external_repeat = new ArrayData(repeat_failure);
        external_skip = new ArrayData(skip_failure);
    }

    public void setKey(String key){ this.key = key; }

    public String getSDComment(){ return comment; }
    public boolean getSDLogFlag(){ return logflag; }
    public void setSDLogFlag(boolean flag){ logflag = flag; }
    public boolean getSDShowFlag(){ return showflag; }
    public void setSDShowFlag(boolean flag){ showflag = flag; }
    public boolean getSDActiveFlag(){ return active_flag; }
    public void setSDActiveFlag(boolean flag){ active_flag = flag; }

    /**
     * Counts only entries exactly equal to 1, across all runs, including runs with no failure.
     * setCyclesData instead counts any positive type, and only for runs that failed.
     */
    private int count_producer_internal_failures(){
        int count = 0;
        for(int i=0; i<internal_failure_type.length; i++)
            if(internal_failure_type[i] == 1) count++;
        return count;
    }

    private int count_consumer_internal_failures(){
        int count = 0;
        for(int i=0; i<internal_failure_type.length; i++)
            if(internal_failure_type[i] == -1) count++;
        return count;
    }

    private int count_producer_external_failures(){
        int count = 0;
        for(int i=0; i<external_failure_type.length; i++)
            if(external_failure_type[i] == 1) count++;
        return count;
    }

    private int count_consumer_external_failures(){
        int count = 0;
        for(int i=0; i<external_failure_type.length; i++)
            if(external_failure_type[i] == -1) count++;
        return count;
    }

    public boolean CheckExternal(){ return external_failure_flag; }
    public boolean CheckInternal(){ return internal_failure_flag; }
    /**
     * Sets the flag that the public CheckExternal returns. For {3,-1,5} the count is 2 of 3, so
     * the flag is false. An empty array gives 0 == 0, so the flag is true.
     */
    private boolean CheckExternal(int[] failures){ 
        external_failure_count = 0;
        int n = failures.length;
        for(int i=0; i<n; i++){
            if(failures[i] >= 0) external_failure_count++;
        }
        external_failure_flag = (external_failure_count == n);
        return external_failure_flag;
    }

    private boolean CheckInternal(int[] failures){ 
        internal_failure_count = 0;
        int n = failures.length;
        for(int i=0; i<n; i++){
            if(failures[i] >= 0) internal_failure_count++;
        }
        internal_failure_flag = (internal_failure_count == n);
        return internal_failure_flag;
    }

    /**
     * Type 1 external failures are reported as Repeat and type -1 as Skip. This matches
     * make_external_arrays, where a positive type means repeat.
     */
    public String get_failures(){
        int pif = count_producer_internal_failures();
        int cif = count_consumer_internal_failures();
        int pef = count_producer_external_failures();
        int cef = count_consumer_external_failures();
        int tif = pif + cif;
        int tef = pef+cef;

        String result = "  Total Internal Failures: " + tif + "\n" +
                        "     Producer Internal Failures: " + pif + "\n" +
                        "     Consumer Internal Failures: " + cif + "\n" +
                        "  Total External Failures: " + tef + "\n" +
                        "     Skip External Failures: " + cef + "\n" +
                        "     Repeat External Failures: " + pef;
       return result;
    }

  /**
   * A summary row, filled in by createData.
   */
  private StandardData() { }

  /**
   * Indexed by state, so state must be 0, 1 or 2 or rendering throws.
   */
  private static final String[] STATES = {"Thinking", "Hungry", "Eating"};
  /**
   * A negative which leaves out the leading index cell.
   */
  int which;
  int state;
  int count;
  int time;
  double fraction;
  double average;
  int max, min;
  double sd;

  /**
   * Returns the cells of one row, closed with </TR>. The opening <TR> tag is not part of the
   * returned text. With count 0, the average, min, max and sd cells are non-breaking spaces.
   */
  public String getHTMLTableDescriptor() {
    String html = "";
    if (which >= 0) {
      html = "<TD Align=right>" + which + "</TD>\n";
    }
    html += "<TD Align=right>" + STATES[state] + "</TD>\n" +
      "<TD Align=right>" + count + "</TD>\n" +
      "<TD Align=right>" + time + "</TD>\n" +
      "<TD Align=right>" + numToString(fraction) + "</TD>\n";
    if (count == 0) {
      html += "<TD Align=right>&nbsp</TD>\n" +
        "<TD Align=right>&nbsp</TD>\n" +
        "<TD Align=right>&nbsp</TD>\n" +
        "<TD Align=right>&nbsp</TD>\n" +
        "</TR>\n";
    }
    else {
      html += "<TD Align=right>" + numToString(average) + "</TD>\n" +
        "<TD Align=right>" + min + "</TD>\n" +
        "<TD Align=right>" + max + "</TD>\n" +
        "<TD Align=right>" + numToString(sd) + "</TD>\n" +
        "</TR>\n";
    }
    return html;
  }

  private String numToString(double num) {
    // A zero value becomes ".00000" directly instead of being passed to n_places.
    if (num == 0.0) return ".00000";
    return Utility.n_places(num, 5);
  }

  /**
   * time is the sum of info and fraction is that sum divided by cTime. average is the mean, and sd
   * is the population standard deviation, taken as the mean of squares minus the square of the
   * mean. For {3,5,7} with cTime 30, time is 15, fraction 0.5, average 5, min 3 and max 7.
   */
  public static StandardData createData(int which, int state, int cTime,
                                        int info[]) {
    StandardData sd = new StandardData();
    sd.count = 0;
    sd.which = which;
    sd.state = state;
    sd.time = 0;
    sd.max = 0;
    sd.sd = 0.0;
    sd.average = -1.0;
    sd.sd = -1.0;
    // With null or empty input, count and time stay 0, average and sd are -1, and fraction and min
    // keep their default of 0.
    if (info == null) return sd;
    if (info.length == 0) return sd;
    sd.sd = 0.0;
    sd.count = info.length;
    sd.fraction = 0.0;
    sd.min = info[0];
    sd.max = info[0];
    for (int i=0;i<info.length; i++) {
      sd.time += info[i];
      // The cast makes the multiplication happen in double, so large values cannot overflow int
      // when squared.
      sd.sd += (double)info[i]*info[i];
      if (sd.max < info[i]) sd.max = info[i];
      if (sd.min > info[i]) sd.min = info[i];
    }
    // A cTime of 0 or less leaves fraction at 0, which avoids a division by zero.
    if (cTime > 0) {
      sd.fraction = sd.time;
      sd.fraction /= cTime;
    }
    sd.average = sd.time;
    sd.average /= info.length;
    sd.sd /= info.length;
    // For info {2, 4}: the mean of squares is 10 and the mean is 3, so sqrt(10 - 9) = 1.
    sd.sd = Math.sqrt(sd.sd-sd.average*sd.average);
    return sd;
  }

}
