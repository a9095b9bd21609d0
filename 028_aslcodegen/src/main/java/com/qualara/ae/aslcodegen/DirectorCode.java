package com.qualara.ae.aslcodegen;

/**
 * Execution code run by an execution director (the director shells run it).
 */
public class DirectorCode extends ExecutionCode {
}
