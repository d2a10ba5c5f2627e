// used to keep track of when things happen in the monitor queues

class QueueHistoryItem {
  /**
   * True for an entry into the queue and false for a removal.
   */
  public boolean add;
  public int time;
  public int which;
  
  public QueueHistoryItem(int which, int time, boolean add) {
    this.which = which;
    this.time = time;
    this.add = add;
  }
}
