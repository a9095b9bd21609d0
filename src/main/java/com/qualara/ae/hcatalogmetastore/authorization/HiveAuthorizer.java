package com.qualara.ae.hcatalogmetastore.authorization;

import com.qualara.ae.security.User;

import java.security.PrivilegedExceptionAction;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.FsAction;
import org.apache.hadoop.hive.conf.HiveConf;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Decides whether a user may see a metastore table. With Hive authorization off
 * (hive.security.authorization.enabled) every table is visible; with it on, a table is visible
 * to its owner and to users who may read its storage location.
 */
public class HiveAuthorizer {

	private static final Logger log = Logger.getLogger(HiveAuthorizer.class);

	private final HiveConf hiveConf;
	private final User user;

	public HiveAuthorizer(HiveConf hiveConf, User user) {
		this.hiveConf = hiveConf;
		this.user = user;
	}

	public boolean authorize(final Table table) {
		if (!hiveConf.getBoolVar(HiveConf.ConfVars.HIVE_AUTHORIZATION_ENABLED) || user == null) {
			return true;
		}
		if (user.getName().equals(table.getOwner())) {
			return true;
		}
		if (table.getSd() == null || table.getSd().getLocation() == null) {
			return false;
		}
		try {
			final UserGroupInformation ugi = UserGroupInformation.createRemoteUser(user.getName());
			try {
			return ugi.doAs(new PrivilegedExceptionAction<Boolean>() {
				@Override
				public Boolean run() throws Exception {
					Path location = new Path(table.getSd().getLocation());
					location.getFileSystem(hiveConf).access(location, FsAction.READ);
					return true;
				}
			});
			} finally {
				FileSystem.closeAllForUGI(ugi);
			}
		} catch (Exception e) {
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("No read access to " + table.getDbName() + "." + table.getTableName() + " for " + user.getName(), e);
			}
			return false;
		}
	}
}
