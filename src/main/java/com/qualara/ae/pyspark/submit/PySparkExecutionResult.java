package com.qualara.ae.pyspark.submit;

/**
 * The end of a python script run: the passages handed back, its output and errors, its exit value.
 */
public interface PySparkExecutionResult extends Iterable<Passage> {

    boolean isCanceled();

    String getMessage();

    PySparkException getException();

    boolean isSuccessful();

    String getError();

    Integer exitValue();
}
