package com.qualara.ae.localclient;

import com.qualara.ae.client.Page;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.records.RecordChannelSpec;
import com.qualara.ae.client.meta.records.RecordIteratorSpec;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.persistence.DataSourcesStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.security.Group;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;
import java.util.Set;

/**
 * Checks and conversions shared by the local APIs: permissions on data sources and projects,
 * paging, record channels.
 */
public class LocalHelper {

	public enum DataSourcePermissionLevel {
		read, write
	}

	public enum ProjectPermissionLevel {
		read, write
	}

	private LocalHelper() {
	}

	/**
	 * Whether the user may read or write the data source of the user's consumer. Reading needs a
	 * public data source, authorship or MANAGE.ANY.DATASOURCE; writing needs MANAGE.ANY.DATASOURCE,
	 * or MANAGE.DATASOURCE and authorship. An unknown data source gives false.
	 */
	public static boolean validateDSPermissions(final User user, final String dsName, final DataSourcePermissionLevel level) {
		if (user.getPermissions().implies(Permissions.of(PermissionsDef.MANAGE_ANY_DATASOURCE))) {
			return true;
		}
		StoreProvider stores = ServiceRegistrar.get().getServiceOrNull(StoreProvider.class);
		if (stores == null) {
			return false;
		}
		Transaction<Boolean> tx = stores.createForConsumer(user.getConsumer()).getTransaction();
		return tx.run(new TxScope<Boolean>() {
			@Override
			public Boolean wrap(Store store) {
				DataSourcesStore dsStore = store.getDataSourceStore();
				DataSource ds = dsStore.getDataSource(dsName);
				if (ds == null) {
					return false;
				}
				boolean author = isAuthor(user, dsStore.getDataSourceAuthors(dsName));
				if (level == DataSourcePermissionLevel.read) {
					return ds.isPublic() || author;
				}
				return author && user.getPermissions().implies(Permissions.of(PermissionsDef.MANAGE_DATASOURCE));
			}
		});
	}

	private static boolean isAuthor(User user, Collection<Principal> authors) {
		if (authors != null) {
			for (Principal p : authors) {
				if (p.isUser() ? p.getName().equals(user.getName()) : user.getGroups().contains(new Group(p.getName()))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A project of the projects store may be read by its principals (the user or one of its
	 * groups), written by those holding MANAGE.PROJECT, and read and written by holders of
	 * MANAGE.ANY.PROJECT; a project the store does not know needs MANAGE.PROJECT or
	 * MANAGE.ANY.PROJECT for writing only.
	 * @throws ApiException SECURITY_PERMISSION_REQUIRED when the user may not
	 */
	public static void validateProjectPermissions(final User user, final String projectName, ProjectPermissionLevel level) {
		if (user.getPermissions().implies(Permissions.of(PermissionsDef.MANAGE_ANY_PROJECT))) {
			return;
		}
		if (level == ProjectPermissionLevel.write && !user.getPermissions().implies(Permissions.of(PermissionsDef.MANAGE_PROJECT))) {
			throw new ApiException(ApplicationCode.SECURITY_PERMISSION_REQUIRED);
		}
		StoreProvider stores = ServiceRegistrar.get().getServiceOrNull(StoreProvider.class);
		if (stores == null) {
			return;
		}
		Transaction<Set<String>> tx = stores.createForConsumer(user.getConsumer()).getTransaction();
		final Set<String> principals = tx.run(new TxScope<Set<String>>() {
			@Override
			public Set<String> wrap(Store store) {
				return store.getProjectStore().getPrincipals(projectName);
			}
		});
		if (principals != null && !principals.contains(user.getName())
				&& user.getGroups().stream().noneMatch(g -> principals.contains(g.getName()))) {
			throw new ApiException(ApplicationCode.SECURITY_PERMISSION_REQUIRED);
		}
	}

	/** Whether a user or group name may be used: not empty, without path separators or control characters. */
	public static boolean validateName(String name) {
		return name != null && !name.trim().isEmpty() && name.chars().noneMatch(c -> c == '/' || c == '\\' || Character.isISOControl(c));
	}

	/** The page asked for, with a negative start made 0; no page, or no count, means all items. */
	public static Page validatePageInfo(Page page) {
		if (page == null) {
			return new Page(0, Integer.MAX_VALUE);
		}
		int start = Math.max(0, page.getStart());
		int count = page.getCount() > 0 ? page.getCount() : Integer.MAX_VALUE;
		return new Page(start, count);
	}

	/** The client view of an engine record channel. */
	public static RecordChannelSpec toRecordChannelSpec(final RecordChannel channel) {
		return new RecordChannelSpec() {
			@Override
			public String getName() {
				return channel.getName();
			}

			@Override
			public DataModel getDataModel() {
				return channel.getDataModel();
			}

			@Override
			public RecordIteratorSpec getRecordIterator() {
				final RecordIterator<? extends Record> it = channel.getRecordIterator();
				return new RecordIteratorSpec() {
					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					@Override
					public Record next() {
						return it.next();
					}

					@Override
					public float getProgress() {
						return it.getProgress();
					}
				};
			}
		};
	}
}
