package com.qualara.ae.executionshelldef;

/**
 * Describes a shell.
 */
public interface ShellSpecs {

    String getName();
}
