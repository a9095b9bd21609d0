/*
 * Holds a completion percentage that is fixed when the object is constructed.
 */
package com.qualara.ae.client.meta;

public class ProgressImpl implements Progress {

	private float percent;

	public ProgressImpl(float percent) {
		this.percent = percent;
	}

	@Override
	public float getPercent() {
		return percent;
	}
}
