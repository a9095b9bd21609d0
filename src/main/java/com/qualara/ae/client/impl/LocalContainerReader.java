/*
 * Exposes local-client containers to the analytic framework as readable containers.
 * makeContainerChannel resolves every container's path and builds its name metadata up front, then
 * returns a channel whose iterator opens each container through the user's LocalContainerApi and
 * pairs it with its original locality. getContainer serves a single file location directly. Both
 * methods look up LocalClientService from ServiceRegistrar and take the container API from the
 * client built for the given user and locale.
 */
package com.qualara.ae.client.impl;

import com.qualara.ae.client.local.LocalContainerApi;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.localclient.FileHelpers;
import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.containers.ContainerReader;
import com.qualara.ae.sharedobjectmodel.locations.ContainerFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.container.ContainerLocality;
import com.qualara.analyticframework.api.container.ContainerReadEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.functional.Tuple3;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class act like a facade to pull the input container streams from local client
 *
 */
public class LocalContainerReader implements ContainerReader{
	
	private static final Logger log = Logger.getLogger(LocalContainerReader.class);

	/**
	 * Makes container channel to read the containers
	 * 
	 * @param user
	 * @param locale
	 * @param containers
	 * @return ContainerChannel
	 */
	public ContainerChannel makeContainerChannel(User user, Locale locale, final Collection<? extends ContainerLocality> containers) {

		// Paths are resolved here, before the channel exists, so a missing or unresolvable
		// container fails this call rather than a later iteration.
		final List<Tuple3<Path, MetaData, ContainerLocality>> tempMetaData = new ArrayList<Tuple3<Path, MetaData, ContainerLocality>>();
	
		LocalClientService localApi = ServiceRegistrar.get().getService(LocalClientService.class);
		final LocalContainerApi cont = (LocalContainerApi)localApi.getClient(user, locale).getContainerApi();
		
		for (ContainerLocality cData : containers) {
			try{
				final Path cPath = new Path(cData.getLocation());
				// Absolute locations are used as given; relative ones are resolved for a READ
				// operation on behalf of the user.
				final Path logicalPath = cPath.isAbsolute() ? cPath : FileHelpers.resolvePath(cPath, Operation.READ, user);
				// A null container name is stored as an empty "aeName" value, so the metadata
				// always carries that key.
				final Tuple2<String, String> props = new Tuple2("aeName", cData.getName() == null ? "" : cData.getName());
				tempMetaData.add(new Tuple3<Path, MetaData, ContainerLocality>(logicalPath, new MetaData(props), cData));
			}catch(Exception e){
				if(log.isEnabledFor(Level.ERROR)){
					log.error("Missing container: "+cData.getLocation());
				}
				// Any failure while building an entry, including path resolution, becomes
				// ANALYTIC_CONTAINER_NOT_FOUND with the original exception as cause, and no
				// further localities are processed.
				throw new LocException(ApplicationCode.ANALYTIC_CONTAINER_NOT_FOUND, e, new Object[]{});
			}
						
		}
		
		return new ContainerChannel() {

			@Override
			public ContainerIterator getContainerIterator() {

				// Each call to getContainerIterator builds a new iterator, and its initializer
				// asks the container API for every readable container again.
				return new ContainerIterator() {
					
					private final List<ReadableContainer> readableContList = new ArrayList<ReadableContainer>();
					
					{
						// Instance initializers run in textual order, so this list is filled
						// before the next block takes its iterator and size.
						for (Tuple3<Path, MetaData, ContainerLocality> metaLoc: tempMetaData) {
							readableContList.add(new ReadableContainerWithLoc(cont.getReadableContainer(metaLoc._1(), metaLoc._2()), metaLoc._3()));
						}
					}
					
					private Iterator<ReadableContainer> it = null;
					{
						it = readableContList.iterator();
						// max is declared further down without an initializer, so the value
						// assigned here is kept.
						max = readableContList.size();
					}

					
					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					private int pos = 0;
					
					@Override
					public ReadableContainer next() {
						// pos is incremented before it.next(), so it counts calls, including one
						// that throws because no elements remain.
						pos++;
						return it.next();
					}

					private float max;
					
					@Override
					public float getProgress() {
						// Progress is the fraction of containers handed out, for example 1 of 4
						// gives 0.25. With no containers, max is 0 and 0/0.0f is NaN.
						return pos/max;
					}
				};
			}

			@Override
			public String getName() {
				return "inputContainers";
			}

		};

	}
	
	@Override
	public ReadableContainer getContainer(final User user, final Locale locale, LocInfo location) {
		// Only ContainerFileLocInfo locations are handled; every other LocInfo type yields null.
		if (location instanceof ContainerFileLocInfo)  {
			final ContainerFileLocInfo loc = (ContainerFileLocInfo) location;
			
			LocalClientService localApi = ServiceRegistrar.get().getService(LocalClientService.class);
			final LocalContainerApi cont = (LocalContainerApi)localApi.getClient(user, locale).getContainerApi();
			
			// Unlike the channel path, the container is opened with empty MetaData, so no "aeName"
			// entry is set.
			return cont.getReadableContainer(loc.getPath(), new MetaData());
		}

		return null;

	}
	
	
	/**
	 * Sends all container operations to the wrapped container, but answers getLocation and getName
	 * from the original locality, so readers can trace each container back to its input.
	 */
	private static class ReadableContainerWithLoc implements ReadableContainer, ContainerLocality {

		private ReadableContainer container;
		private ContainerLocality id;

		public ReadableContainerWithLoc(ReadableContainer container, ContainerLocality id) {
			this.container = container;
			this.id = id;
		}

		@Override
		public void close() throws IOException {
			container.close();
		}

		@Override
		public String getLocation() {
			return id.getLocation();
		}

		@Override
		public void open() {
			container.open();
		}

		@Override
		public String getName() {
			return id.getName();
		}

		@Override
		public MetaData getMetaData() {
			return container.getMetaData();
		}

		@Override
		public ContainerReadEntry getEntry(String key) {
			return container.getEntry(key);
		}

		@Override
		public ContainerReadEntry getEntryByMimeType(String mimeType) {
			return container.getEntryByMimeType(mimeType);
		}

		@Override
		public Set<String> getEntriesSet() {
			return container.getEntriesSet();
		}

		@Override
		public InputStream asInputStream() {
			return container.asInputStream();
		}
		
		
		
	}


}
