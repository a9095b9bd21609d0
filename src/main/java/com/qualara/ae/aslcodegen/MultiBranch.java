package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;

import java.util.List;

/**
 * A node of an execution plan that has several branches.
 */
public interface MultiBranch {
	List<Code> getBranches();
}
