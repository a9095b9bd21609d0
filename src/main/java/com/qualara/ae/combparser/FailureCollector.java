package com.qualara.ae.combparser;

/**
 * Keeps the failure that got furthest into the input, to report when the whole parse fails.
 */
public class FailureCollector {

	private Failure<?> furthest;

	public void add(Failure<?> failure) {
		if (furthest == null || failure instanceof Fatal && !(furthest instanceof Fatal)
				|| failure.getNext().getOffset() > furthest.getNext().getOffset() && !(furthest instanceof Fatal)) {
			furthest = failure;
		}
	}

	public Failure<?> getFurthest() {
		return furthest;
	}
}
