/*
 * Exception for codec failures that always carries a localized LocMsg, optionally with a text
 * message, a cause, or both.
 */
package com.qualara.ae.datacompressordef;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

public class DataCompressorCodecException extends LocException {

	public DataCompressorCodecException(LocMsg locInfo) {
		super(locInfo);
	}

	public DataCompressorCodecException(LocMsg locInfo, String message,
			Throwable cause) {
		super(locInfo, message, cause);
	}

	public DataCompressorCodecException(LocMsg locInfo, String message) {
		super(locInfo, message);
	}

	public DataCompressorCodecException(LocMsg locInfo, Throwable cause) {
		super(locInfo, cause);
	}

    /**
     * Without a caller-supplied id, the message defaults to UNEXPECTED_EXCEPTION from
     * DataCompressorDefMessages.
     */
    public DataCompressorCodecException() {
        super(new LocMsg(DataCompressorDefMessages.UNEXPECTED_EXCEPTION));
    }

    /**
     * Wraps an underlying cause under the same default UNEXPECTED_EXCEPTION message id.
     */
    public DataCompressorCodecException(Throwable cause) {
        super(new LocMsg(DataCompressorDefMessages.UNEXPECTED_EXCEPTION), cause);
    }

}
