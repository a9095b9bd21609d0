/*
 * Builds the folder lists a job ships with: library and extension folders, application folders, a
 * class-path folder and caller-supplied shared files. All of them sit under the parent of the
 * configured root folder plus an optional cluster segment. Each per-OS folder pair comes from
 * "hadoop.nodes.os.architecture", parsed by getSupportedOsArchitecture. When that setting yields
 * no pairs, a single linux/64 layout is used.
 */
package com.qualara.ae.mapreduce.common;

import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobResources;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.path.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AnalyticExecutionHelpers {

	private static final String HADOOP_NODES_OS_ARCHITECTURE = "hadoop.nodes.os.architecture";

	public static JobResources loadResources(final JobProperties props,
			final Collection<String> sharedResources) {

		// The cluster name is read once, when loadResources is called; it becomes "" when unset,
		// or "/name" so it can be spliced straight between path segments.
		final String clusterName = Config.getString("ae.cluster.name") == null ? ""
				: "/" + Config.getString("ae.cluster.name");

		return new JobResources() {

			@Override
			public Collection<String> getPathFolders() {

				// The root folder is read from the job properties on every call, and its last part
				// is dropped, so "/a/b/root" gives "/a/b".
				String parent = (new Path(props.get("root.folder.path")))
						.dropLast().toString();

				List<String> list = new ArrayList<String>();

				list.add(parent + clusterName + "/"
						+ Config.getString("af.components.path"));

				Collection<Tuple2<String, String>> osArchTuples = getSupportedOsArchitecture(Config
						.getString(HADOOP_NODES_OS_ARCHITECTURE));

				if (osArchTuples.size() > 0) {
					// For each (os, arch) pair, such as ("linux", "64"), this adds ".../<bin
					// path>/linux/lib_64" and ".../<bin path>/linux/ext_64".
					for (Tuple2<String, String> tpl : osArchTuples) {
						list.add(parent + clusterName
								+ "/"
								+ Config.getString("component.framework.bin.path")
								+ '/' + tpl._1() + "/lib_" + tpl._2());

						list.add(parent + clusterName
								+ "/"
								+ Config.getString("component.framework.bin.path")
								+ '/' + tpl._1() + "/ext_" + tpl._2());
					}
				} else {
					list.add(parent
							+ clusterName
							+ "/"
							+ Config.getString("component.framework.bin.path")
							+ "/linux/lib_64");

					list.add(parent
							+ clusterName
							+ "/"
							+ Config.getString("component.framework.bin.path")
							+ "/linux/ext_64");
				}

				return list;
			}

			@Override
			public Collection<String> getAppFolders() {

				String parent = (new Path(props.get("root.folder.path")))
						.dropLast().toString();

				List<String> list = new ArrayList<String>();

				list.add(parent + clusterName + "/"
						+ Config.getString("af.components.path"));

				Collection<Tuple2<String, String>> osArchTuples = getSupportedOsArchitecture(Config
						.getString(HADOOP_NODES_OS_ARCHITECTURE));

				if (osArchTuples.size() > 0) {

					// Unlike getPathFolders, this adds one "app_" folder per pair and no lib or
					// ext folders.
					for (Tuple2<String, String> tpl : osArchTuples) {
						list.add(parent
								+ clusterName
								+ "/"
								+ Config.getString("component.framework.bin.path")
								+ '/' + tpl._1() + "/app_" + tpl._2());

					}
				} else {
					list.add(parent
							+ clusterName
							+ "/"
							+ Config.getString("component.framework.bin.path")
							+ "/linux/app_64");

				}

				return list;
			}

			@Override
			public Collection<String> getClassPathFiles() {
				return Arrays.asList(getHDFSClassFolderPath());
			}

			@Override
			public Collection<String> getSharedFiles() {
				// The caller's collection is handed back as given, so later changes to it show
				// through.
				return sharedResources;
			}
		};
	}

	public static String getHDFSClassFolderPath() {

		final String clusterName = Config.getString("ae.cluster.name") == null ? ""
				: "/" + Config.getString("ae.cluster.name");

		// Unlike loadResources, this reads the root from Config rather than from job properties,
		// with a fixed default.
		String analyticRoot = Config.getString("root.folder.path",
				"/user/hdpadmin/analytic-root");

		// Trims the last part only when a slash sits past index 0, so "/x/analytic-root" becomes
		// "/x", while "/root" or "root" stay whole.
		if (analyticRoot != null && analyticRoot.lastIndexOf("/") > 0) {
			analyticRoot = analyticRoot.substring(0,
					analyticRoot.lastIndexOf("/"));
		}

		return analyticRoot + clusterName + "/classpath";
	}

	public static List<Tuple2<String, String>> getSupportedOsArchitecture(
			String rawProp) {
		List<Tuple2<String, String>> results = new ArrayList<>();
		if (rawProp != null) {
			// "linux|64,aix|32" gives (linux,64) and (aix,32); an entry with no pipe or a leading
			// pipe is skipped, and the text after the first pipe is kept whole.
			for (String rawTpl : rawProp.split(",")) {
				int pipeIndex = -1;
				if ((pipeIndex = rawTpl.indexOf('|')) > 0) {
					results.add(new Tuple2<String, String>(rawTpl.substring(0,
							pipeIndex), rawTpl.substring(pipeIndex + 1)));
				}
			}
		}
		return results;
	}

}
