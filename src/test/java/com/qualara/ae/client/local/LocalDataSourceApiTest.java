/*
 * Creates and deletes a data source through LocalDataSourceApi on a server that loads only service
 * definitions and the embedded store. After each call it reads the consumer's store directly, each
 * read in its own transaction, to check the stored attributes, the recorded author and, finally,
 * the removal.
 */
package com.qualara.ae.client.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.qualara.ae.client.meta.DataSourceInfo;
import com.qualara.ae.client.meta.PathInfo;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A data source created and deleted through the client API lands in and leaves the consumer's store. */
class LocalDataSourceApiTest {

	@TempDir
	java.nio.file.Path tmp;

	@Test
	void createThenDelete() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,embeddedstore");
		// The store is kept under the test's temporary folder.
		settings.setProperty("root.folder.path", tmp.toString());
		ServerMain server = ServerMain.start(settings);
		try {
			// bob is given no permissions.
			User bob = new User(new Consumer("c1"), "bob");
			LocalDataSourceApi api = new LocalDataSourceApi(bob, Locale.ENGLISH);
			DataSourceInfo info = new DataSourceInfo("ds");
			info.setDataModel("p/model.xml");
			// One file with an input specification of "{}". Its attribute is stored as the JSON
			// array checked below.
			info.setDataSourceFiles(Collections.singletonList(new PathInfo("p/data.csv").withInputSpecification("{}")));
			api.createDataSource(info);
			StoreProvider stores = ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(bob.getConsumer());
			DataSource ds = stores.<DataSource>getTransaction().run(s -> s.getDataSourceStore().getDataSource("ds"));
			assertEquals("p/model.xml", ds.getAttributes().get("dataModel"));
			assertEquals("[{\"path\":\"p/data.csv\",\"inputSpecification\":\"{}\"}]", ds.getAttributes().get("dataSourceFiles"));
			// The author recorded for the data source is the calling user.
			assertEquals("bob", stores.<String>getTransaction()
					.run(s -> s.getDataSourceStore().getDataSourceAuthors("ds").iterator().next().getName()));
			api.deleteDataSource("ds");
			// After deletion, the store returns null for the name.
			assertNull(stores.<DataSource>getTransaction().run(s -> s.getDataSourceStore().getDataSource("ds")));
		} finally {
			// Stopping in finally shuts the server down even when an assertion fails.
			server.stop();
		}
	}
}
