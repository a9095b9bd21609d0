/*
 * Holds, per set of input locations, the Spark pair RDD computed for them, so later steps of the
 * same execution can reuse it. cache stores under the key built with false, and the get methods
 * look that key up and fall back to the key built with true. iterable streams a cached RDD's
 * values back as records.
 */
package com.qualara.ae.spark.caching;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.services.CacheData;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Binary;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.spark.api.java.JavaPairRDD;

public class RDDCache extends CacheData<JavaPairRDD<Binary, Binary>> {
    private Map<String, JavaPairRDD<Binary, Binary>> rddsPerLocations = new HashMap<String, JavaPairRDD<Binary, Binary>>();
    
    // makeKey comes from CacheData: the file paths of the locations concatenated.

    @Override
    public JavaPairRDD<Binary, Binary> cache(Collection<? extends LocInfo> locations, JavaPairRDD<Binary, Binary> rdd){
        String key = makeKey(locations, null, false);
        // An empty key is never stored, so nothing is cached for such locations, while the RDD is
        // still returned to the caller unchanged.
        if (!key.isEmpty()) {
            rddsPerLocations.put(key, rdd);
        }
        return rdd;
    }
    
    @Override
    public void uncache(Collection<? extends LocInfo> locations) {
        rddsPerLocations.remove(makeKey(locations, null, false));
    }

    /**
     * The values of the RDD cached for the locations, read back to this JVM as records; null when
     * nothing is cached for them.
     */
    @Override
    public Iterable<Record> iterable(Collection<? extends LocInfo> locations) {
        final JavaPairRDD<Binary, Binary> rdd = get(locations);
        if (rdd == null) {
            return null;
        }
        return new Iterable<Record>() {
            @Override
            public Iterator<Record> iterator() {
                // Each call to iterator() starts a new toLocalIterator pass, which brings the
                // RDD's values to this JVM one partition at a time.
                final Iterator<Binary> it = rdd.values().toLocalIterator();
                return new Iterator<Record>() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Record next() {
                        // Assumes every value is a Record; any other Binary makes next() throw
                        // ClassCastException.
                        return (Record) it.next();
                    }
                };
            }
        };
    }

    @Override
    public JavaPairRDD<Binary, Binary> get(Collection<? extends LocInfo> locations) {
        String key=makeKey(locations, null, false);
        JavaPairRDD<Binary, Binary> r = rddsPerLocations.get(key);
        if (r == null) {
            key = makeKey(locations, null, true);
            r = rddsPerLocations.get(key);
        }
        return r;
    }
    
    @Override
    public JavaPairRDD<Binary, Binary> get(Collection<? extends LocInfo> locations, String branch) {
        // Same two-key lookup as get(locations), with the branch built into both keys.
        String key=makeKey(locations, branch, false);
        JavaPairRDD<Binary, Binary> r = rddsPerLocations.get(key);
        if (r == null) {
            key = makeKey(locations, branch, true);
            r = rddsPerLocations.get(key);
        }
        return r;
    }    

    @Override
    public void close() {
        // Only drops the references held here; no unpersist is called on the RDDs.
        rddsPerLocations.clear();
    }
}
