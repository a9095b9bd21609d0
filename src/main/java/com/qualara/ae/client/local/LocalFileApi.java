package com.qualara.ae.client.local;

import com.qualara.ae.client.FileApi;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.localclient.FileHelpers;
import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.InputStream;
import java.util.Locale;

/**
 * Files of the user's projects and data sources, written through the file system after the path
 * is resolved and the user's permissions checked.
 */
public class LocalFileApi implements FileApi {

	private final User user;
	private final Locale locale;

	public LocalFileApi(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}

	/** Writes the content; the type is told from the name when the file is read. */
	@Override
	public void createFile(Path path, String mimeType, InputStream content, boolean overwrite) throws ApiException {
		Path fullPath = FileHelpers.resolvePath(path, Operation.WRITE, user);
		FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class).createWithUser(user);
		fs.createFile(content, fullPath, overwrite);
	}
}
