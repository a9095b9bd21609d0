package com.qualara.ae.sharedobjectmodel.locations;

/**
 * Where a step of an execution plan reads or writes its data.
 */
public interface LocInfo {

	/** The same location within a branch of a multi-branch execution. */
	LocInfo withBranch(String branch);
}
