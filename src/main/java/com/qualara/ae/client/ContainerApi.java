/*
 * Declares operations on containers, each addressed by its Path. A container is created as one of
 * the ContainerType kinds, optionally with string attributes, and is opened and closed. Items are
 * read and written by content key, and attributes are read and written as a map.
 */
package com.qualara.ae.client;

import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.ContainerContent;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.utilities.path.Path;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

/**
 * Containers: zip files on the engine's file system or object-store folders, read and written by key.
 */
public interface ContainerApi {

	/**
	 * The constant names are lower case as written, and these are the only two kinds a container
	 * can be created as.
	 */
	enum ContainerType {
		zip, objectstore
	}

	void createContainer(Path containerPath, ContainerType type) throws ApiException;

	void createContainer(Path containerPath, ContainerType type, Map<String, String> attributes) throws ApiException;

	void openContainer(Path containerPath) throws ApiException;

	void closeContainer(Path containerPath) throws ApiException;

	ContainerContent getContainerItemContent(Path containerPath, String contentKey) throws ApiException;

	/**
	 * Stores the stream's contents under the content key, labelled with the given mime type.
	 */
	void putContainerItemContent(Path containerPath, String contentKey, String mimeType, InputStream contents) throws ApiException;

	Collection<String> getContainerKeys(Path containerPath) throws ApiException;

	int getContainerKeyCount(Path containerPath) throws ApiException;

	Map<String, String> getContainerAttributes(Path containerPath) throws ApiException;

	/**
	 * The replaceAll flag is passed with the map and chooses how the new attributes are applied.
	 */
	void putContainerAttributes(Path containerPath, Map<String, String> attributes, boolean replaceAll) throws ApiException;

	ReadableContainer getReadableContainer(Path containerPath, MetaData extraMetaData) throws ApiException;
}
