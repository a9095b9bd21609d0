/*
 * Checks the ASL text that TaClientUtils builds for extraction and interactive scoring, and runs
 * extractions against a server started with the local TA client module. The builder test only
 * inspects generated text and needs no server. The other two tests share the start helper, which
 * also points the TA repository into the test's temp folder. Each creates a small three-document
 * CSV data source with a language column, runs an extraction into a named session and checks what
 * the session's repository holds or answers.
 */
package com.qualara.ae.taclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.spss.textanalytics.DocInfo;
import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.catbuilder.api.CategoryBuilderAPI;
import com.qualara.ae.aslhelpers.AslFragment;
import com.qualara.ae.afcomponentloader.DataSourceReadTest;
import com.qualara.ae.aslhelpers.AslProgram;
import com.qualara.ae.client.ApiStub;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.taclient.exception.TaClientApiException;
import com.qualara.ae.taclient.local.LocalTaClient;
import com.qualara.ae.taclient.service.LocalTaClientService;
import com.qualara.ta.common.TAProperties;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaClientUtilsTest {

	/**
	 * A default-permission user of consumer c1 that every server-backed test acts as.
	 */
	private static final User USER = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.DEFAULT_USER_PERMISSIONS));

	@TempDir
	Path tmp;

	/**
	 * Joins the text of every fragment in order, so assertions can match the program as one
	 * string.
	 */
	private static String text(AslProgram p) {
		StringBuilder sb = new StringBuilder();
		for (AslFragment f : p.getFragments(true)) {
			sb.append(f.toASLText());
		}
		return sb.toString();
	}

	@Test
	void buildsExtractionAndScoringAsl() {
		Properties props = new Properties();
		props.setProperty("dataSourceName", "ds");
		props.setProperty("buildLinksSemantic", "true");
		String asl = text(TaClientUtils.Extraction.getAslProgram("p", "s", props));
		// The program starts by reading the named data source and piping it into ta with an array
		// of settings.
		assertTrue(asl.startsWith("read({\"dataSource\":\"ds\"}) -> ta([{"), asl);
		// A string property of "true" must come out as a JSON boolean, and outputFormat is "none"
		// even though it was never set.
		assertTrue(asl.contains("\"buildLinksSemantic\":true") && asl.contains("\"outputFormat\":\"none\"")
				&& asl.endsWith("},null,null])\n"), asl);

		props.setProperty("spssmlContainerLocation", "model");
		asl = text(TaClientUtils.InteractiveScoring.getAslProgram("p", "s", props));
		assertTrue(asl.contains(" -> tascoringv2:tascoringv2({") && asl.contains("\"inputContainers\":[{\"type\":\"spssml\",\"name\":\"model\"}]")
				&& asl.contains(" -> write({\"dataDestination\":\"interactiveScoring.csv\",\"backslashEscape\":true})")
				|| asl.contains("\"backslashEscape\":true,\"dataDestination\":\"interactiveScoring.csv\""), asl);

		// Once dataCacheName is set, both builders refuse the same properties that they accepted
		// just above.
		props.setProperty("dataCacheName", "tacache");
		assertThrows(TaClientApiException.class, () -> TaClientUtils.Extraction.getAslProgram("p", "s", props));
		assertThrows(TaClientApiException.class, () -> TaClientUtils.InteractiveScoring.getAslProgram("p", "s", props));
	}

	private static final String DOCS = "Good coffee, fast service\nslow service\nfast\n";

	private ServerMain start() throws Exception {
		ServerMain server = DataSourceReadTest.start(tmp, ",localTaClient");
		// Set after the server starts so repository files land in tmp/ta; the trailing comment
		// says the value is read only once per JVM.
		TAProperties.LOCAL_FINAL_REPOSITORY_PATH = tmp.resolve("ta").toString(); // read once per JVM
		return server;
	}

	/** The extraction over a data source runs synchronously and leaves its documents in the session's repository. */
	@Test
	void runsAnExtractionSynchronously() throws Exception {
		ServerMain server = start();
		try {
			ApiStub client = ServiceRegistrar.get().getService(LocalClientService.class).getClient(USER, Locale.ENGLISH);
			// Adds ",en" to each line as a language column and quotes the first text, because its
			// own comma would otherwise split it.
			DataSourceReadTest.createDataSource(USER, DOCS.replace("\n", ",en\n").replace("Good coffee, fast service", "\"Good coffee, fast service\""));
			Properties props = new Properties();
			props.setProperty("dataSourceName", "ds");
			props.setProperty("sessionName", "s1");
			TaClientUtils.syncExecuteASL(client, null, TaClientUtils.Extraction.getAslProgram("p", "s1", props), null);
			// The repository keeps one line per document, with the language column and the CSV
			// quoting removed, so it equals DOCS.
			assertEquals(DOCS, Files.readString(tmp.resolve("ta/s1/documents.txt")));
			// category building needs the engine's own category builder: refused
			assertThrows(LocException.class, () -> TaClientUtils.syncExecuteASL(client, null,
					TaClientUtils.CategoryBuilder.getAslProgram("p", new CategoryBuilderAPI.CategoryParams()), null));
		} finally {
			server.stop();
		}
	}

	/** The client of the local TA client service runs an extraction and answers from its repository. */
	@Test
	void localTaClientAnswersFromTheStart() throws Exception {
		ServerMain server = start();
		try {
			LocalTaClient ta = ServiceRegistrar.get().getService(LocalTaClientService.class).getClient(USER, Locale.ENGLISH);
			DataSourceReadTest.createDataSource(USER, "\"Good coffee, fast service\",en\nslow service,en\nfast,en\n");
			Properties props = new Properties();
			props.setProperty("dataSourceName", "ds");
			props.setProperty("sessionName", "s2");
			ta.executeTA(props);
			// Two of the three documents contain "service", so the total is 2; the page number
			// asserted here is also 2.
			PagedResult<DocInfo> docs = ta.getDocs("s2", DocInfo.DocSearchKind.TERM, 1, 1, "service");
			assertEquals(2, docs.getTotalElem());
			assertEquals(2, docs.getPageNum());
			// Index 1 picks "slow service", and the match is wrapped in a span carrying the term's
			// type, Unknown.
			assertEquals("slow <span title=\"Unknown - service\" class=\"Unknown\">service</span>",
					ta.getDoc("s2", DocInfo.DocSearchKind.TERM, 1, "service", false));
			// "fast" occurs in the first and third documents.
			assertEquals(2, ta.getNbDocs("s2", "fast"));
			assertThrows(TaClientApiException.class, () -> ta.getNbDocs("nosuch", "fast"));
		} finally {
			server.stop();
		}
	}
}
