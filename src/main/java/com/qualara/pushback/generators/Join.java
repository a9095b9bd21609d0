package com.qualara.pushback.generators;

import com.qualara.pushback.PushBackGenerator;

/**
 * The step that joins the records of several data sources on matching fields.
 */
public interface Join extends PushBackGenerator {

	/** A field of one of the joined data sources. */
	interface MatchField {
		String getDataSource();

		String getField();
	}
}
