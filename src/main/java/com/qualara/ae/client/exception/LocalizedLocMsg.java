package com.qualara.ae.client.exception;

import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.i18n.LocMsgId;

import java.util.Locale;

/**
 * A message already localized elsewhere (by a worker process or a remote server): it keeps its code,
 * sub-code and text, and renders as that text in any locale.
 */
public class LocalizedLocMsg extends LocMsg {

	private static final long serialVersionUID = 1L;

	private static final String SEPARATOR = "/";

	private final String message;

	/** @param id the message id, "code" or "code/subCode" as getLocMsgId makes it */
	public LocalizedLocMsg(String id, String message, Object[] args) {
		super(idOf(id), args);
		this.message = message;
	}

	/** The id of a message with this code and sub-code. */
	public static String getLocMsgId(String code, String subCode) {
		return subCode == null ? code : code + SEPARATOR + subCode;
	}

	@Override
	public String getLocalizedMessage(Locale locale) {
		return message != null ? message : getCode();
	}

	private static LocMsgId idOf(String id) {
		int i = id == null ? -1 : id.indexOf(SEPARATOR);
		final String code = i < 0 ? id : id.substring(0, i);
		final String subCode = i < 0 ? null : id.substring(i + 1);
		return new Id(code, subCode);
	}

	private static final class Id implements LocMsgId, java.io.Serializable {

		private static final long serialVersionUID = 1L;

		private final String code;
		private final String subCode;

		Id(String code, String subCode) {
			this.code = code;
			this.subCode = subCode;
		}

		public String getCode() {
			return code;
		}

		public String getSubCode() {
			return subCode;
		}

		public String getBundleName() {
			return LocalizedLocMsg.class.getName();
		}
	}
}
