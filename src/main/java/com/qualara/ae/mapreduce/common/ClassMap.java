package com.qualara.ae.mapreduce.common;

import com.qualara.mapreduce.Binary;

import java.util.Arrays;
import java.util.List;

/**
 * Short ids of the map-reduce key and value classes, so a serialized pair names its class in one
 * byte. A class not listed has no id (null) and is written by name.
 */
public class ClassMap {

	private static final List<String> CLASSES = Arrays.asList(
			"com.qualara.mapreduce.binaries.BinRecord",
			"com.qualara.ae.mapreduce.common.DualKey",
			"com.qualara.ae.mapreduce.common.input.Text",
			"com.qualara.ae.mapreduce.common.input.NullWritable",
			"com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable",
			"com.qualara.ae.mapreduce.common.sort.SortableBinRecord",
			"com.qualara.ae.mapreduce.common.sort.DualSortableBinRecord",
			"com.qualara.ae.mapreduce.common.join.JoinBinRecord",
			"com.qualara.ae.mapreduce.common.join.mapside.JoinRecordsKey",
			"com.qualara.ae.mapreduce.common.join.mapside.JoinRecordsValue");

	public static Integer getClassId(Class<? extends Binary> cls) {
		int id = CLASSES.indexOf(cls.getName());
		return id < 0 ? null : id;
	}

	public static Class<?> getClass(int id) {
		try {
			return Class.forName(CLASSES.get(id), true, ClassMap.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(CLASSES.get(id), e);
		}
	}
}
