package com.qualara.ae.mapreduce.common.sort;

import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec;
import com.qualara.datamodel.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sort settings of a job: the field names ("sort.fields.list", comma separated) and
 * their directions ("sort.fields.direction": "a" ascending, "d" descending, comma separated).
 */
public class SortCommon {

	private SortCommon() {
	}

	/** "a,d" gives ASC, DESC; any letter but "d" is ascending; an empty text gives none. */
	public static SortSpec.Direction[] buildDirectionList(String directions) {
		if (directions == null || directions.isEmpty())
			return new SortSpec.Direction[0];
		String[] parts = directions.split(",");
		SortSpec.Direction[] result = new SortSpec.Direction[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = "d".equals(parts[i].trim()) ? SortSpec.Direction.DESC : SortSpec.Direction.ASC;
		return result;
	}

	/**
	 * The directions of the named fields that the data model holds, in the order named: those of the
	 * positions {@link #buildFieldsPositionList} gives.
	 */
	public static SortSpec.Direction[] buildDirectionList(String directions, String fields, DataModel dm) {
		SortSpec.Direction[] all = buildDirectionList(directions);
		List<SortSpec.Direction> kept = new ArrayList<SortSpec.Direction>();
		String[] names = fields == null || fields.isEmpty() ? new String[0] : fields.split(",");
		for (int i = 0; i < names.length && i < all.length; i++)
			if (dm.getFields().getFieldPos(names[i].trim()) >= 0)
				kept.add(all[i]);
		return kept.toArray(new SortSpec.Direction[0]);
	}

	/**
	 * The positions in the data model of the named fields, in the order named; names the model
	 * does not hold are left out.
	 */
	public static int[] buildFieldsPositionList(String fields, DataModel dm) {
		List<Integer> positions = new ArrayList<Integer>();
		if (fields != null && !fields.isEmpty()) {
			for (String name : fields.split(",")) {
				int pos = dm.getFields().getFieldPos(name.trim());
				if (pos >= 0)
					positions.add(pos);
			}
		}
		int[] result = new int[positions.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = positions.get(i);
		return result;
	}
}
