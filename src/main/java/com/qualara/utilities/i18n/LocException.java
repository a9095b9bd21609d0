/*
 * Carries a LocMsg in an unchecked exception. Unless a message is given, the exception text is the
 * LocMsg rendered in US English by its toString, and getLocalizedMessage(Locale) renders the same
 * LocMsg again in any locale.
 */
package com.qualara.utilities.i18n;

/**
 * An unchecked exception that carries a localizable message.
 */
public class LocException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final LocMsg locMsg;

	public LocException(LocMsg locMsg) {
		super(locMsg.toString());
		this.locMsg = locMsg;
	}

	public LocException(LocMsg locMsg, Throwable cause) {
		super(locMsg.toString(), cause);
		this.locMsg = locMsg;
	}

	public LocException(LocMsg locMsg, String message) {
		super(message);
		this.locMsg = locMsg;
	}

	public LocException(LocMsg locMsg, String message, Throwable cause) {
		super(message, cause);
		this.locMsg = locMsg;
	}

	/**
	 * The varargs become the LocMsg's arguments, and LocMsg turns a null array into an empty one.
	 */
	public LocException(LocMsgId msgId, Object... args) {
		this(new LocMsg(msgId, args));
	}

	public LocException(LocMsgId msgId, Throwable cause, Object... args) {
		this(new LocMsg(msgId, args), cause);
	}

	/** The message in the given locale. */
	public String getLocalizedMessage(java.util.Locale locale) {
		return locMsg.getLocalizedMessage(locale);
	}

	public LocMsg getLocMsg() {
		return locMsg;
	}
}
