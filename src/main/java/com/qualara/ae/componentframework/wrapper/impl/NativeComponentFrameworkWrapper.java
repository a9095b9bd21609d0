package com.qualara.ae.componentframework.wrapper.impl;

import com.qualara.ae.componentframework.CFMessages;
import com.qualara.ae.componentframework.ComponentFrameworkEvent;
import com.qualara.ae.componentframework.InitInfo;
import com.qualara.ae.componentframework.NotificationCallback;
import com.qualara.ae.componentframework.StreamsFactoryCallback;
import com.qualara.ae.componentframework.analytic.FieldType;
import com.qualara.ae.componentframework.analytic.RecordIterator;
import com.qualara.ae.componentframework.exception.ComponentFrameworkException;
import com.qualara.ae.componentframework.iterators.ApplicationInputIterator;
import com.qualara.ae.componentframework.iterators.ApplicationOutputIterator;
import com.qualara.ae.componentframework.iterators.MappedApplicationInputIterator;
import com.qualara.ae.componentframework.scoring.ModelCapabilities;
import com.qualara.ae.componentframework.session.SessionInfo;
import com.qualara.ae.componentframework.wrapper.ComponentFrameworkWrapper;
import com.qualara.ae.helpers.xml.XmlElem;
import com.qualara.ae.helpers.xml.XmlElemSeq;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.path.Path;

import java.io.File;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * Wrapper for the Component Framework API. It holds the session (extension pointer) and the notification callback
 * proxy; it also wraps every native call with code that gets the extension pointer and checks the session.
 * 
 * The life Cycle of the component execution is :
 * 
 * <ul>
 * <li>invoke {@link #initialize(InitInfo, NotificationCallback, StreamsFactoryCallback)} once for every
 * ComponentFrameworkWrapper</li>
 * <li>invoke {@link #prepare(String, String)} for every execution</li>
 * <li>invoke {@link #execute()}</li>
 * <li>invoke {@link #release()} for every execution to clean some of the resources related to the execution</li>
 * </ul>
 * 
 */
public class NativeComponentFrameworkWrapper implements ComponentFrameworkWrapper {
	
	private static Logger log = Logger.getLogger(NativeComponentFrameworkWrapper.class);
	
	/**
	 * Set only through setExtensionPtr. Every session-bound call checks it first.
	 */
	protected SessionInfo sessionInfo = null;
	
	protected NotificationCallbackProxy callbackProxy = null;

	FieldType[] inputFieldsType = null;

	FieldType[] outputFieldsType = null;

	DataModelField[] inputFields = null;

	DataModelField[] modelCapsInputFields = null;// set only on call to getModelCapabilities

	/**
	 * Entry i is the index in inputFields of the field named like model capabilities input field
	 * i. processRecord uses it to reorder input values.
	 */
	int[] dataModelFieldMapping = null;

	public NativeComponentFrameworkWrapper() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(InitInfo initInfo, NotificationCallback callback,
			StreamsFactoryCallback streamsFactoryClb) {

		// this is the place where to get the path to the extension root folder 
		// and informs the engine where it could find libs, cfg and *.xml.

		File rootFolderF = new File(ComponentFrameworkHostingApplication.getExtFolder());
		String rootFolder = rootFolderF.getAbsolutePath();
		String tempFolder = new File(ComponentFrameworkHostingApplication.getTempFolder()).getAbsolutePath();
		// The user folder comes from the caller's context path, while the root and temp folders
		// come from the hosting application.
		String userFolder = initInfo.getContextPath().asString();
		
		File tempFolderF = new File(tempFolder);
		// The temp folder is created on demand. If it cannot be created, initialize stops before
		// the native side is called.
		if (!tempFolderF.exists()) {
			if (log.isEnabledFor(Level.DEBUG))
				log.debug("Temp folder does not exist. Create folder: "
						+ tempFolder);
			if (!tempFolderF.mkdirs()) {
				if (log.isEnabledFor(Level.ERROR))
					log
							.error("Fail to create temp folder !!!!!!!!!!!!");
				throw new ComponentFrameworkException(new LocMsg(
						CFMessages.FAIL_CREATING_TEMP, tempFolder));
			}
		}
		
		// Each debug line is guarded so the strings are only concatenated when DEBUG is enabled.
		if (log.isEnabledFor(Level.DEBUG))
			log.debug("rootFolder = " + rootFolder);

		if (log.isEnabledFor(Level.DEBUG))
			log.debug("tempFolder = " + tempFolder);

		if (log.isEnabledFor(Level.DEBUG))
			log.debug("userFolder = " + userFolder);

		if (log.isEnabledFor(Level.DEBUG))
			log.debug("StreamsFactoryCallback : " + streamsFactoryClb);

		if (log.isEnabledFor(Level.DEBUG))
			log
					.debug("Parallel Slots : " + initInfo.getParallelSlots());

		// The proxy is built and stored before the native initialize runs, so a null callback
		// throws here and the native side is never reached. It is the proxy, not the caller's
		// callback, that the native side receives, which is how getStatus can report the last
		// progress event.
		initialize(initInfo.getLocale().getLanguage(), userFolder, rootFolder,
				tempFolder, initInfo.getMaxCompThreads(), initInfo
						.getMaxKbMemCache(), initInfo.getContextSeed(),
				initInfo.getParallelSlots(), callbackProxy = new NotificationCallbackProxy(
						callback), streamsFactoryClb);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepare(String executionXML, String executionId) {
		
		if (log.isEnabledFor(Level.DEBUG))
			log.debug("ExecutionID: " + executionId);

		if (log.isEnabledFor(Level.DEBUG))
			log.debug("ExecutionXML: " + executionXML);

		checkSessionInfo();

		byte[] utf8bytes;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// reached in practice.
			utf8bytes = executionXML.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new ComponentFrameworkException(new LocMsg(
					CFMessages.UNKNOWN_ERROR,  sessionInfo));
		}	

		prepare(sessionInfo.getComponentPtr(), utf8bytes, executionId);
		
	}

	/**
	 * {@inheritDoc}
	 */
	public void addInputContainer(String containerId, String containerPath) {
		checkSessionInfo();

		addInputContainer(sessionInfo.getComponentPtr(), containerId, containerPath);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addInputContainer(String containerId, byte[] containerStream) {
		checkSessionInfo();

		addInputContainerAsStream(sessionInfo.getComponentPtr(), containerId,
				containerStream);
	}

	/**
	 * {@inheritDoc}
	 */
	public void prepareOutputContainer(String containerId) {
		// The default sends output to a path rather than a stream.
		prepareOutputContainer(containerId, false);
	}

	/**
	 * {@inheritDoc}
	 */
	public void prepareOutputContainer(String containerId, boolean streamOutput) {
		checkSessionInfo();

		prepareOutputContainer(sessionInfo.getComponentPtr(), containerId,
				streamOutput);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		checkSessionInfo();

		execute(sessionInfo.getComponentPtr());

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancelExecute() {
		checkSessionInfo();
		
		cancelExecute(sessionInfo.getComponentPtr());
	}

	@Override
	public ComponentFrameworkEvent getStatus() {
		// Null until initialize has created the proxy. No session check is made, so this is also
		// safe to call before initialize.
		return callbackProxy != null ? callbackProxy.getLastProgressNotification() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getOuputDataModel() {
		checkSessionInfo();

		byte[] dmBytes = getOutputDataModel(sessionInfo.getComponentPtr());
		
		// the native side returns the data model encoded as utf8
		if(dmBytes==null)
			return null;
		
		try {
				String s = new String(dmBytes, "utf-8");

				return s;
			} catch (UnsupportedEncodingException e) {
				throw new ComponentFrameworkException(new LocMsg(
						CFMessages.UNKNOWN_ERROR, sessionInfo));
			}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.qualara.ae.componentframework.wrapper.ComponentFrameworkWrapper#getModelCapabilities()
	 */
	@Override
	public ModelCapabilities getModelCapabilities() {
		checkSessionInfo();

		// setInputDataModel must come before this call. Otherwise inputFields is null and the
		// mapping stays null, although inputFieldsType and outputFieldsType are still set.
		ModelCapabilities modelCaps = getModelCapabilities(sessionInfo.getComponentPtr());
		if (modelCaps == null) {
			return null;
		}

		String inputDataMoldeStr = modelCaps.getInputDataModel();
		modelCapsInputFields = getFieldsFromDataModel(inputDataMoldeStr);
		inputFieldsType = DataModelField.getFieldsTypeFromDataModelFieldsArray(modelCapsInputFields);
		dataModelFieldMapping = buildFieldMapping(modelCapsInputFields,
				inputFields); // used by processRecord

		String outputDataModelStr = modelCaps.getOutputDataModel();
		outputFieldsType = DataModelField
				.getFieldsTypeFromDataModelFieldsArray(getFieldsFromDataModel(outputDataModelStr));

		return modelCaps;
	}

	/**
	 * Maps every model capabilities input field to the index of the input field with the same name.
	 */
	protected static int[] buildFieldMapping(DataModelField[] modelCapsInputDMFields, DataModelField[] inputDMFields)
			throws ComponentFrameworkException {
		// Example: model capabilities fields [b, a] and input fields [a, b, c] give [1, 0]. With
		// duplicate input names the first match wins. If either array is null, nothing is mapped
		// and null is returned after a warning. An empty capabilities array gives an empty
		// mapping.
		int[] fieldsMapping = null;
		if(modelCapsInputDMFields!=null && inputDMFields!=null)
		{
			fieldsMapping = new int[modelCapsInputDMFields.length];
			//find the equal field name at both objects and get its index
			for (int i = 0; i < fieldsMapping.length; i++) 
			{
				fieldsMapping[i] = -1;
				for (int j = 0; j < inputDMFields.length; j++) 
				{
					String modelCapsInFieldName = modelCapsInputDMFields[i].getName();
					String inFieldName = inputDMFields[j].getName();
					//a null field name never matches
					if (modelCapsInFieldName!=null && modelCapsInFieldName.equals(inFieldName))
					{
						fieldsMapping[i] = j;
						break;
					}
				}
				// Fails on the first unmatched capabilities field, so the whole mapping is
				// discarded rather than left partly filled with -1.
				if(fieldsMapping[i] == -1)
					//no equal field names found - throw exception
					throw new ComponentFrameworkException(new LocMsg(CFMessages.INVALID_FIELDS_MAPPING, modelCapsInputDMFields[i]));
			} 
		}
		else
		{
			if (log.isEnabledFor(Level.WARN))
				log.warn("Invalid input DMs " + modelCapsInputDMFields + " " + inputDMFields);
		}

		return fieldsMapping;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.qualara.ae.componentframework.wrapper.ComponentFrameworkWrapper#setInputDataModel(java.lang.String)
	 */
	@Override
	public void setInputDataModel(String inputDataModel) {
		checkSessionInfo();

		// The model is parsed before the native call, so malformed XML fails without reaching the
		// native side. inputFields is replaced even if the native call then throws.
		inputFields = getFieldsFromDataModel(inputDataModel);
		byte[] utf8bytes;
		try {
			utf8bytes = inputDataModel.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new ComponentFrameworkException(new LocMsg(
					CFMessages.UNKNOWN_ERROR, sessionInfo));
		}	
		setInputDataModel(sessionInfo.getComponentPtr(), utf8bytes);

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.qualara.ae.componentframework.wrapper.ComponentFrameworkWrapper#setInputRecordIterator(com.qualara.ae.componentframework.analytic.RecordIterator)
	 */
	@Override
	public void setInputRecordIterator(RecordIterator inputIterator) {
		checkSessionInfo();

		// setInputDataModel must run first, because the input field types come from the data model
		// it parsed.
		if (inputFields != null)
			setInputRecordIterator(sessionInfo.getComponentPtr(),
					new ApplicationInputIterator(inputIterator,
							DataModelField
									.getFieldsTypeFromDataModelFieldsArray(inputFields)));
		else
			throw new ComponentFrameworkException(new LocMsg(
					CFMessages.INVALID_INPUT));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.qualara.ae.componentframework.wrapper.ComponentFrameworkWrapper#getOutputRecordIterator()
	 */
	@Override
	public RecordIterator getOutputRecordIterator() {
		checkSessionInfo();
		String outputDataModel = getOuputDataModel();
		if (outputDataModel != null) {
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("OutputDataModel : " + outputDataModel);
			}
			// Output field types are reparsed from the current output data model on each call.
			return (RecordIterator) new ApplicationOutputIterator(
					getOutputRecordIterator(sessionInfo.getComponentPtr()),
					DataModelField
							.getFieldsTypeFromDataModelFieldsArray(getFieldsFromDataModel(outputDataModel)));
		} else {
			throw new ComponentFrameworkException(new LocMsg(
					CFMessages.FAIL_TO_GET, sessionInfo));
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.qualara.ae.componentframework.wrapper.ComponentFrameworkWrapper#processRecord(com.qualara.ae.componentframework.analytic.RecordIterator)
	 */
	@Override
	public RecordIterator processRecord(RecordIterator inputIterator) {
		checkSessionInfo();
		// Needs getModelCapabilities to have run in this session, since that is the only place
		// that sets both field type arrays.
		checkDataModelInfo();

		// Output values are typed from the model capabilities output data model, not from
		// getOuputDataModel.
		return new ApplicationOutputIterator(
				processRecord(
						sessionInfo.getComponentPtr(),
						new MappedApplicationInputIterator(inputIterator,
								inputFieldsType, dataModelFieldMapping)),
				outputFieldsType);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() {
		checkSessionInfo();

		// The pointer is passed to the native release but kept in sessionInfo.
		release(sessionInfo.getComponentPtr());

	}

	protected void checkSessionInfo() {
		// A zero pointer counts as no session, the same as a missing SessionInfo.
		if ((sessionInfo == null) || (sessionInfo.getComponentPtr() == 0)) {
			throw new ComponentFrameworkException(new LocMsg(
					CFMessages.INVALID_SESSION, sessionInfo));
		}
	}

	protected void checkDataModelInfo() {
		if ((inputFieldsType == null) || (outputFieldsType == null))
			throw new ComponentFrameworkException(new LocMsg(
					CFMessages.INVALID_MODEL_CAPABILITIES));
	}

	protected static DataModelField[] getFieldsFromDataModel(
			String strDataModel) {
		// A null string fails in the StringReader before any parsing starts.
		XmlElem dataModel = XmlElem.fromReader(new StringReader(strDataModel))
				.asElem();
		// Only Field elements at exactly this path are read, in document order; a model with none
		// gives an empty array.
		XmlElemSeq dmFields = dataModel.findBy(new Path(
				"/DataModel/Fields/Field"));
		// The fields are collected into a list first so the array can be sized from the count.
		List<XmlElem> fieldList = new ArrayList<XmlElem>();
		for (XmlElem xmlElemField : dmFields) {
			fieldList.add(xmlElemField);
		}
		DataModelField[] fieldsArray = new DataModelField[fieldList.size()];
		for (int i = 0; i < fieldList.size(); i++) {
			// Each field keeps its name and storage attributes, converted through
			// FieldType.fromString.
			fieldsArray[i] = new DataModelField(fieldList.get(i)
					.getAttr("name"), FieldType.fromString(fieldList.get(i)
					.getAttr("storage")));

		}
		return fieldsArray;
	}

	// ----------------------------------------------------------------------------------------------------------
	// Helper methods
	// ----------------------------------------------------------------------------------------------------------

	protected void setExtensionPtr(long pExtension) {
		// The previous native session is released before its pointer is replaced; otherwise that
		// session could no longer be reached from here.
		if ((sessionInfo != null) && (sessionInfo.getComponentPtr() != 0)) {
			release(sessionInfo.getComponentPtr());
		}

		sessionInfo = new SessionInfo(pExtension);
	}

	protected long getExtensionPtr() {
		return (sessionInfo != null ? sessionInfo.getComponentPtr() : 0L);
	}

	/**
	 * Initialize component instance - setup output views and streams directories and initialize UI callbacks.
	 * 
	 * @param localeString
	 *            Language of the locale.
	 * @param userRoot
	 *            User specific files path.
	 * @param rootDir
	 *            Root directory for the component installation.
	 * @param tempDir
	 *            Root of temp files directory.
	 * @param maxCompThreads
	 *            Maximum threads, if the algorithm supports using multiple threads.
	 * @param maxMemCacheKB
	 *            Maximum memory cache for one computation in KB.
	 * @param randSeed
	 *            The random number generator seed. 
	 * @param parallelSlots
	 *            If the application supports clusters, this is the number of requested parallel slots for execution.
	 * @param callbackObj
	 *            Callback Notification Object for bi-directional communication between client and component.
	 * @param streamFactoryCallback
	 *            Interface object for streams
	 */
	protected native void initialize(String localeString, String userRoot,
			String rootDir, String tempDir, int maxCompThreads,
			int maxMemCacheKB, int randSeed, int parallelSlots,
			NotificationCallback callbackObj,
			StreamsFactoryCallback streamFactoryCallback);

	/**
	 * Prepares execution of the current session
	 */
	protected native void prepare(long pSession, byte[] executionXML, String executionId);

	/**
	 * Adds a data input given by a file path.
	 * 
	 * @param pSession
	 *            address of session object
	 * @param containerId
	 *            document alias name
	 * @param containerPath
	 *            File path of the data
	 */
	protected native void addInputContainer(long pSession, String containerId,
			String containerPath);

	/**
	 * Adds a data input as a byte array.
	 * 
	 * @param pSession
	 *            address of session object
	 * @param containerId
	 *            document alias name
	 * @param streamBuffer
	 *            byte buffer with serialized data
	 *            
	 */
	protected native void addInputContainerAsStream(long pSession,
			String containerId, byte[] streamBuffer	);

	/**
	 * Prepares an output container.
	 * 
	 * @param pSession
	 *            address of session object
	 * @param containerId
	 *            document alias name
	 * @param toStream
	 *            specify if the output will be received as stream or path
	 * 
	 */
	protected native void prepareOutputContainer(long pSession,
			String containerId, boolean toStream);

	/**
	 * Runs execution of the current session
	 */
	protected native void execute(long pSession);

	
	protected native void cancelExecute(long pSession);

	/**
	 * Returns output datamodel.
	 * 
	 * @param pSession
	 *            address of session object
	 */
	protected native byte[] getOutputDataModel(long pSession);

	/**
	 * Returns ModelCapabilities object with the information for the input collection.
	 * 
	 * @param pSession
	 *            address of session object
	 */
	protected native ModelCapabilities getModelCapabilities(long pSession);

	/**
	 * Sets the application input datamodel.
	 * 
	 * @param pSession
	 *            address of session object
	 * @param inputDataModel
	 *            serialized input datamodel in utf8 format
	 */
	protected native void setInputDataModel(long pSession, byte[] inputDataModel);

	/**
	 * Sets the application iterator of input data.
	 * 
	 * @param pSession
	 *            address of session object
	 * @param inputIterator
	 *            ApplicationInputIterator object
	 */
	protected native void setInputRecordIterator(long pSession,
			ApplicationInputIterator inputIterator);

	/**
	 * Returns RecordIterator with output information
	 * 
	 * @param pSession
	 *            address of session object
	 * @return long
	 * 		RecordIterator session pointer <br>
	 */
	protected native long getOutputRecordIterator(long pSession);

	/**
	 * Runs processing of the current session, input datamodel and input recorditerator
	 * 
	 * @param pSession
	 *            address of session object
	 * @param inputIterator
	 *            ApplicationInputIterator object
	 */
	protected native long processRecord(long pSession,
			ApplicationInputIterator inputIterator);

	/**
	 * Tries to perform correct cleanup regardless of the initialization or processing.
	 * 
	 * @param pSession
	 *            address of session object
	 */
	protected native void release(long pSession);
	
	static {
		// Runs once, when the class is initialized and before any instance exists. An error thrown
		// here makes the class unusable.
		cfwinitialize();
	}

	protected static native void cfwinitialize();

}
