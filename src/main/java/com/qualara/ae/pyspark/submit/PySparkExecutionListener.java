package com.qualara.ae.pyspark.submit;

import java.util.Collection;

/**
 * Told what a python script prints, and what it hands back when it ends well.
 */
public interface PySparkExecutionListener {

    void onOutput(String line);

    void onError(String line, PySparkException cause);

    /** The DATA, DATAMODEL and CONTAINER passages the script handed back. */
    void onSucessful(Collection<Passage> passages);

    void onCancel();
}
