package com.qualara.pushback;

import com.qualara.utilities.functional.Tuple2;

import java.util.List;

/**
 * A push-back step that combines several named sub-streams, each a chain of steps.
 */
public interface SubstreamsAware {
	void setSubstreams(List<Tuple2<String, List<PushBackGenerator>>> substreams);
}
