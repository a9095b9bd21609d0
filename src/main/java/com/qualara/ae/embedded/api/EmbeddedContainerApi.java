package com.qualara.ae.embedded.api;

import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.local.LocalContainerApi;
import com.qualara.ae.localclient.FileHelpers;
import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.security.User;
import com.qualara.analyticframework.api.container.ContainerEntry;
import com.qualara.analyticframework.api.container.ContainerReadEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.WritableContainer;
import com.qualara.analyticframework.api.container.zip.ZipReadContainer;
import com.qualara.analyticframework.api.container.zip.ZipWriteContainer;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Container API for the embedded environment, working on ZIP containers.
 */
public class EmbeddedContainerApi extends LocalContainerApi
{
	public EmbeddedContainerApi(User user)
	{
		super(user);
	}
	
	/**
	 * Creates a ZIP container with the given full path
	 * 
	 * @param fullPath
	 *            the full path to the ZIP container
	 * @param attributes
	 *            the meta data attributes of the container, may be null
	 */
	protected void createZipContainer(Path fullPath, Map<String, String> attributes)
	{
		WritableContainer outContainer = null;
		
		try
		{
			String name = fullPath.lastPart();
			Path location = fullPath.dropLast();
			
			// Create the meta data for the zip container
			if (attributes == null)
			{
				// A null map is replaced by an empty one so the container always gets meta data.
				attributes = new HashMap<String, String>();
			}
			
			MetaData metaData = new MetaData(attributes);
			
			// Create the zip container
			outContainer = new ZipWriteContainer(name, location.asString(), metaData);
			outContainer.open();
		}
		catch (Exception e)
		{
			throw wrapException(e);
		}
		finally
		{
			// No handle is kept: the new container is closed in finally even when opening fails.
			IOUtils.close((Closeable) outContainer);
		}
	}
	
	/**
	 * Opens a ZIP container with the given path in the cache.
	 * 
	 * @param path
	 *            the path to the container
	 * @throws ApiException
	 *             if it fails to open the zip container
	 */
	protected void openZipContainer(Path path) throws ApiException
	{
		// The cache is keyed by the caller's path, not the resolved one. A hit skips the source
		// file entirely and only reopens the container if it was closed.
		ZipWriteContainer zipWriteContainer = (ZipWriteContainer) cachedContainers.get(path);
		
		if (zipWriteContainer == null)
		{
			ZipReadContainer zipReadContainer = null;
			ZipReadContainer copy = null;
			String tempFileFullPath = null;
			try
			{
				Path fullSourcePath = FileHelpers.resolvePath(path, Operation.READ, user);
				
				// Open the read zip container and keep its meta data
				zipReadContainer = new ZipReadContainer(fullSourcePath.asString());
				
				// The read container is opened only to fetch the source meta data, and it is
				// closed before the copy.
				zipReadContainer.open();
				MetaData metaData = zipReadContainer.getMetaData();
				IOUtils.close(zipReadContainer);
				zipReadContainer = null;
				
				// Copy the container to local
				tempFileFullPath = FileHelpers.copyContainerToLocal(this.fs.readFile(fullSourcePath));
				Path tempPath = new Path(tempFileFullPath);
				
				String name = tempPath.lastPart();
				Path location = tempPath.dropLast();
				
				// Create a zip write container for later use, beside the local copy, and carry the
				// copy's entries into it (writing over the copy itself would drop them).
				zipWriteContainer = new ZipWriteContainer(name + ".open", location.asString(), metaData);
				zipWriteContainer.open();
				copy = new ZipReadContainer(tempFileFullPath);
				copy.open();
				for (String key : copy.getEntriesSet())
				{
					ContainerReadEntry entry = copy.getEntry(key);
					IOUtils.copyStream(entry.getData(), zipWriteContainer.createEntry(entry), Config.getInt("read.buffer.size", 1024), true);
				}
				IOUtils.close(copy);
				new File(tempFileFullPath).delete();
				cachedContainers.put(path, zipWriteContainer);
			}
			catch (Exception e)
			{
				IOUtils.close(zipReadContainer);
				IOUtils.close(copy);
				IOUtils.close(zipWriteContainer);
				if (tempFileFullPath != null)
				{
					new File(tempFileFullPath).delete();
				}
				throw wrapException(e);
			}
		}
		
		if (zipWriteContainer != null && !zipWriteContainer.isOpen())
		{
			zipWriteContainer.open();
		}
	}
	
	/**
	 * Closes a ZIP container with the given path in the cache and save the changes.
	 * 
	 * @param path
	 *            the path to the container
	 */
	protected void closeZipContainer(Path path)
	{
		ZipWriteContainer zipWriteContainer = (ZipWriteContainer) cachedContainers.get(path);
		
		// The entry is removed from the cache before the copy back, so a failed copy still forces
		// the next open to start again from the source file.
		cachedContainers.remove(path);
		
		if (zipWriteContainer != null)
		{
			IOUtils.close(zipWriteContainer);
			
			try
			{
				Path fullPath = FileHelpers.resolvePath(path, Operation.WRITE, user);
				
				// Copy the content back to the file system
				IOUtils.copyStream(zipWriteContainer.asReadableContainer().asInputStream(), this.fs.createFile(fullPath, true),
						Config.getInt("read.buffer.size", 1024), true);
			}
			catch (Exception e)
			{
				throw wrapException(e);
			}
		}
	}
	
	/**
	 * Puts a new item in the ZIP container with the given path.
	 * 
	 * @param path
	 *            the path to the zip container
	 * @param key
	 *            the key with which the new item being put
	 * @param mimeType
	 *            the mime type of the new item
	 * @param content
	 *            the content of the new item
	 */
	protected void putZipContainerItem(Path path, String key, String mimeType, InputStream content)
	{
		// This opens or reuses the cached container and leaves it open; the new entry reaches the
		// file system only after closeZipContainer.
		openZipContainer(path);
		
		ZipWriteContainer zipContainer = (ZipWriteContainer) cachedContainers.get(path);
		
		if (zipContainer != null)
		{
			MetaData metaData = new MetaData(new Tuple2<String, String>("mime-type", mimeType));
			
			try
			{
				OutputStream os = zipContainer.createEntry(new ContainerEntry(key, metaData));
				IOUtils.copyStream(content, os, Config.getInt("read.buffer.size", 1024), true);
			}
			catch (Exception e)
			{
				throw wrapException(e);
			}
		}
	}
}
