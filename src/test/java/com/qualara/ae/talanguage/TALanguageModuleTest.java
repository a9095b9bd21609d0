/*
 * Starts the talanguage module next to the ASL function provider and checks that programs compiled
 * against the registered functions can call detectLanguage. The three sentences must come back as
 * en, fr and de, and text with no language gives null.
 */
package com.qualara.ae.talanguage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.qualara.ae.asl.compiler.AslCompiler;
import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ServerMain;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class TALanguageModuleTest {

	@Test
	void bootAddsDetectLanguageToTheProgramFunctions() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "talanguage,aslfunctionsprovider");
		ServerMain server = ServerMain.start(settings);
		try {
			// The compiler takes its functions from the registry, so detectLanguage resolves only
			// because talanguage was booted.
			AslRuntime rt = new AslCompiler(ServiceRegistrar.get().getService(FunctionHolder.class)).compile(
					"val en = detectLanguage(\"The weather is fine and the children are playing in the garden with their friends.\")\n"
					+ "val fr = detectLanguage(\"Les enfants jouent dans le jardin avec leurs amis et la maison est tr\u00e8s belle.\")\n"
					+ "val de = detectLanguage(\"Die Kinder spielen mit ihren Freunden in dem Garten und das Haus ist sehr sch\u00f6n.\")\n"
					+ "val none = detectLanguage(\"12345\")");
			assertEquals("en", rt.getValue("en"));
			assertEquals("fr", rt.getValue("fr"));
			assertEquals("de", rt.getValue("de"));
			// Digits alone carry no language, so the value is null rather than a guessed code.
			assertNull(rt.getValue("none"));
		} finally {
			server.stop();
		}
	}
}
