package com.qualara.ae.talanguage.asl;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.asl.exception.EvaluationException;

import java.nio.charset.Charset;

/**
 * ASL function detectLanguage: the ISO 639 code of the language a text is written in ("en",
 * "fr", ...), found by ICU's charset detector from the text encoded in a charset of its script;
 * null when no language is recognised or the text is missing.
 */
public class DetectLanguage extends FunctionDef {

	private static final String[] CHARSETS = {"windows-1252", "ISO-8859-2", "windows-1251", "ISO-8859-7",
			"ISO-8859-8", "windows-1256", "Shift_JIS", "GB18030", "EUC-KR"};

	@Override
	public String getName() {
		return "detectLanguage";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(StringType.get(), StringType.get());
	}

	@Override
	public Object apply(Object value) throws EvaluationException {
		if (value == null) {
			return null;
		}
		String text = value.toString();
		for (String name : CHARSETS) {
			Charset cs = Charset.forName(name);
			if (cs.newEncoder().canEncode(text)) {
				CharsetDetector detector = new CharsetDetector();
				detector.setText(text.getBytes(cs));
				for (CharsetMatch m : detector.detectAll()) {
					if (m.getLanguage() != null) {
						return m.getLanguage();
					}
				}
			}
		}
		return null;
	}
}
