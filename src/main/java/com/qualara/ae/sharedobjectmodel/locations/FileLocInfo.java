package com.qualara.ae.sharedobjectmodel.locations;

import com.qualara.utilities.path.Path;

/**
 * A location that is a file.
 */
public class FileLocInfo implements LocInfo {

	protected Path path;

	public FileLocInfo(Path path) {
		this.path = path;
	}

	public Path getPath() {
		return path;
	}

	public FileLocInfo copy() {
		return new FileLocInfo(path);
	}

	public FileLocInfo withPath(Path path) {
		FileLocInfo c = copy();
		c.path = path;
		return c;
	}

	/** The file of the same name in a folder named after the branch, beside the file. */
	public FileLocInfo withBranch(String branch) {
		return withPath(path.dropLast().appendPart(branch).appendPart(path.lastPart()));
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && path.equals(((FileLocInfo) o).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path.asUri();
	}
}
