package com.qualara.mapreduce.task;

/** A mapper called once per input pair. */
public interface Map<KI, VI, KO, VO> extends Task {

	void map(KI key, VI value, Emitter<KO, VO> emitter);
}
