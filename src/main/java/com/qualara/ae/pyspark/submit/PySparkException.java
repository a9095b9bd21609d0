/*
 * An exception for a failed python script whose localized message, in the JVM's default locale, is
 * followed by the script's error-stream text on a new line; with no such text (null or empty),
 * only the message is shown.
 */
package com.qualara.ae.pyspark.submit;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsgId;

/**
 * A python script failed; carries what the script wrote to its error stream.
 */
public class PySparkException extends LocException {
    private static final long serialVersionUID = 1L;

    private final String stderr;

    public PySparkException(LocMsgId msg, Throwable cause, String stderr) {
        super(msg, cause);
        this.stderr = stderr;
    }

    public String getStderr() {
        return stderr;
    }

    @Override
    public String getLocalizedMessage() {
        String m = getLocMsg().getLocalizedMessage(java.util.Locale.getDefault());
        return stderr == null || stderr.isEmpty() ? m : m + "\n" + stderr;
    }
}
