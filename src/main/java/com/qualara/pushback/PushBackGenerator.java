package com.qualara.pushback;

import com.qualara.datamodel.DataModel;
import com.qualara.pushback.code.PushBack;

/**
 * One step of a push-back (work handed back to the data source, e.g. as SQL). Steps form a chain:
 * each is checked against the step before it.
 */
public interface PushBackGenerator {

	/**
	 * Checks that this step can follow prev (null for the first step) and gives the step that
	 * stands for both; throws when it cannot.
	 */
	PushBackGenerator validate(PushBackGenerator prev);

	/** The name of the environment (e.g. a database kind) that runs this step. */
	String getEnvironmentName();

	/** The step's name (e.g. "sort"). */
	String getName();

	/** The step's code, made over the code of the step before it (null for the first step). */
	PushBack generate(PushBack previous);

	/** The data model of the step's output, or null when the step keeps its input's. */
	DataModel getOutDataModel();

	/** One step that does both this and other, or null when they cannot be merged. */
	PushBackGenerator assimilate(PushBackGenerator other);
}
