package com.qualara.ae.storagemetrics.provider.impl;

import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.FsInputStream;
import com.qualara.ae.filesystem.FsOutputStream;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.security.User;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A FileSystemProvider that hands every call to the real one and counts the file traffic that
 * changes disk use: after a write, delete or move, the change in size of the paths touched is posted
 * (as an AsyncMetricsUpdater.DiskUsage event) for the owner, the consumer folder under
 * root.folder.path that holds the path. Paths outside that folder have no owner and are not counted.
 */
public class FSMetricsProvider implements FileSystemProvider {

	private final FileSystemProvider fs;

	public FSMetricsProvider(FileSystemProvider fs) {
		this.fs = fs;
	}

	@Override
	public FileSystemProvider createWithUser(User user) {
		return new FSMetricsProvider(fs.createWithUser(user));
	}

	@Override
	public boolean isLocal() {
		return fs.isLocal();
	}

	@Override
	public boolean exists(Path path) throws FileSystemException {
		return fs.exists(path);
	}

	@Override
	public FileSystemMeta getMetaData(Path path) throws FileSystemException {
		return fs.getMetaData(path);
	}

	@Override
	public List<Path> readFolder(Path path) throws FileSystemException {
		return fs.readFolder(path);
	}

	@Override
	public void createFolder(Path path, boolean createParents) throws FileSystemException {
		fs.createFolder(path, createParents);
	}

	@Override
	public FsOutputStream createFile(final Path path, boolean overwrite) throws FileSystemException {
		final long before = diskUse(fs, path);
		return new FsOutputStream(fs.createFile(path, overwrite)) {
			private boolean closed = false;

			@Override
			public void close() throws IOException {
				super.close();
				if (!closed) {
					closed = true;
					account(path, before);
				}
			}
		};
	}

	@Override
	public long createFile(InputStream in, Path path, boolean overwrite) throws FileSystemException {
		long before = diskUse(fs, path);
		long written = fs.createFile(in, path, overwrite);
		account(path, before);
		return written;
	}

	@Override
	public FsInputStream readFile(Path path) throws FileSystemException {
		return fs.readFile(path);
	}

	@Override
	public FsInputStream readFile(Path path, long offset, long length) throws FileSystemException {
		return fs.readFile(path, offset, length);
	}

	@Override
	public List<Path> delete(Path path) throws FileSystemException {
		long before = diskUse(fs, path);
		try {
			return fs.delete(path);
		} finally {
			account(path, before);
		}
	}

	@Override
	public void move(Path source, Path target, boolean overwrite) throws FileSystemException {
		long sourceBefore = diskUse(fs, source);
		long targetBefore = diskUse(fs, target);
		fs.move(source, target, overwrite);
		account(source, sourceBefore);
		account(target, targetBefore);
	}

	/**
	 * Posts the change of the path's size since before for its owner.
	 */
	private void account(Path path, long before) {
		String owner = owner(path);
		long change = diskUse(fs, path) - before;
		NotificationProducer producer = ServiceRegistrar.get().getServiceOrNull(NotificationProducer.class);
		if (owner != null && change != 0 && producer != null) {
			producer.notify(new AsyncMetricsUpdater.DiskUsage(owner, change));
		}
	}

	/**
	 * The bytes a file, or a folder with all it holds, takes; 0 when it does not exist.
	 */
	static long diskUse(FileSystemProvider fs, Path path) {
		if (!fs.exists(path)) {
			return 0;
		}
		FileSystemMeta meta = fs.getMetaData(path);
		if (!meta.isDir()) {
			return meta.getSize();
		}
		long total = 0;
		for (Path entry : fs.readFolder(path)) {
			total += diskUse(fs, path.concat(entry));
		}
		return total;
	}

	/**
	 * The absolute root.folder.path, which holds one folder per consumer; null when it is not set.
	 */
	static Path rootFolder() {
		String root = Config.getString("root.folder.path");
		if (root == null) {
			return null;
		}
		return (root.startsWith("file://") ? new Path(root) : new Path("file", root)).asAbsolute();
	}

	/**
	 * The consumer whose folder under the root holds the path, or null.
	 */
	private static String owner(Path path) {
		Path root = rootFolder();
		Path absolute = path.asAbsolute();
		if (root == null || absolute.size() <= root.size() || !absolute.startsWith(root)) {
			return null;
		}
		return absolute.getPart(root.size());
	}
}
