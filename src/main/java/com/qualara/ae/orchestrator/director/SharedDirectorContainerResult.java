package com.qualara.ae.orchestrator.director;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.objectstore.ObjectStore;
import com.qualara.ae.objectstore.ObjectStoreException;
import com.qualara.ae.objectstore.ObjectStoreProvider;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.containers.ContainerReader;
import com.qualara.analyticframework.api.container.ContainerLocality;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Shared containers result which is a result which stores containers in a directory
 */
public class SharedDirectorContainerResult extends DirectorContainerResult {
	private static final Logger log = Logger.getLogger(SharedDirectorContainerResult.class);
	
	//Path to container store
	protected Path storePath;
	
	//Shared container object store
	protected ObjectStore sharedContainers;

	/**
	 * Ctor
	 * @param user
	 * @param locale
	 * @param store
	 */
	public SharedDirectorContainerResult(User user, Locale locale, Path store) {
		super(user, locale, store);
	}
	
	/**
	 * Init the container objects
	 * @param user
	 * @param locale
	 * @param store
	 */
	@Override
	protected void initContainer(User user, Locale locale, Path store){
		//Get the FS provider
		FileSystemProvider fs = ((FileSystemProvider)ServiceRegistrar.get().
				getService(FileSystemProvider.class)).createWithUser(user);
		
		//Must be stored in a directory
		if(fs.getMetaData(store).isDir()){
			//Save path
			this.storePath = store;
			//Object store
			this.sharedContainers = ((ObjectStoreProvider)ServiceRegistrar.get().
					getService(ObjectStoreProvider.class)).getObjectStore(user);
		}
		else
			if(log.isEnabledFor(Level.WARN))
				log.warn("Unknown containers store "+store);
	}

	/**
	 * sharedContainers is null when the store was not a directory. An ObjectStoreException on
	 * close is logged at debug level and swallowed, so close does not fail because of it.
	 */
	@Override
	public void close() throws IOException {
		//Close
		if(sharedContainers != null)
			try {
				sharedContainers.closeStore();
			} catch (ObjectStoreException e) {
				//Don't react
				if(log.isEnabledFor(Level.DEBUG))
					log.debug("Object Store already closed");
			}
	}

	/**
	 * @return A shared container channel
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ContainerChannel asContainerChannel() {
		//Get reader service
		ContainerReader containerReader = (ContainerReader)ServiceRegistrar.get().getService(ContainerReader.class);
		//Return reader
		return containerReader.makeContainerChannel(user, locale, Collections.singleton(new ContainerLocality(){
			// Requires storePath to be set, which happens only when the store given at
			// construction was a directory.
			@Override
			public String getLocation(){
				return storePath.asUri();
			}
			// The reader is handed exactly one locality, and it has a fixed name.
			@Override
			public String getName() { return "sharedContainer"; }
		}));
	}

	/**
	 * @return The location for the shared objects store which can be distributable as containers
	 */
	public Path getStorePath() {
		// Null if the store given at construction was not a directory.
		return storePath;
	}
	

}
