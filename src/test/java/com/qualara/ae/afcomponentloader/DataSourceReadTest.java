/*
 * Checks that a program reading a file data source by name gets its rows and data model, and that
 * another user of the same consumer is refused. start boots a server whose root, temp and
 * repository folders all lie under the test's temporary folder. createDataSource then looks
 * services up in the registrar, so it needs a started server; it stores project "p" with a CSV
 * file and a data model and registers them as data source "ds" for one user. run submits a program
 * through that user's client and returns its status.
 */
package com.qualara.ae.afcomponentloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.client.ApiStub;
import com.qualara.ae.client.local.LocalDataSourceApi;
import com.qualara.ae.client.local.LocalFileApi;
import com.qualara.ae.client.meta.DataSourceInfo;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.client.meta.PathInfo;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** read({"dataSource": ...}) reads a file data source through the "file" read provider; a stranger is refused. */
public class DataSourceReadTest {

	/**
	 * JUnit creates this folder for each test and deletes it afterwards.
	 */
	@TempDir
	java.nio.file.Path tmp;

	/**
	 * more is appended right after "csvwriter", so a non-empty value must begin with a comma, as
	 * in ",orcinput"; "" leaves the list unchanged.
	 */
	public static ServerMain start(java.nio.file.Path tmp, String more) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,embeddedstore,afcomponentloader,pathservice,objectstore,"
				+ "localfilesystem,securityprovidermanager,ldapauthenticationprovider,fsprojectversioning,notification,"
				+ "fshistorystore,defaultenvselector,orchestrator,localClient,aslfunctionsprovider,iodata,"
				+ "delimitedparser,csvwriter" + more);
		// All three paths resolve under tmp, so the server keeps its files inside the test folder.
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		settings.setProperty("ta.repository.path", tmp.resolve("ta").toString());
		return ServerMain.start(settings);
	}

	/** Creates the file data source "ds" of the user: one CSV file without header and its data model. */
	public static void createDataSource(User user, String text) throws Exception {
		// The project must exist before files are created under "p/".
		ServiceRegistrar.get().getService(ProjectFileManipulator.class).createProject(user, "p");
		LocalFileApi files = new LocalFileApi(user, Locale.ENGLISH);
		files.createFile(new Path("p/d.csv"), new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true);
		// The model declares two string fields, text and lang, one for each column of a CSV row.
		files.createFile(new Path("p/d.xml"), new ByteArrayInputStream(("<DataModel><Fields count=\"2\">"
				+ "<Field name=\"text\" storage=\"string\"/><Field name=\"lang\" storage=\"string\"/></Fields></DataModel>")
				.getBytes(StandardCharsets.UTF_8)), true);
		DataSourceInfo ds = new DataSourceInfo("ds");
		ds.setDataModel("p/d.xml");
		// The input specification picks the csv parser with an empty config; the CSV text has no
		// header line, so every line is a data row.
		ds.setDataSourceFiles(Collections.singletonList(new PathInfo("p/d.csv")
				.withInputSpecification("{ \"parser\":{ \"name\":\"csv\", \"config\":{ } } }")));
		new LocalDataSourceApi(user, Locale.ENGLISH).createDataSource(ds);
	}

	/**
	 * Only the program and the synchronous flag are overridden; the test reads the output file as
	 * soon as submitExecution returns, so it relies on the execution having finished by then.
	 */
	static ExecutionStatus run(ApiStub client, final String asl) throws Exception {
		return client.getAnalyticApi().submitExecution(new ExecutionInfo() {
			public String getProgram() {
				return asl;
			}

			public boolean isAsynchronous() {
				return false;
			}
		}, null);
	}

	@Test
	void readsAFileDataSource() throws Exception {
		ServerMain server = start(tmp, "");
		try {
			// bob and eve share consumer c1 and the same default permissions; the only difference
			// is that createDataSource runs for bob.
			User bob = new User(new Consumer("c1"), "bob").withPermissions(Permissions.of(PermissionsDef.DEFAULT_USER_PERMISSIONS));
			User eve = new User(new Consumer("c1"), "eve").withPermissions(Permissions.of(PermissionsDef.DEFAULT_USER_PERMISSIONS));
			// The first value is quoted because it holds a comma, and the expected output keeps
			// that quoting.
			createDataSource(bob, "\"good, fast\",en\nslow,en\n");
			LocalClientService clients = ServiceRegistrar.get().getService(LocalClientService.class);
			String asl = "read({\"dataSource\": \"ds\"}) -> write({\"location\": \"" + tmp.resolve("out.csv") + "\"})";
			ExecutionStatus status = run(clients.getClient(bob, Locale.ENGLISH), asl);
			assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), status.getStatusCode().getCode());
			assertEquals("\"good, fast\",en\nslow,en\n", new String(Files.readAllBytes(tmp.resolve("out.csv")), StandardCharsets.UTF_8));
			// The write also leaves a data model file named after the output beside it; finding
			// field lang there shows the model came from the data source.
			assertTrue(Files.readString(tmp.resolve("datamodel_out.csv.xml")).contains("name=\"lang\""));
			// eve's refusal is thrown as a LocException instead of coming back as a failed status.
			LocException e = assertThrows(LocException.class, () -> run(clients.getClient(eve, Locale.ENGLISH), asl));
			assertEquals(ApplicationCode.SECURITY_PERMISSION_REQUIRED, e.getLocMsg().getMsgId());
		} finally {
			// Runs even when an assertion fails, so no server is left running for the next test.
			server.stop();
		}
	}
}
