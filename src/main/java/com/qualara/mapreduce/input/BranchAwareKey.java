package com.qualara.mapreduce.input;

/** A key that knows the input branch it comes from. */
public interface BranchAwareKey {

	String getBranch();
}
