/**
 * A producer or a consumer of a run, holding the counters of its statements.
 */
public class ProducerConsumer {

    public ProducerConsumerData multiple_data;

    public ProducerConsumer(ProducerConsumerData multiple_data){
        this.multiple_data = multiple_data;
    }
}
