package com.qualara.ae.orchestrator.executionplan;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.CodeRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits code into its parts: the named (let) streams that branches of linearizable members
 * define, each before the code that uses them, and the main code last.
 */
public class Linearizer {

    public List<Code> linearize(Code code) {
        List<Code> parts = new ArrayList<Code>();
        collect(code, parts);
        parts.add(code);
        return parts;
    }

    private void collect(Code code, List<Code> parts) {
        for (Code member : code.getMembers()) {
            if (member.isLinearizable()) {
                for (Code branch : member.getMembers()) {
                    if (!(branch instanceof CodeRef) && branch.getStreamName() != null) {
                        collect(branch, parts);
                        parts.add(branch);
                    }
                }
            }
        }
    }
}
