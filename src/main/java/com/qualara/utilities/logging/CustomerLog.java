package com.qualara.utilities.logging;

import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.i18n.LocMsgId;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * The log meant for the people who run the server: coded messages, in English, on the logger
 * "com.qualara.customer".
 */
public final class CustomerLog {

	private static final Logger log = Logger.getLogger("com.qualara.customer");

	private CustomerLog() {
	}

	public static void info(LocMsgId id) {
		info(new LocMsg(id));
	}

	public static void info(LocMsg msg) {
		log.info(text(msg));
	}

	public static void error(LocMsgId id, Throwable t) {
		error(new LocMsg(id), t);
	}

	public static void error(LocMsg msg, Throwable t) {
		log.error(text(msg), t);
	}

	private static String text(LocMsg msg) {
		return msg.getLocalizedMessage(Locale.ENGLISH);
	}
}
