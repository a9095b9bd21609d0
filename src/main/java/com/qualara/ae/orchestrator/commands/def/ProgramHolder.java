package com.qualara.ae.orchestrator.commands.def;

/**
 * A command that carries the program text kept in its history.
 */
public interface ProgramHolder {

    String getProgram();
}
