/*
 * Declares the operations of one native-runtime session. It is initialized with InitInfo and the
 * callbacks and prepared with the execution XML. Input containers are registered by path or as
 * bytes, and output containers are declared. The session can then be executed, cancelled or
 * polled, can exchange records through iterators, and is finally released.
 */
package com.qualara.ae.componentframework.wrapper;

import com.qualara.ae.componentframework.ComponentFrameworkEvent;
import com.qualara.ae.componentframework.InitInfo;
import com.qualara.ae.componentframework.NotificationCallback;
import com.qualara.ae.componentframework.StreamsFactoryCallback;
import com.qualara.ae.componentframework.analytic.RecordIterator;
import com.qualara.ae.componentframework.scoring.ModelCapabilities;

/**
 * One session of the component framework runtime.
 */
public interface ComponentFrameworkWrapper {

	void initialize(InitInfo initInfo, NotificationCallback callback, StreamsFactoryCallback streamsFactoryClb);

	void prepare(String executionXML, String executionId);

	void addInputContainer(String containerId, String containerPath);

	/**
	 * The overload for an input held in memory as bytes rather than as a file path, matching the
	 * stream form of ContainerExtension.
	 */
	void addInputContainer(String containerId, byte[] containerStream);

	void prepareOutputContainer(String containerId);

	void prepareOutputContainer(String containerId, boolean streamOutput);

	void execute();

	void cancelExecute();

	ComponentFrameworkEvent getStatus();

	String getOuputDataModel();

	/**
	 * Gives the model's input and output data models as XML, together with its properties.
	 */
	ModelCapabilities getModelCapabilities();

	void setInputDataModel(String inputDataModel);

	void setInputRecordIterator(RecordIterator inputIterator);

	RecordIterator getOutputRecordIterator();

	RecordIterator processRecord(RecordIterator inputIterator);

	void release();
}
