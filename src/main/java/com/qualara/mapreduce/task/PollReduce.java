package com.qualara.mapreduce.task;

import com.qualara.utilities.functional.Tuple2;

import java.util.Iterator;

/** A reducer that pulls the sorted pairs of its partition. */
public interface PollReduce<KI, VI, KO, VO> extends Task {

	void reduce(Iterator<Tuple2<KI, VI>> input, Emitter<KO, VO> emitter);
}
