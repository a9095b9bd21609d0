/*
 * Checks FileLocations ordering: a shorter list sorts before a longer one, lists of equal length
 * compare location by location, and equal lists compare as zero.
 */
package com.qualara.ae.mapreduce.common.input.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class FileLocationsTest {

    @Test
    void shorterListsSortFirstThenByLocation() {
        FileLocations one = new FileLocations(List.of("b"));
        FileLocations two = new FileLocations(List.of("a", "c"));
        assertTrue(one.compareTo(two) < 0);
        assertTrue(two.compareTo(one) > 0);
        // Both lists hold two locations and differ only at the second, where "b" sorts before "c".
        assertTrue(new FileLocations(List.of("a", "b")).compareTo(two) < 0);
        assertEquals(0, two.compareTo(new FileLocations(List.of("a", "c"))));
    }
}
