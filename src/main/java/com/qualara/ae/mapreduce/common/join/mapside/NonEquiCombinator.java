package com.qualara.ae.mapreduce.common.join.mapside;

import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.task.TaskContext;

/**
 * Combinator of a non-equi join: there are no match fields to group on, so every combination of
 * the branches' records is handed on (as EquiCombinator does) and the join condition is applied
 * to them afterwards.
 */
public class NonEquiCombinator extends EquiCombinator {

	public NonEquiCombinator(InputSplit inputSplit, TaskContext ctx) {
		super(inputSplit, ctx);
	}
}
