/*
 * Signals a plan that cannot be built and carries only the application code it gives to the
 * LocException base.
 */
package com.qualara.ae.orchestrator.executionplan;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.utilities.i18n.LocException;

/**
 * A plan that cannot be built.
 */
public class ExecutionPlanException extends LocException {

    private static final long serialVersionUID = 1L;

    public ExecutionPlanException(ApplicationCode code) {
        super(code);
    }
}
