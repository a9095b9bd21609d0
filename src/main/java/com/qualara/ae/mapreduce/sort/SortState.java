package com.qualara.ae.mapreduce.sort;

/** The phase a sort is in: the job a cancel stops. */
public enum SortState {
	Sampling, Balancing, Sort
}
