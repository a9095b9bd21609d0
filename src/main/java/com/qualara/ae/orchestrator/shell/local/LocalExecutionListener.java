/*
 * Receives analytic framework callbacks during a local run and relays them to the runner's
 * ExecutionTracker or to the file system. A container with an id is matched against the
 * execution's output containers for that id and written out when marked for export; if none
 * matches, it falls back to a named output-stream container. Messages, progress and data models go
 * straight to the tracker. Container handling requires no-data mode to be off and a tracker to be
 * present, while the other callbacks use shell.tracker without a check.
 */
package com.qualara.ae.orchestrator.shell.local;

import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.analyticframework.api.Message;
import com.qualara.analyticframework.api.MsgType;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.listeners.CancelListener;
import com.qualara.analyticframework.api.listeners.ContainerListener;
import com.qualara.analyticframework.api.listeners.DataModelListener;
import com.qualara.analyticframework.api.listeners.MessageListener;
import com.qualara.analyticframework.api.listeners.ProgressListener;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.Closeable;
import java.util.Collection;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Listeners for local AF execution
 */
public class LocalExecutionListener implements CancelListener, ContainerListener, MessageListener, ProgressListener, DataModelListener {

	private static final Logger log = Logger.getLogger(LocalExecutionListener.class);

	private LocalExecutionContext ctx;
	/**
	 * When the listener is created by LocalExecutionContext, shell and ctx.localEnv are the same
	 * runner.
	 */
	protected LocalShellRunner shell;
	/**
	 * Highest progress forwarded so far; it starts at 0, so only strictly rising values reach the
	 * tracker.
	 */
	private float oldProgress;

	public LocalExecutionListener(LocalShellRunner shell, LocalExecutionContext ctx) {
		this.shell = shell;
		this.ctx = ctx;
	}

	public void onContainer(String id, String channelName, ReadableContainer container) {
		if (ctx.isNoDataMode()) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Current execution is in NO DATA mode. Skip containers... ");
			return;
		}
		if (ctx.localEnv.tracker != null) {
			// A notification without an id is ignored apart from the final debug log.
			if (id != null) {
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Notify interactive container (" + id + "): ");

				// The container is opened before its name is read, and the finally block closes it
				// on every path, including a failed write.
				container.open();
				try {
					String containerName = container.getName();
					Collection<ContainerData> containers = ctx.localEnv.localExecution.getOutputContainersById(id);
					boolean bTrackerNotified = false;
					// match the container by name, or take the single unnamed output container
					int size = containers.size();
					for (ContainerData containerData : containers) {
						String cDataName = containerData.getName();
						// For example, a container named "out" matches an entry named "out", and
						// when the id has exactly one entry with a null name, that entry matches
						// any container name. A match that is not marked for export is still
						// treated as handled, so the fallback is skipped.
						if (containerName.equals(cDataName) || (size == 1 && cDataName == null)) {
							if (containerData.isExport()) {
								Path path = containerData.locationAsPath();
								writeContainer(path, container);
							}
							bTrackerNotified = true;
							break;
						}
					}
					if (!bTrackerNotified) {
						// The fallback looks up output-stream containers by name and wraps the
						// stored location as a Path.
						ContainerData externalContainer = ctx.localEnv.localExecution.getOutputStreamContainerByName(containerName);
						if (externalContainer != null) {
						Path path = new Path(externalContainer.getLocation());
						writeContainer(path, container);
						}
						else if (log.isEnabledFor(Level.WARN)) {
							log.warn("Execution tracker was not notified for container. Container not found " + containerName);
						}
					}
				} finally {
					IOUtils.close(new Closeable[] { container });
				}

			}
		}
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Container notification done");
		}

	}

	private void writeContainer(Path path, ReadableContainer container) {
		ExecutionInfo info = ctx.localEnv.setting.getExecutionInfo();
		FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
		// A relative path such as results/a.csv is appended to the context path, while an absolute
		// one is kept. The parent folder is created before the file is written.
		Path newPath = path.isAbsolute() ? path : info.getContextPath().concat(path);
		fs.createFolder(newPath.dropLast(), true);
		fs.createFile(container.asInputStream(), newPath, true);
	}

	public void onCancel() {
	}

	public void onMessage(String moduleId, String componentId, Message message) {
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Component message [" + moduleId + ":" + componentId + ":" + message.getMsgType() + "]" + message.getLocMsg());
		}
		// When the af.warn.messages.as.errors setting is "true", in any letter case, a WARN
		// message throws LocException and never reaches the tracker.
		if ("true".equalsIgnoreCase(Config.getString("af.warn.messages.as.errors")) && message.getMsgType() == MsgType.WARN) {
			throw new LocException(message.getLocMsg());
		}
		shell.tracker.notifyMessage(message.getLocMsg());
	}

	public void onProgress(final float progress) {
		// For example, the values 0.2, 0.1 and 0.5 forward 0.2 and 0.5; 0.1 is dropped.
		if (progress > oldProgress) {
			this.oldProgress = progress;
			shell.tracker.notifyProgress(new ExecutionProgress() {
				public float getPercent() {
					return progress;
				}
			});
		}
	}

	public void onDataModel(String id, String channelName, DataModel dataModel) {
		shell.tracker.notifyDataModel(dataModel);
	}

}
