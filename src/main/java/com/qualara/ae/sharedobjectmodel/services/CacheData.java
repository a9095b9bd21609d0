package com.qualara.ae.sharedobjectmodel.services;

import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.datarecord.Record;
import com.qualara.utilities.path.Path;

import java.io.Closeable;
import java.util.Collection;

/**
 * An abstract of a class that provides access to a cache; specific to a locations scenario
 */
public abstract class CacheData<T> implements Closeable {

    /**
     * Builds a cache key by concatenating the paths of the file locations, optionally
     * restricted to a branch and taking each path one level up
     */
    public static String makeKey(Collection<? extends LocInfo> locations, String branch, boolean oneLevelUp) {
        // Paths are appended each prefixed by its length, in the collection's iteration order, so the same
        // locations in another order give a different key.
        StringBuilder sb = new StringBuilder();
        for (LocInfo loc : locations) {
            // A null branch accepts every branch; entries that are not FileLocInfo never add to
            // the key.
            if (loc instanceof FileLocInfo && (branch == null || branch.equals(loc.getBranch()))) {
                Path p = ((FileLocInfo)loc).getPath();
                if (oneLevelUp) {
                    p = p.dropLast();
                }
                String s = p.asString();
                sb.append(s.length()).append(':').append(s);
            }
        }
        // An empty collection, or one with no matching file locations, yields an empty string.
        return sb.toString();
    }

    /**
     * Key over all branches using the full paths.
     */
    public static String makeKey(Collection<? extends LocInfo> locations) {
        return makeKey(locations, null, false);
    }

    /**
     * Saves the supplied data to the cache
     * @param data supplied cache data for the given locations
     */
    public abstract T cache(Collection<? extends LocInfo> locations, T data);

    public abstract void uncache(Collection<? extends LocInfo> locations);

    /**
     * Returns the cached data for the given locations
     */
    public abstract T get(Collection<? extends LocInfo> locations);

    public abstract T get(Collection<? extends LocInfo> locations, String branch);

    /**
     * Returns the cached data as an Iterable
     */
    public abstract Iterable<Record> iterable(Collection<? extends LocInfo> loc);
}
