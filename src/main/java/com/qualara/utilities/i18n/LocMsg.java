package com.qualara.utilities.i18n;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.text.MessageFormat;

/**
 * A message id with its arguments. It renders through the id's bundle when that bundle holds a text for
 * the code, else as the code followed by its arguments.
 */
public class LocMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LocMsgId msgId;
	private final Object[] args;

	public LocMsg(LocMsgId msgId, Object... args) {
		this.msgId = msgId;
		this.args = args == null ? new Object[0] : args;
	}

	public LocMsgId getMsgId() {
		return msgId;
	}

	public String getCode() {
		return msgId.getCode();
	}

	public String getSubCode() {
		return msgId.getSubCode();
	}

	public String getBundleName() {
		return msgId.getBundleName();
	}

	public Object[] getArgs() {
		return args;
	}

	public String getLocalizedMessage(Locale locale) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(msgId.getBundleName(), locale);
			MessageFormat format = new MessageFormat(bundle.getString(msgId.getCode()), locale);
			return msgId.getCode() + ": " + format.format(args);
		} catch (MissingResourceException | NullPointerException e) {
			return args.length == 0 ? msgId.getCode() : msgId.getCode() + ": " + Arrays.toString(args);
		}
	}

	public String getLocalizedMessage() {
		return getLocalizedMessage(Locale.getDefault());
	}

	@Override
	public String toString() {
		return getLocalizedMessage(Locale.US);
	}
}
