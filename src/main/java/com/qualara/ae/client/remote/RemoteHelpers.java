package com.qualara.ae.client.remote;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONObject;
import com.qualara.ae.client.Page;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Request headers and the reading of the server's answers. An error answer is
 * {@code {"code","subCode","message","explain"}}.
 */
public final class RemoteHelpers {

	private RemoteHelpers() {
	}

	/** New (changeable) headers asking for answers in the locale. */
	public static Map<String, String> headerMap(Locale locale) {
		Map<String, String> headers = new HashMap<String, String>();
		if (locale != null) {
			headers.put("Accept-Language", locale.toLanguageTag());
		}
		return headers;
	}

	private static Object field(RestResponse resp, String name) {
		try {
			Object o = JSON.parse(new String(resp.getContent(), StandardCharsets.UTF_8));
			return o instanceof JSONObject ? ((JSONObject) o).get(name) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The message of an error answer, else its content as text. */
	public static String getResponseMsg(RestResponse resp) {
		Object message = field(resp, "message");
		return message != null ? message.toString() : new String(resp.getContent(), StandardCharsets.UTF_8);
	}

	/** The application code of an error answer, or null. */
	public static String getApplicationCode(RestResponse resp) {
		Object code = field(resp, "code");
		return code != null ? code.toString() : null;
	}

	/** The message of the answer's code; UNKNOWN_ERROR with the status when it has none. */
	public static LocMsg getLocMsg(RestResponse resp) {
		ApplicationCode code = ApplicationCode.fromCode(getApplicationCode(resp));
		return code != null ? new LocMsg(code) : new LocMsg(ApplicationCode.UNKNOWN_ERROR_WITH_REASON, "HTTP " + resp.getCode());
	}

	/** The message and the explanation of an error answer. */
	public static Tuple2<String, String> getExplainedResponseMsg(RestResponse resp) {
		Object explain = field(resp, "explain");
		return new Tuple2<String, String>(getResponseMsg(resp), explain != null ? explain.toString() : null);
	}

	public static String generatePaginationParams(Page page) {
		return "start=" + page.getStart() + "&count=" + page.getCount();
	}

	/** The data model (XML) of a records answer {"datamodel","records"}, or null. */
	public static String getDataModel(RestResponse resp) {
		Object dm = field(resp, "datamodel");
		return dm != null ? dm.toString() : null;
	}

	/** The records (JSON array of rows) of a records answer, or null. */
	public static String getDataRecords(RestResponse resp) {
		Object records = field(resp, "records");
		return records == null ? null : records instanceof String ? (String) records : jsonText(records);
	}

	private static String jsonText(Object o) {
		return o instanceof com.ibm.json.java.JSONArray ? ((com.ibm.json.java.JSONArray) o).serialize() : o.toString();
	}
}
