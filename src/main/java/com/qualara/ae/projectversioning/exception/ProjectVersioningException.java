package com.qualara.ae.projectversioning.exception;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.i18n.LocMsgId;

/**
 * Exception thrown by project versioning implementations.
 *
 */
@SuppressWarnings("serial")
public class ProjectVersioningException extends LocException
{

	/**
	 * Constructor
	 * 
	 * @param locMsg
	 *            Localizable message
	 */
	public ProjectVersioningException(LocMsg locMsg) {
		super(locMsg);
	}

	/**
	 * Constructor
	 * 
	 * @param locMsg
	 *            Localizable message
	 * @param cause
	 *            the cause
	 */
	public ProjectVersioningException(LocMsg locMsg, Throwable cause) {
		// Keeps the underlying failure as the chained cause.
		super(locMsg, cause);
	}

	/**
	 * Constructor
	 * 
	 * @param locMsgId
	 *            ID of the localizable message
	 * @param params
	 *            The parameters of the localizable message
	 */
	public ProjectVersioningException(LocMsgId locMsgId, Object... params) {
		// The params fill the placeholders of the message identified by locMsgId.
		super(locMsgId, params);
	}

	/**
	 * Constructor
	 * 
	 * @param locMsgId
	 *            ID of the localizable message
	 * @param cause
	 *            The cause
	 * @param params
	 *            The parameters of the localizable message
	 */
	public ProjectVersioningException(LocMsgId locMsgId, Throwable cause, Object... params) {
		// The cause comes before params because a varargs parameter must be last. A call passing a
		// Throwable right after the id binds to this overload, so that Throwable becomes the cause
		// rather than a message parameter.
		super(locMsgId, cause, params);
	}

}
