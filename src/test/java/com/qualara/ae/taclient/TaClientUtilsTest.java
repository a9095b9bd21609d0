package com.qualara.ae.taclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.qualara.ae.aslhelpers.AslFragment;
import com.qualara.ae.aslhelpers.AslFunction;
import com.qualara.ae.aslhelpers.AslProgram;
import com.qualara.ae.client.ApiStub;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.taclient.exception.TaClientApiException;
import com.qualara.utilities.services.ServiceRegistrar;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaClientUtilsTest {

	@TempDir
	Path tmp;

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
		assertTrue(asl.startsWith("read({\"dataSource\":\"ds\"}) -> ta([{"), asl);
		assertTrue(asl.contains("\"buildLinksSemantic\":true") && asl.contains("\"outputFormat\":\"none\"")
				&& asl.endsWith("},null,null])\n"), asl);

		props.setProperty("spssmlContainerLocation", "model");
		asl = text(TaClientUtils.InteractiveScoring.getAslProgram("p", "s", props));
		assertTrue(asl.contains(" -> tascoringv2:tascoringv2({") && asl.contains("\"inputContainers\":[{\"type\":\"spssml\",\"name\":\"model\"}]")
				&& asl.contains(" -> write({\"dataDestination\":\"interactiveScoring.csv\",\"backslashEscape\":true})")
				|| asl.contains("\"backslashEscape\":true,\"dataDestination\":\"interactiveScoring.csv\""), asl);

		props.setProperty("dataCacheName", "tacache");
		assertThrows(TaClientApiException.class, () -> TaClientUtils.Extraction.getAslProgram("p", "s", props));
		assertThrows(TaClientApiException.class, () -> TaClientUtils.InteractiveScoring.getAslProgram("p", "s", props));
	}

	@Test
	void runsAslSynchronously() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,embeddedstore,afcomponentloader,pathservice,objectstore,"
				+ "localfilesystem,securityprovidermanager,ldapauthenticationprovider,fsprojectversioning,notification,"
				+ "fshistorystore,defaultenvselector,orchestrator,localClient,aslfunctionsprovider,iodata,"
				+ "delimitedparser,csvwriter");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		ServerMain server = ServerMain.start(settings);
		try {
			User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.DEFAULT_USER_PERMISSIONS));
			ApiStub client = ServiceRegistrar.get().getService(LocalClientService.class).getClient(user, Locale.ENGLISH);
			Files.write(tmp.resolve("in.csv"), "name,age\nann,31\n".getBytes(StandardCharsets.UTF_8));
			AslProgram p = new AslProgram();
			JSONObject read = new JSONObject();
			read.put("location", tmp.resolve("in.csv").toString());
			read.put("hasHeader", "true");
			JSONObject write = new JSONObject();
			write.put("location", tmp.resolve("out.csv").toString());
			AslFunction r = p.createAslFunction("read", read);
			p.createAslFunction("write", write, r);
			TaClientUtils.syncExecuteASL(client, null, p, null);
			assertTrue(Files.exists(tmp.resolve("out.csv")));

		} finally {
			server.stop();
		}
	}
}
