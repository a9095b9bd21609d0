/*
 * Record reader that serves a join's output as if it were a plain input. On init it picks a
 * combinator from the "@joinType" job property and then delegates hasNext, next, progress and
 * close to it and to its iterator.
 */
package com.qualara.ae.mapreduce.common.join.mapside;

import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.RecordReader;
import com.qualara.mapreduce.task.TaskContext;

import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * RecordReader that hides fact that join is separate task
 */
public class MapSideRecordReader implements RecordReader<Binary, Binary> {

	private static final Logger log = Logger.getLogger(MapSideRecordReader.class);

	private JoinCombinator combinator;

	private Iterator<Pair<Binary, Binary>> recordsIterator;

	@Override
	public void close() throws IOException {
		combinator.close();

	}

	@Override
	public void init(InputSplit inputSplit, TaskContext ctx) {
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Map join split: " + inputSplit);
		}
		// The property must be set, or equals throws NullPointerException. Any value other than
		// "nonEquiJoin" selects the group-by equi-join combinator.
		String type = ctx.getJobProperties().get("@joinType");

		if (type.equals("nonEquiJoin")) {
			combinator = new NonEquiCombinator(inputSplit, ctx);
		} else {
			combinator = new GroupByEquiCombinator(inputSplit, ctx);
		}
		recordsIterator = combinator.getRecordsIterator();
	}

	@Override
	public float getProgress() {
		// Reports 0 before init has created a combinator.
		return combinator != null ? combinator.getProgress() : 0;
	}

	@Override
	public boolean hasNext() {
		return recordsIterator.hasNext();
	}

	@Override
	public Pair<Binary, Binary> next() {
		return recordsIterator.next();
	}

}
