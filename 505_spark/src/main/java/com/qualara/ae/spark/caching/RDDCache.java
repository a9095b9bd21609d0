package com.qualara.ae.spark.caching;

import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.services.CacheData;
import com.qualara.mapreduce.Binary;
import com.qualara.utilities.path.Path;

import java.io.Closeable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.spark.api.java.JavaPairRDD;

/**
 * Maps a key built from file location paths to the RDD cached for those locations.
 */
public class RDDCache implements CacheData, Closeable{
    private Map<String, JavaPairRDD<Binary, Binary>> rddsPerLocations = new HashMap<String, JavaPairRDD<Binary, Binary>>();
    
    static String makeKey(Collection<? extends LocInfo> locations){
        return makeKey(locations, null, false);
    }
    
    /**
     * Concatenates the paths of matching file locations in iteration order, with no separator, so
     * "/a/x" then "/a/y" gives "/a/x/a/y". Non-file locations are skipped, and a null branch
     * matches every location. With oneLevelUp each path loses its last segment first. No matching
     * location yields an empty string.
     */
    public static String makeKey(Collection<? extends LocInfo> locations, String branch, boolean oneLevelUp){
        StringBuilder sb=new StringBuilder("");
        for(LocInfo locInfo:locations){
            if (locInfo instanceof FileLocInfo && (branch == null || branch.equals(locInfo.getBranch()))) {
                    Path path = ((FileLocInfo) locInfo).getPath();
                    if (oneLevelUp){
                        path = path.dropLast();
                    }
                    sb.append(path.asString());
            }
        }        
        return sb.toString();
    }
    
    public JavaPairRDD<Binary, Binary> cache(Collection<? extends LocInfo> locations, JavaPairRDD<Binary, Binary> rdd){
        String key = makeKey(locations, null, false);
        // Inputs with no file location produce no key and are not stored. The RDD is returned
        // unchanged either way.
        if (!key.isEmpty()) {
            rddsPerLocations.put(key, rdd);
        }
        return rdd;
    }
    
    public JavaPairRDD<Binary, Binary> get(Collection<? extends LocInfo> locations) {
        String key=makeKey(locations, null, false);
        JavaPairRDD<Binary, Binary> r = rddsPerLocations.get(key);
        // Fall back to the key built from each path with its last segment dropped.
        if (r == null) {
            key = makeKey(locations, null, true);
            r = rddsPerLocations.get(key);
        }
        return r;
    }
    
    public JavaPairRDD<Binary, Binary> get(Collection<? extends LocInfo> locations, String branch) {
        // Only locations whose branch equals the given branch contribute to the key.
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
        // Drops references only; it does not unpersist the RDDs.
        rddsPerLocations.clear();
    }
}
