package com.qualara.mapreduce.task;

import com.qualara.utilities.functional.Tuple2;

import java.util.Iterator;

/** A mapper that pulls the pairs of its split. */
public interface PollMap<KI, VI, KO, VO> extends Task {

	void map(Iterator<Tuple2<KI, VI>> input, Emitter<KO, VO> emitter);
}
