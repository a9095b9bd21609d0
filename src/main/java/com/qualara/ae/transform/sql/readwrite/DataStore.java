/*
 * Writes data to one destination described by a DestinationInfo, and also writes a DataModel as
 * XML to that destination's data model location. The parallel path builds a director code with a
 * local post-execution writer and hands it to the runner context's executor. The sequential path
 * runs a one-component execution stream fed from a pull RecordChannel. Both paths build the write
 * component the same way: from the destination's type, its absolute path, the optional data model
 * path and its attributes. The destination info and runner context are set once in the constructor
 * and shared by every method.
 */
package com.qualara.ae.transform.sql.readwrite;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.orchestrator.commands.impl.PushbackExecutionContext;
import com.qualara.ae.orchestrator.shell.local.LocalExecutionConfig;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.transform.sql.utils.WriteUtils;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.PushBackRunner;
import com.qualara.pushback.generators.Destination;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class handles common tasks require for write data to Destination
 */
public class DataStore {
	private static final Logger log = LogManager.getLogger(DataStore.class);

	/**
	 * When null, both store methods write nothing; sequentialStoreData also logs a warning.
	 * storeDataModel reads it without a check, so it needs a non-null value with a data model
	 * destination.
	 */
	private Destination.DestinationInfo destinationInfo;
	private PushBackRunner.RunnerContext context;

	/**
	 * Initialise object
	 * 
	 * @param destinationInfo Destination information
	 * @param context         Provides context (executor, execution id, context
	 *                        seed)
	 */
	public DataStore(Destination.DestinationInfo destinationInfo, PushBackRunner.RunnerContext context) {
		this.destinationInfo = destinationInfo;
		this.context = context;
	}

	/**
	 * Store data to destination using given locInfo for input and dataModel for
	 * input rm
	 * 
	 * @param locInfo   Input
	 * @param dataModel Input rm
	 */
	public void parallelStoreData(LocInfo locInfo, DataModel dataModel) {

		if (destinationInfo != null) {

			Map<String, String> destinationAttributes = destinationInfo.getDestination().getAttributes();

			// The casts through Object throw ClassCastException if the destination is not a
			// FileLocInfo or the data model destination is not a DataModelFileLocInfo. A missing
			// data model destination passes null as that path instead of failing.
			StreamComponent writeComponent = WriteUtils.getWriteComponentFromMimetype(destinationInfo.getType(), "0",
					((FileLocInfo) (Object) destinationInfo.getDestination()).getPath().asAbsolute(),
					destinationInfo.getDataModelDestination() != null
							? ((DataModelFileLocInfo) (Object) destinationInfo.getDataModelDestination()).getPath()
									.asAbsolute()
							: null,
					destinationAttributes);

			// The initializer block gives the director an empty parameter list. The writer runs as
			// the post-execution step. The given dataModel is set as both input and output model,
			// so the written data keeps the input's model.
			Code execCode = new DirectorCode(new WriteDirector()) {
				{
					parameters = new Parameters(new Parameter[0]);
				}
			}.setPostExecution(new LocalExecution(new ComponentCode[] { new OutputDataComponent(writeComponent) {
				{
					// The output list holds the data destination first, then the data model
					// destination; that second entry is null when none is configured.
					dataModelLocation = DataStore.this.destinationInfo.getDataModelDestination();
					outputLocations = new ArrayList<>();
					outputLocations.add(DataStore.this.destinationInfo.getDestination());
					outputLocations.add(DataStore.this.destinationInfo.getDataModelDestination());

				}
			} })).withInputLocations(new LocInfo[] { locInfo }).setInputDataModel(dataModel)
					.setOutputDataModel(dataModel);

			context.getExecutor().execute(execCode);

		}
	}

	/**
	 * Load the DataModel object to destinationInfo DataModel
	 * 
	 * @param outputDataModel
	 * @throws XMLStreamException
	 * @throws FactoryConfigurationError
	 */
	public void storeDataModel(DataModel outputDataModel) throws XMLStreamException, FactoryConfigurationError {
		// The file system provider is looked up from the service registry on each call.
		FileSystemProvider fs = ((FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class));

		OutputStream out = new BufferedOutputStream(fs.createFile(
				((DataModelFileLocInfo) (Object) destinationInfo.getDataModelDestination()).getPath(), true));
		XMLStreamWriter stream = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		try {
			outputDataModel.write(stream);
			// Flushing pushes the writer's buffered XML into the output stream before the finally
			// block closes it. The XML writer itself is never closed.
			stream.flush();
		} finally {
			// Runs even when write or flush throws, so the file stream is released on failure.
			IOUtils.close(new Closeable[] { out });
		}
	}

	/**
	 * Write database record using RecordChannel from PULL API
	 * 
	 * @param channel PUlL API RecordChannel
	 */
	public void sequentialStoreData(RecordChannel channel) {
		try {
			if (destinationInfo != null) {
				Map<String, String> destinationAttributes = destinationInfo.getDestination().getAttributes();
				StreamComponent writeComponent = WriteUtils.getWriteComponentFromMimetype(destinationInfo.getType(), "0",
						((FileLocInfo) (Object) destinationInfo.getDestination()).getPath().asAbsolute(),
						destinationInfo.getDataModelDestination() != null
								? ((DataModelFileLocInfo) (Object) destinationInfo.getDataModelDestination()).getPath()
										.asAbsolute()
								: null,
						destinationAttributes);

				ExecutionStream exec = new ExecutionStream(new Components(new StreamComponent[] { writeComponent }),
						new DataConnections().connect("0", "application"), null);

				// Takes the first start node reported by the connections; the channel is
				// registered under this id so the stream reads its records from it.
				final String startId = exec.getDataConnections().getStartNodes().iterator().next();

				// The anonymous subclass of the copied stream exists only to set
				// applicationInputData in an initializer block.
				StreamExecutor executor = StreamExecutor.newExecutor(new ExecutionStream(exec) {
					{
						applicationInputData = new IdMapping<TraversableBuilder<RecordChannel>>() {
							{
								List<RecordChannel> set = new ArrayList<>();
								set.add(channel);
								mapId(startId, AFUtils.toTraversableBuilder(set));
							}
						};
					}
				}, new PushbackExecutionContext(context.getExecutionId(), null, context.getContextSeed()),
						new LocalExecutionConfig());
				executor.executeAndTerminate();

			} else {
				if (log.isEnabled(Level.WARN))
					log.warn("No pushback destinationInfo set");
			}
		} catch (LocException le) {
			// LocException is rethrown as is so it is not wrapped. Any other exception is logged
			// and wrapped as ANALYTIC_EXECUTION_FAILED.
			throw le;
		} catch (Exception e) {
			if (log.isEnabled(Level.ERROR))
				log.error("Exception received on writing data", e);
			throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e, new Object[0]);
		}
	}
}
