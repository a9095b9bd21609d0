/*
 * Finds the configuration files of one Hadoop-ecosystem component by trying up to three folders in
 * turn and returning the files whose names end with that component's extension. The standalone
 * folder under the `config.folder.path` system property is searched first. Only if it yields
 * nothing is either the Cloudera process folder or the component's /etc folder searched. `find`
 * builds the result list and `populate` appends matches to it.
 */
package com.qualara.ae.hadoopcommon;

import com.qualara.utilities.config.Config;
import com.qualara.utilities.strings.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class ConfigLocator {
	private static final Logger log = Logger.getLogger(ConfigLocator.class);
	
	/**
	 * Each constant holds the three strings `find` needs; HADOOP and YARN share the same /etc
	 * folder.
	 */
	public enum Component {
		// Standalone folder, /etc folder and file extension of each component's config
		HADOOP("hadoop-conf", "/etc/hadoop/conf", ".xml"),
		HIVE("hive-conf", "/etc/hive/conf", ".xml"), 
		HBASE("hbase-conf", "/etc/hbase/conf", ".xml"), 
		SPARK("spark-conf", "/etc/spark/conf", ".conf"), 
		YARN("yarn-conf", "/etc/hadoop/conf", ".xml");

		public String getStandaloneLocation() {
			return standaloneLocation;
		}

		public String getEtcLocation() {
			return etcLocation;
		}

		public String getFileExtension() {
			return fileExtension;
		}

		private String standaloneLocation = null;
		private String etcLocation = null;
		private String fileExtension = null;

		Component(String standaloneLocation, String etcLocation, String fileExtension) {
			this.standaloneLocation = standaloneLocation;
			this.etcLocation = etcLocation;
			this.fileExtension = fileExtension;
		}

	}

	private ConfigLocator() {
	}

	/**
	 * Always returns a list, never null; a null component or no match anywhere gives an empty
	 * list.
	 */
	public static Collection<File> find(Component component) {
		List<File> list=new ArrayList<File>();
		if (component != null) {
			/*
			 * start with the config.folder.path using the appropriate conf directory standalone
			 * e.g. src/../hadoop-conf
			 */
			String standaloneLocation = component.getStandaloneLocation();
			// With the property unset and HIVE, this resolves to "./hive-conf".
			String folder = System.getProperty("config.folder.path", ".") + File.separator + standaloneLocation;
			populate(list,new File(folder), component.getFileExtension());
			// Any match in the standalone folder stops the search here.
			if (list.size() == 0) {
				String clouderProcessDir = Config.getString("cloudera.process.conf.dir");
              if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("cloudera.process.conf.dir is " + clouderProcessDir);
              }
				// A non-empty Cloudera folder setting rules out the /etc fallback, even when that
				// folder yields no files.
				if (!StringUtils.isEmpty(clouderProcessDir)) {
					String confFolder = clouderProcessDir + File.separator + standaloneLocation;
					/* Hadoop config files are taken from the YARN folder here. */
					if (component == Component.HADOOP)
					{
						confFolder = clouderProcessDir + File.separator + Component.YARN.getStandaloneLocation();
					}
                  if (log.isEnabledFor(Level.DEBUG)) {
                    log.debug("cloudera.process.conf.dir is " + confFolder + "********" + component.name());
                  }
					populate(list,new File(confFolder), component.getFileExtension());
				} else {
					// fall back to the /etc location
					String etcLocation = component.getEtcLocation();
					try {
						// On IOException the error is only logged and the list stays empty.
						populate(list,new File(etcLocation).getCanonicalFile(), component.getFileExtension());
					} catch (IOException e) {
                      if (log.isEnabledFor(Level.ERROR)) {
                        log.error("Cannot create a canonical file name from " + etcLocation);
                      }
					}
				}
			}
		}
		return list;
	}

	/**
	 * Appends to the given list and never clears it; a missing folder, or `listFiles` returning
	 * null, leaves it unchanged. The suffix test is case-sensitive, and any entry whose name ends
	 * with the extension is added, directories included.
	 */
	private static void populate(List<File> list, File folder, final String fileExtension) {
		if (folder.exists()) {
			File[] files = folder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(fileExtension);
				}
			});
			if (files != null) {
				list.addAll(Arrays.asList(files));
			}
		}
	}
}
