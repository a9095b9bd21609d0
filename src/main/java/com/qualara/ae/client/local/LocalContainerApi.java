/*
 * Implements the container API over a FileSystemProvider for two kinds of container: single zip
 * files and folders that hold an object store. Each public operation resolves the logical path for
 * the calling user through FileHelpers and classifies it with getContainerType. It then dispatches
 * to a zip helper, which receives the resolved path, or an object-store helper, which receives the
 * logical path. Every failure is funnelled through wrapException. Zip reads copy the archive to a
 * local temp file first, and zip writes rebuild the whole archive in a temp location before
 * writing it back through the provider. Object-store helpers obtain stores through getStore, which
 * prefers a store held in the static cachedContainers map, and they close only stores that are not
 * in that map.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.client.ContainerApi;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.exception.ContainerApiException;
import com.qualara.ae.client.impl.LocalClientUtils;
import com.qualara.ae.client.impl.ReadableContainerProxy;
import com.qualara.ae.client.meta.ContainerContent;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.localclient.FileHelpers;
import com.qualara.ae.objectstore.ObjectStore;
import com.qualara.ae.objectstore.ObjectStoreException;
import com.qualara.ae.objectstore.ObjectStoreProvider;
import com.qualara.ae.objectstore.StoreItem;
import com.qualara.ae.objectstore.impl.StoreItemImpl;
import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.pathservice.resolvers.ProjectFileResolver;
import com.qualara.ae.security.User;
import com.qualara.analyticframework.api.container.ContainerEntry;
import com.qualara.analyticframework.api.container.ContainerReadEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.container.WritableContainer;
import com.qualara.analyticframework.api.container.zip.ZipReadContainer;
import com.qualara.analyticframework.api.container.zip.ZipWriteContainer;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.exception.ExceptionUtils;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Each instance is bound to one user, and every path handed to its methods is a logical path that
 * is resolved again on each call against that user's access.
 */
public class LocalContainerApi implements ContainerApi {

	/**
	 * Used only for ERROR-level entries, in getStore when a store cannot be opened and in
	 * wrapException for exceptions that are neither ApiException nor LocException.
	 */
	private static Logger log = Logger.getLogger(LocalContainerApi.class);

	/** final reference to the calling user parameter */
	protected final User user;
	/** {@link FileSystemProvider} reference */
	protected final FileSystemProvider fs;

	/**
	 * Constructor
	 * 
	 * @param user
	 */
	public LocalContainerApi(final User user) {
		this.user = user;
		// The provider is looked up once here, so every call on this instance reads and writes
		// through the same provider.
		this.fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
	}

	/**
	 * Delegates with null attributes; createZipContainer turns null into empty metadata and
	 * createObjectStoreContainer then sets no attributes.
	 */
	@Override
	public void createContainer(final Path containerPath, final ContainerType type) throws ApiException {
		// delegate
		this.createContainer(containerPath, type, null);
	}

	@Override
	public void createContainer(final Path containerPath, 
								final ContainerType type, 
								final Map<String, String> attributes) throws ApiException {
		try {
			// resolve our full path
			final Path fullPath = FileHelpers.resolvePath(containerPath, Operation.WRITE, this.user);

			// if there's anything on the full path already - we can't create it
			if (this.fs.exists(fullPath)) {
				// Anything already at the resolved path blocks creation, so nothing is ever
				// overwritten; a directory reports FOLDER_ALREADY_EXISTS and a file reports
				// FILE_ALREADY_EXISTS.
				if (this.fs.getMetaData(fullPath).isDir()) {
					throw new ContainerApiException(ApplicationCode.FILESYSTEM_FOLDER_ALREADY_EXISTS);
				}
				throw new ContainerApiException(ApplicationCode.FILESYSTEM_FILE_ALREADY_EXISTS);
			}

			// switch on type to dispatch..
			if (type == ContainerType.zip) {
				// The zip branch receives the resolved path because it writes the new archive
				// through the file system provider.
				this.createZipContainer(fullPath, attributes);
			} else if (type == ContainerType.objectstore) {
				// The object-store branch receives the logical path, because stores are opened by
				// logical path; a type other than zip or objectstore falls through both branches
				// and returns without creating anything.
				this.createObjectStoreContainer(containerPath, attributes);
			}
		} catch (final Exception e) {
			// Every failure, including the codes thrown above, goes through wrapException, so
			// callers see an ApiException with the original exception kept as the cause.
			throw this.wrapException(e);
		}
	}

	@Override
	public void openContainer(final Path containerPath) throws ApiException {
		try {
			// resolve full path
			final Path fullPath = FileHelpers.resolvePath(containerPath, Operation.READ, this.user);
			// getContainerType needs both paths: the resolved path to test existence and file
			// kind, and the logical path to list a folder's content for the user.
			final ContainerType type = this.getContainerType(containerPath, fullPath);
			if (type == null) {
				// A null type covers a missing path, a plain file that is not a zip container, and
				// a folder holding any file that does not look like store data.
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}

			// zip..
			if (type == ContainerType.zip) {
				this.openZipContainer(containerPath);
			} else if (type == ContainerType.objectstore) {
				this.openObjectStoreContainer(containerPath);
			} else {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}

		} catch (final Exception e) {
			throw this.wrapException(e);
		}
	}

	@Override
	public void closeContainer(final Path containerPath) throws ApiException {
		try {
			// resolve full path
			final Path fullPath = FileHelpers.resolvePath(containerPath, Operation.READ, this.user);
			// The classification is the same as in openContainer, so closing a path that is not a
			// container fails with ANALYTIC_CONTAINER_NOT_FOUND instead of being ignored.
			final ContainerType type = this.getContainerType(containerPath, fullPath);
			if (type == null) {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}

			// zip..
			if (type == ContainerType.zip) {
				this.closeZipContainer(containerPath);
			} else if (type == ContainerType.objectstore) {
				this.closeObjectStoreContainer(containerPath);
			} else {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}

		} catch (final Exception e) {
			throw this.wrapException(e);
		}
	}

	@Override
	public ContainerContent getContainerItemContent(final Path containerPath, final String contentKey)
			throws ApiException {
		try {
			// resolve full path
			final Path fullPath = FileHelpers.resolvePath(containerPath, Operation.READ, this.user);
			final ContainerType type = this.getContainerType(containerPath, fullPath);
			if (type == null) {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}
			// zip..
			if (type == ContainerType.zip) {
				// A zip read returns null, not an error, when contentKey is not an entry of the
				// archive.
				final ContainerContent content = this.getZipContainerItem(fullPath, contentKey);
				return content;
			} else if (type == ContainerType.objectstore) {
				// Object stores are addressed by logical path; the returned content carries an
				// empty string as its mime type when the item has none.
				final ContainerContent content = this.getObjectStoreContainerItem(containerPath, contentKey);
				return content;
			} else {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}

		} catch (final Exception e) {
			throw this.wrapException(e);
		}
	}

	@Override
	public void putContainerItemContent(	final Path containerPath, 
											final String contentKey,
											final String mimeType, 
											final InputStream contents) throws ApiException {
		try {
			// resolve full path
			final Path fullPath = FileHelpers.resolvePath(containerPath, Operation.READ, this.user);
			// Only READ access is resolved here, for classification; the zip branch resolves READ
			// and WRITE access itself before it replaces the file.
			final ContainerType type = this.getContainerType(containerPath, fullPath);
			if (type == null) {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}
			// zip..
			if (type == ContainerType.zip) {
				this.putZipContainerItem(containerPath, contentKey, mimeType, contents);
			} else if (type == ContainerType.objectstore) {
				this.putObjectStoreContainerItem(containerPath, contentKey, mimeType, contents);
			} else {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}
		} catch (final Exception e) {
			throw this.wrapException(e);
		}
	}

	@Override
	public Collection<String> getContainerKeys(final Path containerPath) throws ApiException {
		try {
			// resolve full path
			final Path fullPath = FileHelpers.resolvePath(containerPath, Operation.READ, this.user);
			final ContainerType type = this.getContainerType(containerPath, fullPath);
			if (type == null) {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}
			// zip..
			if (type == ContainerType.zip) {
				// The zip branch returns a fresh HashSet that is detached from the archive, which
				// has already been closed and deleted by the time the caller sees it.
				return this.getZipContainerKeys(fullPath);
			} else if (type == ContainerType.objectstore) {
				// The object-store branch returns the store's own entry set as it stands.
				return this.getObjectStoreContainerKeys(containerPath);
			} else {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}

		} catch (final Exception e) {
			throw this.wrapException(e);
		}
	}

	@Override
	public int getContainerKeyCount(final Path containerPath) throws ApiException {
		// The count is derived by building the whole key collection; for a zip this means copying
		// the archive locally and opening it just to take the size.
		return this.getContainerKeys(containerPath).size();
	}

	@Override
	public Map<String, String> getContainerAttributes(final Path containerPath) throws ApiException {
		try {
			// resolve full path
			final Path fullPath = FileHelpers.resolvePath(containerPath, Operation.READ, this.user);
			final ContainerType type = this.getContainerType(containerPath, fullPath);
			if (type == null) {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}
			// zip..
			if (type == ContainerType.zip) {
				// Zip attributes come from the archive-level metadata and not from any entry.
				return this.getZipContainerAttributes(fullPath);
			} else if (type == ContainerType.objectstore) {
				return this.getObjectStoreContainerAttributes(containerPath);
			} else {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}

		} catch (final Exception e) {
			throw this.wrapException(e);
		}
	}

	@Override
	public void putContainerAttributes(Path containerPath, Map<String, String> attributes, boolean replaceAll) throws ApiException {
		try {
			// resolve full path
			final Path fullPath = FileHelpers.resolvePath(containerPath, Operation.READ, this.user);
			final ContainerType type = this.getContainerType(containerPath, fullPath);
			if (type == null) {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}
			// zip..
			if (type == ContainerType.zip) {
				// For zip containers, replaceAll false merges the new attributes over the existing
				// ones, while true discards the existing ones first; object stores receive the
				// flag unchanged.
				this.putZipContainerAttributes(containerPath, attributes, replaceAll);
			} else if (type == ContainerType.objectstore) {
				this.putObjectStoreContainerAttributes(containerPath, attributes, replaceAll);
			} else {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}

		} catch (final Exception e) {
			throw this.wrapException(e);
		}
	}

	// ------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------
	// Protected Methods
	// ------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------

	/**
	 * Returns the given content type
	 * 
	 * @param fullPath
	 *            - path to resolve type for
	 * @return {@link ContainerType} or null if not a content container
	 */
	protected ContainerType getContainerType(final Path logicalPath, final Path fullPath) {
		// A path that does not exist is never a container, so the method falls through to null.
		if (this.fs.exists(fullPath)) {
			if (this.fs.getMetaData(fullPath).isDir()) {
				// Only the file names (the map keys) are inspected here; the resolved paths in the
				// values are not used.
				final Map<String, Path> files = FileHelpers.resolveFolderContent(this.user, logicalPath);
				for (String file : files.keySet()) {
					// Matching uses contains rather than endsWith, so "a.sto" and "notes.story"
					// both pass, while "readme.txt" makes the whole folder not an object store.
					if (file.contains(".sto") || file.contains(".idx") || file.contains(".attr")) {
						continue;
					}
					// The first name without any of the three markers ends the scan and rejects
					// the folder.
					return null;
				}
				// An empty folder also reaches this line, because the loop body never runs, so it
				// classifies as an object store.
				return ContainerType.objectstore;
			} else if (FileHelpers.isZipContainer(fullPath)) {
				// A plain file counts only when FileHelpers accepts it as a zip container; any
				// other file yields null.
				return ContainerType.zip;
			}
		}
		return null;
	}

	protected void createZipContainer(final Path fullPath, final Map<String, String> attributes) throws ApiException {
		WritableContainer outContainer = null;
		String tempFileFullPath = null;
		FileInputStream fileInput = null;
		try {
			/* create new temporary file */
			final File tempFile = new File(LocalClientUtils.makeTempContainerPath().asString());
			// The absolute path is kept so that the name/location split below and the delete in
			// finally both refer to the same local file.
			tempFileFullPath = tempFile.getAbsolutePath();
			final Path tempPath = new Path(tempFileFullPath);
			final String name = tempPath.lastPart();
			// ZipWriteContainer takes the file name and its folder separately, so the temp path is
			// split into its last part and its parent.
			final Path location = tempPath.dropLast();
			// new meta data with attributes
			MetaData metaData;
			// Null attributes become an empty map, so the metadata is never built from null.
			if (attributes == null) {
				metaData = new MetaData(new HashMap<String, String>());
			} else {
				metaData = new MetaData(attributes);
			}
			/* create a WritableContainer */
			outContainer = new ZipWriteContainer(name, location.asString(), metaData);
			/* open, create structure and close */
			outContainer.open();
			// Closing writes the empty archive to disk, which has to happen before the file is
			// read back; setting the field to null keeps finally from closing it a second time.
			IOUtils.close((Closeable) outContainer);
			outContainer = null;

			/* handle to open the new file */
			fileInput = new FileInputStream(tempFileFullPath);
			/* write the new file to the target path */
			this.fs.createFile(fileInput, fullPath, true);

		} catch (final Exception e) {
			throw this.wrapException(e);
		} finally {
			// Only the handles that are still open after a failure get closed here; on success
			// outContainer is already null.
			IOUtils.close((Closeable) outContainer);
			IOUtils.close(fileInput);
			if (tempFileFullPath != null) {
				// The local temp file is deleted whether the copy into the provider succeeded or
				// failed.
				new File(tempFileFullPath).delete();     
			}
		}
	}

	/**
	 * Creation depends on getStore opening the store at the logical path; attributes, when given,
	 * are applied with replaceAll true.
	 */
	private void createObjectStoreContainer(final Path logicalPath, final Map<String, String> attributes)throws ApiException {
		ObjectStore objectStore = null;
		try {
			/* create a objectStore and open a store*/
			objectStore = this.getStore(logicalPath, true);
			if (objectStore != null && attributes != null) {
				objectStore.setAttributes(attributes, true);
			}
		} catch (final Exception e) {
			throw this.wrapException(e);
		} finally {
			if (objectStore != null) {
				// Unlike the other object-store helpers, this one closes the store without
				// checking cachedContainers.
				objectStore.closeStore();
			}
		}
	}


	protected void openZipContainer(final Path logicalPath) {
	}

	protected void openObjectStoreContainer(final Path logicalPath) {
		// TODO : to be implemented
	}

	protected void closeZipContainer(final Path logicalPath) {
	}

	private void closeObjectStoreContainer(final Path logicalPath) {
	}

	protected ContainerContent getZipContainerItem(final Path fullPath, final String contentKey) throws ApiException {
		InputStream contStream = null;
		ReadableContainer container = null;
		String tempFileFullPath = null;
		try {
			// copy to local file system for temporary use
			contStream = new BufferedInputStream(this.fs.readFile(fullPath));
			// ZipReadContainer reads from a local file path, so the provider's stream is first
			// copied to a local temp file.
			tempFileFullPath = FileHelpers.copyContainerToLocal(contStream);
			// When no local copy can be made, this read returns null content instead of raising
			// FILESYSTEM_CANNOT_READ_CONTAINER as the zip write helpers do.
			if (tempFileFullPath == null) {
				// not possible
				return null;
			}
			// load
			container = new ZipReadContainer(tempFileFullPath);

			container.open();

			// A missing key returns null; the finally block still closes the container and deletes
			// the temp file.
			final ContainerReadEntry entry = container.getEntry(contentKey);
			if (entry == null) {
				return null;
			}

			final InputStream is = entry.getData();

			// The entry is buffered fully in memory because the temp file is deleted in finally
			// before the caller reads the returned content.
			final byte[] buffer = this.extractData(is);
			IOUtils.close(is);

			// The mime type may be null here, whereas the object-store path substitutes an empty
			// string.
			final String mimeType = entry.getMetaData().getAttribute("mime-type");
			// The size is the byte count of the entry data as read, so a 2500-byte entry reports
			// 2500.
			final long contentSize = buffer.length;

			final ByteArrayInputStream bais = new ByteArrayInputStream(buffer);

			// getInputStream hands out the same ByteArrayInputStream on every call, so a second
			// reader continues from where the first one stopped.
			final ContainerContent content = new ContainerContent() {

				@Override
				public InputStream getInputStream() {
					return bais;
				}

				@Override
				public String getMimeType() {
					return mimeType;
				}

				@Override
				public long getSize() {
					return contentSize;
				}
			};
			return content;
		} catch (final Exception e) {
			throw this.wrapException(e);
		} finally {
			/* close contContainer */
			IOUtils.close((Closeable) container);
			// The temp file is deleted only after the container on top of it has been closed.
			if (tempFileFullPath != null) {
				/* close the local file */
				new File(tempFileFullPath).delete();
			}
		}
	}

	private ContainerContent getObjectStoreContainerItem(final Path logicalPath, final String contentKey) throws ApiException {
		ObjectStore objectStore = null;
		try {
			// get mime-type attribute and the actual content
			objectStore = this.getStore(logicalPath, true);
			final StoreItem item = objectStore.getItem(contentKey);
			final byte[] buffer = item.getContent();
			// A missing attribute map or a missing mime-type entry both end up as an empty mime
			// type.
			final String mime = item.getAttributes() != null ? item.getAttributes().get("mime-type") : null;
			final String mimeType = mime != null ? mime : "";
			final long contentSize = buffer.length;
			// The returned stream reads from buffer, which is fetched from the item before the
			// finally block can close the store.
			final ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			final ContainerContent content = new ContainerContent() {

				@Override
				public InputStream getInputStream() {
					return bais;
				}

				@Override
				public String getMimeType() {
					return mimeType;
				}

				@Override
				public long getSize() {
					return contentSize;
				}
			};

			// close store after reading
			return content;
		} catch (final Exception e) {
			throw this.wrapException(e);
		} finally {
			// A store found in cachedContainers under this path is left open for later calls; any
			// other store is closed here.
			if (objectStore != null && !cachedContainers.containsKey(logicalPath)) {
				objectStore.closeStore();
			}
		}
	}

	protected void putZipContainerItem(	final Path containerPath, 
										final String contentKey, 
										final String mimeType,
										final InputStream contents) throws ApiException {

		InputStream contStream = null;
		WritableContainer outContainer = null;
		String tempFileFullPath = null;
		String newLocalPath = null;
		ZipReadContainer inContainer = null;

		try {
			// 1. check for Read and Write access to all relevant paths
			final Path fullSourcePath = FileHelpers.resolvePath(containerPath, Operation.READ, this.user);
			final Path fullTargetPath = FileHelpers.resolvePath(containerPath, Operation.WRITE, this.user);

			// 2. copy source to local file system
			contStream = new BufferedInputStream(this.fs.readFile(fullSourcePath));
			// The current archive is copied locally so that its entries can be read back while a
			// new archive is built.
			tempFileFullPath = FileHelpers.copyContainerToLocal(contStream);
			// A failed local copy is an error here, because there is no archive to rebuild.
			if (tempFileFullPath == null) {
				// not possible - throw exception
				throw new ContainerApiException(ApplicationCode.FILESYSTEM_CANNOT_READ_CONTAINER);
			}
			// 2A. get a ZipReadContainer from the newly created local file
			inContainer = new ZipReadContainer(tempFileFullPath);
			inContainer.open();

			//3. create the output container as a new temporary container
			final Path outPath = new Path(new File(LocalClientUtils.makeTempContainerPath().asString()).getAbsolutePath());
			final String outName = outPath.lastPart();
			final Path location = outPath.dropLast();
			// newLocalPath is where the rebuilt archive is read back from, and finally deletes it.
			newLocalPath = location.appendPart(outName).asString();
			// The source archive's container-level metadata is carried into the new archive, so
			// its attributes survive the rewrite.
			outContainer = new ZipWriteContainer(outName, location.asString(), inContainer.getMetaData());
			// open the container
			outContainer.open();

			//4 for each entry in inContainer, write it to the outContainer
			for (String id : inContainer.getEntriesSet()) {
				// Skip the key we are replacing and keep the others!!
				if (!id.equals(contentKey)) {
					// Example: with entries {a, b, c} and contentKey b, only a and c are copied
					// here and b is written fresh below; with contentKey d, all three are copied
					// and d is added.
					ContainerReadEntry entry = inContainer.getEntry(id);
					OutputStream os = outContainer.createEntry(entry);
					InputStream is = entry.getData();
					// Each copied entry is buffered fully in memory before it is written into the
					// new archive.
					byte[] buffer = this.extractData(is);
					IOUtils.close(is);
					os.write(buffer);
					IOUtils.close(os);
				}
			}
			// close the input container 
			inContainer.close();
			// Nulled so that the finally block does not close the input container again.
			inContainer = null;

			// Set the (mime) type here
			Map<String, String> attrs = new HashMap<String, String>();
			// The replaced or new entry gets metadata holding only mime-type; any other attributes
			// of the old entry with this key are not carried over, since that entry was skipped.
			attrs.put("mime-type", mimeType);
			final MetaData metaData = new MetaData(attrs);
			// create the output entry
			final OutputStream os = outContainer.createEntry(new ContainerEntry(contentKey, metaData));
			final byte[] buffer = this.extractData(contents);
			// The caller's stream is consumed and closed here, so callers must not reuse it.
			IOUtils.close(contents);
			os.write(buffer);
			// close outstream - this => write contents
			IOUtils.close(os);

			// close the parent container (forces it to write to disk)
			IOUtils.close((Closeable) outContainer);
			// The archive has to be closed, and so written to disk, before newLocalPath is opened
			// for the copy.
			outContainer = null;
			// 5. create stream and write new file to target
			FileInputStream fileInput = new FileInputStream(newLocalPath);
			try {
				// The rebuilt archive goes to the WRITE-resolved target, and the stream is closed
				// even when the write fails.
				fs.createFile(fileInput, fullTargetPath, true);
			} finally {
				IOUtils.close(fileInput);
			}

		} catch (final Exception e) {
			throw this.wrapException(e);
		}
		finally {
			// After a failure this closes whichever containers are still open; on success both
			// have already been closed and nulled.
			IOUtils.close(inContainer, (Closeable) outContainer);
			if (tempFileFullPath != null) {
				// Both local files, the copy of the source and the rebuilt archive, are removed in
				// every outcome.
				new File(tempFileFullPath).delete();
			}
			if (newLocalPath != null) {
				new File(newLocalPath).delete();
			}
		}
	}

	private void putObjectStoreContainerItem(	final Path containerPath, 
												final String contentKey, 
												final String mimeType,
												final InputStream contents) throws ApiException {

		ObjectStore objectStore = null;
		try {
			objectStore = this.getStore(containerPath, true);
			// An existing key is updated in place, keeping its other attributes; a new key becomes
			// a new item.
			final boolean update = objectStore.containsId(contentKey);
			if (update) {
				StoreItem existingItem = objectStore.getItem(contentKey);
				// the passed mime-type replaces the stored one, if any
				Map<String, String> attrs = existingItem.getAttributes();
				// The map returned by the item is modified and set back, so only mime-type changes
				// among the existing attributes.
				attrs.put("mime-type", mimeType);
				existingItem.setAttributes(attrs);
				existingItem.setContent(this.extractData(contents));
				// On update, the caller's stream is read fully and then closed here.
				IOUtils.close(contents);
				objectStore.updateItem(existingItem);
			} else {
				// set mime-type
				Map<String, String> attrs = new HashMap<String, String>();
				// A new item carries only mime-type; the caller's stream is handed to
				// StoreItemImpl as is and is not closed in this branch.
				attrs.put("mime-type", mimeType);
				// create storeItemImpl
				StoreItem newStoreItem = new StoreItemImpl(contentKey, null, attrs, contents);
				// new ID, no association created, mime-type in attributes
				objectStore.createItem(newStoreItem);
			}
		} catch (final Exception e) {
			throw this.wrapException(e);
		} finally {
			// As with the other object-store helpers, a store cached under this path stays open.
			if (objectStore != null && !cachedContainers.containsKey(containerPath)) {
				objectStore.closeStore();
			}
		}
	}

	private Collection<String> getZipContainerKeys(final Path fullPath) throws ApiException {
		InputStream contStream = null;
		ReadableContainer container = null;
		String tempFileFullPath = null;
		try {
			// copy to local file system for temporary use
			contStream = new BufferedInputStream(this.fs.readFile(fullPath));
			tempFileFullPath = FileHelpers.copyContainerToLocal(contStream);
			// A failed local copy yields null, not an empty collection.
			if (tempFileFullPath == null) {
				// not possible
				return null;
			}
			// load
			container = new ZipReadContainer(tempFileFullPath);

			container.open();

			// The keys are copied into a new set so the result stays usable after the container is
			// closed in finally.
			return new HashSet<String>(container.getEntriesSet());

		} catch (final Exception e) {
			throw this.wrapException(e);
		} finally {
			/* close cont container */
			IOUtils.close((Closeable) container);
			if (tempFileFullPath != null) {
				/* close the local file */
				new File(tempFileFullPath).delete();
			}
		}
	}

	private Collection<String>  getObjectStoreContainerKeys(Path logicalPath) throws ApiException {
		ObjectStore objectStore = null;
		try {
			objectStore = this.getStore(logicalPath, true);
			// The store's own set is returned without a copy, and the store may be closed before
			// the caller iterates it.
			return objectStore.getEntriesSet();
		} catch (final Exception e) {
			throw this.wrapException(e);
		} finally {
			if (objectStore != null && !cachedContainers.containsKey(logicalPath)) {
				objectStore.closeStore();
			}
		}
	}

	/**
	 * Reads the stream to its end into memory and does not close it; each caller closes its own
	 * stream.
	 */
	private byte[] extractData(final InputStream is) throws ApiException {
		try {
			// Read our raw data.
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The configured "write.buffer.size", defaulting to 1024, sets only the chunk size and
			// places no limit on the total size.
			final int bufSize = Config.getInt("write.buffer.size", 1024);
			byte buffer[] = new byte[bufSize];
			int read = 0;
			// Example: 2500 bytes with a 1024-byte buffer reads 1024, 1024, 452 and then -1,
			// producing 2500 bytes; a read of 0 simply loops again.
			while (read > -1) {
				read = is.read(buffer);
				if (read > -1) {
					baos.write(buffer, 0, read);
				}
			}
			buffer = baos.toByteArray();
			return buffer;
		} catch (Exception e) {
			throw this.wrapException(e);
		}
	}

	/**
	 * Static, so it is shared by every instance and every user; it is keyed by logical Path, and
	 * only ObjectStore values are used by getStore, while the close checks test only whether the
	 * key is present.
	 */
	protected static final Map<Path, Object> cachedContainers = new HashMap<Path, Object>();

	private ObjectStore getStore(Path logicalPath, final boolean openStore) throws ApiException {
		/* a cached store is returned as is */
		Object existing = cachedContainers.get(logicalPath);
		// instanceof is also false for a missing key; a cached store is returned without being
		// reopened, whatever openStore says.
		if (existing instanceof ObjectStore) {
			return (ObjectStore) existing;
		}
		final ObjectStoreProvider storeProvider = ServiceRegistrar.get().getService(ObjectStoreProvider.class);
		// Each store is obtained from the provider for this user.
		ObjectStore objectStore = storeProvider.getObjectStore(this.user);
		// open the store only when asked to
		if (openStore) {
			try {
				objectStore.openStore(logicalPath);
			} catch (ObjectStoreException e) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Can't access ObjectStore container: " + logicalPath, e);
				}
				// Only ObjectStoreException is logged and converted to
				// FILESYSTEM_CANNOT_READ_CONTAINER here; other exceptions reach the caller's
				// wrapException.
				throw new ContainerApiException(ApplicationCode.FILESYSTEM_CANNOT_READ_CONTAINER, e);
			}
		}
		return objectStore;
	}

	@Override
	public ReadableContainer getReadableContainer(	final Path containerPath, 
													final MetaData extraMetaData)	throws ApiException {
		try {
			ReadableContainer cont = null;
			// check that the file is indeed a known container type
			final Path fullPath = FileHelpers.resolvePath(containerPath, Operation.READ, this.user);
			final ContainerType type = this.getContainerType(containerPath, fullPath);
			if (type == null) {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}
			if (type == ContainerType.zip) {
				// A zip is served by a proxy over the resolved path and the provider, with no
				// local copy made here.
				cont = this.getZipContainer(fullPath);
			} else if (type == ContainerType.objectstore) {
				// The store is fetched unopened unless cached; the returned container's open()
				// calls openStore, so callers open it before reading.
				ObjectStore objectStore = this.getStore(containerPath, false);
				if (objectStore != null) {
					cont = this.getObjectStoreContainer(objectStore, containerPath);
				}
			}
			// A null container, for example when the provider returns no store, is reported as not
			// found.
			if (cont == null) {
				throw new ContainerApiException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND);
			}

			final ReadableContainer rc = cont;
			// wrap to add meta data
			return new ReadableContainer() {

				@Override
				public void close() throws IOException {
					rc.close();
				}

				@Override
				public void open() {
					rc.open();
				}

				@Override
				public String getName() {
					return rc.getName();
				}

				@Override
				public MetaData getMetaData() {
					// Builds a new MetaData from the container's metadata and extraMetaData on
					// each call; every other method delegates unchanged.
					return new MetaData(rc.getMetaData(), extraMetaData);
				}

				@Override
				public ContainerReadEntry getEntry(String key) {
					return rc.getEntry(key);
				}

				@Override
				public ContainerReadEntry getEntryByMimeType(String mimeType) {
					return rc.getEntryByMimeType(mimeType);
				}

				@Override
				public Set<String> getEntriesSet() {
					return rc.getEntriesSet();
				}

				@Override
				public InputStream asInputStream() {
					return rc.asInputStream();
				}

			};
		} catch (final Exception e) {
			throw this.wrapException(e);
		}

	}

	private ReadableContainer getObjectStoreContainer(final ObjectStore objectStore, final Path storePath) {
		return new ReadableContainer() {

			@Override
			public void close() throws IOException {
				// Closing the container closes the underlying store, whether or not that store is
				// held in cachedContainers.
				objectStore.closeStore();
			}

			@Override
			public void open() {
				objectStore.openStore(storePath);
			}

			@Override
			public String getName() {
				// The store's "name" attribute is used when present, with "objectStore" as the
				// fallback.
				final String name = objectStore.getAttributes().get("name");
				return (name != null) ? name : "objectStore";
			}

			@Override
			public MetaData getMetaData() {
				return new MetaData(objectStore.getAttributes());
			}

			@Override
			public ContainerReadEntry getEntry(String key) {
				// The item is fetched when the entry is created, and getData builds a new stream
				// over its content each time, so the data can be read more than once.
				final StoreItem item = objectStore.getItem(key);
				final Map<String, String> attributes = item.getAttributes();
				return new ContainerReadEntry(key, new MetaData(attributes)) {

					@Override
					public InputStream getData() {
						return new ByteArrayInputStream(item.getContent());
					}
				};
			}

			@Override
			public ContainerReadEntry getEntryByMimeType(String mimeType) {
				// TODO - Very inefficient
				ContainerReadEntry c;
				MetaData metaData;
				String mt;
				// A linear scan that loads every item in turn and returns the first whose
				// mime-type equals the argument, in the set's iteration order, or null when none
				// matches.
				for (String entry : this.getEntriesSet()) {
					c = this.getEntry(entry);
					metaData = c.getMetaData();
					mt = metaData.getAttribute("mime-type");
					if (mt != null && mt.equals(mimeType)) {
						return c;
					}
				}
				return null;
			}

			@Override
			public Set<String> getEntriesSet() {
				return objectStore.getEntriesSet();
			}

			@Override
			public InputStream asInputStream() {
				return null;
			}
		};

	}

	private ReadableContainer getZipContainer(Path fullPath) {
		return new ReadableContainerProxy(fullPath, this.fs);
	}

	protected Map<String, String> getZipContainerAttributes(final Path fullPath) throws ApiException {
		InputStream contStream = null;
		ReadableContainer container = null;
		String tempFileFullPath = null;
		try {
			// copy to local file system for temporary use
			contStream = new BufferedInputStream(this.fs.readFile(fullPath));
			tempFileFullPath = FileHelpers.copyContainerToLocal(contStream);
			if (tempFileFullPath == null) {
				return null;
			}
			// load
			container = new ZipReadContainer(tempFileFullPath);
			container.open();

			final HashMap<String, String> attrs = new HashMap<String, String>();
			Tuple2<String, String> tuple2;
			// Metadata is iterated as key/value pairs; if a key repeats, the last value wins in
			// the map.
			final Iterator<Tuple2<String, String>> iter = container.getMetaData().iterator();
			while (iter.hasNext()) {
				tuple2 = iter.next();
				attrs.put(tuple2._1(), tuple2._2());
			}
			// The caller receives a detached map, built before the container is closed and the
			// temp file deleted.
			return attrs;

		} catch (final Exception e) {
			throw this.wrapException(e);
		} finally {
			/* close cont container */
			IOUtils.close((Closeable) container);
			if (tempFileFullPath != null) {
				/* close local - delete */
				new File(tempFileFullPath).delete();
			}
		}
	}

	private Map<String, String> getObjectStoreContainerAttributes(final Path logicalPath) throws ApiException {
		ObjectStore objectStore = null;
		try {
			objectStore = this.getStore(logicalPath, true);
			// The store's own attribute map is returned as is.
			return objectStore.getAttributes();
		} catch (final Exception e) {
			throw this.wrapException(e);
		} finally {
			if (objectStore != null && !cachedContainers.containsKey(logicalPath)) {
				objectStore.closeStore();
			}
		}
	}

	protected void putZipContainerAttributes(final Path containerPath, final Map<String, String> attributes, boolean replaceAll) throws ApiException {

		InputStream contStream = null;
		WritableContainer outContainer = null;
		String tempFileFullPath = null;
		String newLocalPath = null;
		ZipReadContainer inContainer = null;

		try {
			// 1. check for Read and Write access to all relevant paths
			ProjectFileResolver resolver = ServiceRegistrar.get().getService(ProjectFileResolver.class);

			// Access here is resolved through ProjectFileResolver rather than FileHelpers, for
			// READ on the source and WRITE on the target.
			final Path fullSourcePath = resolver.resolveForRead(this.user, containerPath);
			final Path fullTargetPath = resolver.resolveForWrite(this.user, containerPath);

			// 2. copy source to local file system
			contStream = new BufferedInputStream(this.fs.readFile(fullSourcePath));
			tempFileFullPath = FileHelpers.copyContainerToLocal(contStream);
			if (tempFileFullPath == null) {
				// not possible - throw exception
				throw new ContainerApiException(ApplicationCode.FILESYSTEM_CANNOT_READ_CONTAINER);
			}
			// 2A. get a ZipReadContainer from the newly created local file
			inContainer = new ZipReadContainer(tempFileFullPath);
			inContainer.open();

			// new meta data with attributes
			HashMap<String, String> attrs = new HashMap<String, String>();
			// Example: existing {a=1, b=2} and request {b=3, c=4} give {a=1, b=3, c=4} when
			// replaceAll is false, and {b=3, c=4} when it is true.
			if ( ! replaceAll ) {
				// add existing attributes
				Tuple2<String, String> tuple2;
				final Iterator<Tuple2<String, String>> iter = inContainer.getMetaData().iterator();
				while (iter.hasNext()) {
					tuple2 = iter.next();
					attrs.put(tuple2._1(), tuple2._2());
				}
			}
			// add requested attributes (replacing existing, if any)
			attrs.putAll(attributes);

			/**
			 * Write a new Container named inContainerName into a "temp"
			 * folder next to the local copy - it then overwrites the
			 * original
			 */
			final Path location = new Path(tempFileFullPath).dropLast().appendPart("temp");
			// The new archive keeps the source container's name and is written into a "temp"
			// folder beside the local copy.
			final String inContainerName = inContainer.getName();
			// must create from the new MetaData 				
			outContainer = new ZipWriteContainer(inContainerName, location.asString(), new MetaData(attrs));
			// open the container
			outContainer.open();

			//4. for each entry in inContainer, write it to the outContainer
			for (String id : inContainer.getEntriesSet()) {    			

				// Every entry is copied unchanged; only the container-level metadata differs from
				// the source.
				ContainerReadEntry entry = inContainer.getEntry(id);
				OutputStream os = outContainer.createEntry(entry);
				InputStream is = entry.getData();
				byte[] buffer = this.extractData(is);
				IOUtils.close(is);
				os.write(buffer);
				IOUtils.close(os);

			}
			// 5. close the input and output container 
			IOUtils.close(inContainer, (Closeable) outContainer);
			inContainer = null;
			outContainer = null;
			// 6. generate stream and write new file to target
			newLocalPath =  location.asString()+"/"+inContainerName;
			// Reads the archive from the location and name that were given to ZipWriteContainer
			// above.
			FileInputStream fileInput = new FileInputStream(newLocalPath);
			try {
				// The rebuilt archive goes to the WRITE-resolved target, and the stream is closed
				// even if the write fails.
				fs.createFile(fileInput, fullTargetPath, true);
			} finally {
				// 7. close input stream
				IOUtils.close(fileInput);
			}

		} catch (final Exception e) {
			throw this.wrapException(e);
		}
		finally {
			IOUtils.close(inContainer, (Closeable) outContainer);
			if (tempFileFullPath != null) {
				// Both the local copy and the rebuilt archive are deleted in every outcome.
				new File(tempFileFullPath).delete();
			}
			if (newLocalPath != null) {
				new File(newLocalPath).delete();
			}
		}
	}

	private void putObjectStoreContainerAttributes(Path logicalPath, final Map<String, String> attributes, boolean replaceAll) throws ApiException {
		ObjectStore objectStore = null;
		try {
			// replaceAll is passed straight to the store, which then decides how attributes are
			// merged.
			objectStore = this.getStore(logicalPath, true);
			objectStore.setAttributes(attributes, replaceAll);
		} catch (final Exception e) {
			throw this.wrapException(e);
		} finally {
			if (objectStore != null && !cachedContainers.containsKey(logicalPath)) {
				objectStore.closeStore();
			}
		}
	}

	/**
	 * Wraps any unknown exception into a friendly message exception
	 * 
	 * @param e
	 *            - the exception to wrap, if it's not already an
	 *            {@link ApiException}
	 * @return an {@link ApiException} wrapping the parameter, or the parameter
	 *         if it is already an {@link ApiException}
	 * @throws ApiException
	 */
	protected ApiException wrapException(final Exception e) throws ApiException {
		// Returns rather than throws, so that callers can write "throw wrapException(e)"; an
		// ApiException passes through unchanged.
		if (e instanceof ApiException) {
			// it already is
			return (ApiException) e;
		} else if (e instanceof LocException) {
			// it is a located message - delegate and wrap into a container
			// content exception
			final LocException locCause = (LocException) e;
			// A LocException keeps its localized message and becomes the cause of a
			// ContainerApiException.
			return new ContainerApiException(locCause.getLocMsg(), e);
		} else {
			// log as error
			if (log.isEnabledFor(Level.ERROR)) {
				// Only exceptions of other types are logged, with their root cause included in the
				// log message.
				log.error("Unknown error occurred with root cause: " + ExceptionUtils.getRootCause(e), e);
			}

			// unlocated message - find message
			// first try to use the localized message
			String reason = e.getLocalizedMessage();

			// if this is NULL, then use just a standard getMessage() on the
			// exception
			if (reason == null || reason.isEmpty()) {
				reason = e.getMessage();
			}

			// still null - ok, just use toString
			if (reason == null || reason.isEmpty()) {
				// Example: a NullPointerException with no message has null localized and plain
				// messages, so its toString text becomes the reason.
				reason = e.toString();
			}

			// return our message
			return new ContainerApiException(new LocMsg(ApplicationCode.UNKNOWN_ERROR_WITH_REASON, reason), e);
		}

	}

}
