/*
 * Treats composite keys as equal when their left records compare equal, whatever the right records
 * hold.
 */
package com.qualara.ae.mapreduce.common.sort;

import java.util.Comparator;

public class SortKeyGroupingComparator implements Comparator<DualSortableBinRecord> {
	
	public int compare(DualSortableBinRecord object1, DualSortableBinRecord object2) {
		return object1.getLeft().compareTo(object2.getLeft());
	}
}
