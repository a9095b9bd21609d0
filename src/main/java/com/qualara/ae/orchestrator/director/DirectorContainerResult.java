/*
 * Represents a director shell's container file as a CONTAINER result. Callers can get it as a
 * container channel made by the registered ContainerReader, or as the raw file bytes read as the
 * stored user. It has no record channel and holds nothing that close must release.
 */
package com.qualara.ae.orchestrator.director;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.containers.ContainerReader;
import com.qualara.analyticframework.api.container.ContainerLocality;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * Result which is a container file a director shell produced, read through the container reader
 * as the user who ran it.
 */
public class DirectorContainerResult extends DirectorExecutionResults.Result {

	protected User user;
	protected Locale locale;
	protected Path containerPath;

	public DirectorContainerResult(User user, Locale locale, Path container) {
		// The location is the path as a string, which toString shows.
		super(container.asString());
		this.type = ResultType.CONTAINER;
		this.user = user;
		this.locale = locale;
		// initContainer is called from the constructor, so an override in a subclass runs before
		// that subclass's own fields are initialized.
		initContainer(user, locale, container);
	}

	/**
	 * Keeps the container's path.
	 */
	protected void initContainer(User user, Locale locale, Path container) {
		this.containerPath = container;
	}

	@Override
	public ContainerChannel asContainerChannel() {
		ContainerReader containerReader = ServiceRegistrar.get().getService(ContainerReader.class);
		// The channel has a single locality: the path as a URI, named after its last part. For
		// example, a path ending in sales.cont gives the name sales.cont.
		final String name = containerPath.lastPart();
		return containerReader.makeContainerChannel(user, locale, Collections.singleton(new ContainerLocality() {
			@Override
			public String getLocation() {
				return containerPath.asUri();
			}

			@Override
			public String getName() {
				return name;
			}
		}));
	}

	/**
	 * The container file's bytes.
	 */
	@Override
	public InputStream asInputStream() {
		// Each call opens a new stream that the caller must close.
		return ServiceRegistrar.get().getService(FileSystemProvider.class).createWithUser(user).readFile(containerPath);
	}

	/**
	 * A container carries no records.
	 */
	@Override
	public RecordChannel asRecordChannel() {
		return null;
	}

	/**
	 * No stream is kept by this object, so there is nothing to close here.
	 */
	@Override
	public void close() throws IOException {
	}

	@Override
	public String toString() {
		return "DirectorContainerResult [location=" + location + "]";
	}
}
