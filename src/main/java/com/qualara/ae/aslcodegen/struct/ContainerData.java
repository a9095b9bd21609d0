package com.qualara.ae.aslcodegen.struct;

import com.qualara.ae.sharedobjectmodel.locations.ContainerFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.analyticframework.api.container.ContainerLocality;
import com.qualara.utilities.path.Path;

/**
 * A named container (a zip of side results, e.g. a model) a component reads or writes, and where
 * it is. An export container is also handed to the application.
 */
public class ContainerData implements ContainerLocality {
	private final String name;
	private final String location;
	private final boolean export;

	public ContainerData(String name, String location, boolean export) {
		this.name = name;
		this.location = location;
		this.export = export;
	}

	/** A container at the path of a file location. */
	public ContainerData(FileLocInfo location, String name, boolean export) {
		this(name, location.getPath().asString(), export);
	}

	/** The container's location. */
	public ContainerFileLocInfo getLocInfo() {
		return new ContainerFileLocInfo(locationAsPath());
	}

	public String getName() {
		return name;
	}

	public String locationAsString() {
		return location;
	}

	public String getLocation() {
		return location;
	}

	public Path locationAsPath() {
		return new Path(location);
	}

	public boolean isExport() {
		return export;
	}

	@Override
	public String toString() {
		return name + "@" + location;
	}
}
