package com.qualara.ae.client.local;

import com.qualara.ae.client.DataSourceApi;
import com.qualara.ae.client.exception.DataSourceApiException;
import com.qualara.ae.client.meta.DataSourceInfo;
import com.qualara.ae.client.meta.PathInfo;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.User;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Locale;

/**
 * The in-process DataSourceApi of one user: data sources of the user's consumer, in its store.
 */
public class LocalDataSourceApi implements DataSourceApi {

	private final User user;
	private final Locale locale;

	public LocalDataSourceApi(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}

	/**
	 * Stores the data source (private, authored by the user) with its data model path in the
	 * attribute "dataModel" and its files as a JSON array of {"path","inputSpecification"} in
	 * "dataSourceFiles".
	 */
	public void createDataSource(DataSourceInfo info) throws DataSourceApiException {
		final DataSource ds = new DataSource(info.getName(), false);
		if (info.getDataModel() != null) {
			ds.getAttributes().put("dataModel", info.getDataModel());
		}
		if (info.getDataSourceFiles() != null) {
			JsonWriter files = new JsonWriter(true).openArray();
			for (PathInfo file : info.getDataSourceFiles()) {
				files.openObject().field("path", file.getPath())
						.field("inputSpecification", file.getInputSpecification()).closeObject();
			}
			ds.getAttributes().put("dataSourceFiles", files.closeArray().toString());
		}
		run(new TxScope<Boolean>() {
			@Override
			public Boolean wrap(Store store) {
				store.getDataSourceStore().createDataSource(ds, new Principal(user.getName(), Principal.Type.USER));
				return true;
			}
		});
	}

	/** Removes the data source of that name, if there is one. */
	public void deleteDataSource(final String name) throws DataSourceApiException {
		run(new TxScope<Boolean>() {
			@Override
			public Boolean wrap(Store store) {
				return store.getDataSourceStore().deleteDataSource(name);
			}
		});
	}

	private void run(TxScope<Boolean> scope) throws DataSourceApiException {
		try {
			ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(user.getConsumer())
					.<Boolean>getTransaction().run(scope);
		} catch (PersistenceException e) {
			throw new DataSourceApiException(e.getLocMsg(), e);
		}
	}
}
