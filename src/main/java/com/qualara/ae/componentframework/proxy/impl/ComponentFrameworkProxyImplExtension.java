/*
 * Extends the proxy with stream-backed containers, an input record iterator and a split between
 * execution and release. Its prepare follows the base order but chooses, for each container,
 * between stream data and a file path. It hands the wrapper an input record iterator only when an
 * input data model exists. execute(false) keeps the wrapper open so getOutputRecordIterator can
 * still be called; close then releases the iterators registered there and the wrapper.
 */
package com.qualara.ae.componentframework.proxy.impl;

import com.qualara.ae.componentframework.CFMessages;
import com.qualara.ae.componentframework.ComponentFrameworkProxyExtension;
import com.qualara.ae.componentframework.InitInfoExtension;
import com.qualara.ae.componentframework.NotificationCallback;
import com.qualara.ae.componentframework.StreamsFactoryCallback;
import com.qualara.ae.componentframework.analytic.Container;
import com.qualara.ae.componentframework.analytic.ContainerExtension;
import com.qualara.ae.componentframework.analytic.RecordIterator;
import com.qualara.ae.componentframework.analytic.Releasable;
import com.qualara.ae.componentframework.exception.ComponentFrameworkException;
import com.qualara.utilities.i18n.LocMsg;

import java.util.Collection;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ComponentFrameworkProxyImplExtension extends ComponentFrameworkProxyImpl implements
		ComponentFrameworkProxyExtension {
	
	private static final Logger log = Logger.getLogger(ComponentFrameworkProxyImplExtension.class);
	
	/**
	 * Overloads rather than overrides the base prepare because it takes InitInfoExtension, so the
	 * base version is still the one chosen for a plain InitInfo argument.
	 */
	public void prepare(final InitInfoExtension initInfo, NotificationCallback callBack, final StreamsFactoryCallback streamFactObj) {
		this.callBack = callBack;
		cfWrapper.initialize(initInfo, callBack, streamFactObj);		
		
		// Add Input Containers
		final Collection<Container> inputContainers = initInfo.getInputContainers();
		if (inputContainers != null){
			for (final Container cnt: inputContainers){
				
				// A ContainerExtension marked as a stream container supplies its stream data; any
				// other container, extension or not, is added by its path.
				if (cnt instanceof ContainerExtension){
					if (((ContainerExtension)cnt).isStreamContainer()){
						cfWrapper.addInputContainer(cnt.getId(), ((ContainerExtension)cnt).getStreamData());	
					}else{
						cfWrapper.addInputContainer(cnt.getId(), cnt.getPath());
					}
				}else{
					cfWrapper.addInputContainer(cnt.getId(), cnt.getPath());
				}
			}
		}
		
		// Prepare Output Containers
		final Collection<Container> outputContainers = initInfo.getOutputContainers();
		if (outputContainers != null){
			for (final Container cnt: outputContainers){
				if (cnt instanceof ContainerExtension){
					// Output containers that are extensions pass their stream flag; plain ones use
					// the one-argument form.
					cfWrapper.prepareOutputContainer(cnt.getId(), ((ContainerExtension)cnt).isStreamContainer());
				}else{
					cfWrapper.prepareOutputContainer(cnt.getId());
				}				
			}
		}
		
		final String inputDataModel = initInfo.getInputDataModel();

		if (inputDataModel != null){
			if (log.isEnabledFor(Level.DEBUG)){
				log.debug("Use Input Data Model: " + inputDataModel);
			}
			cfWrapper.setInputDataModel(inputDataModel);
		}

		String executionXML = initInfo.getExecutionXML();
		final String executionId = initInfo.getExecutionId();

		if (executionXML != null){
			cfWrapper.prepare(executionXML, executionId);
		}else {
			if (log.isEnabledFor(Level.WARN)){
				log.warn("No execution XML was submited");
			}
		}
		if (initInfo.hasModelCapabilitiesSupport()){
			modelCaps = cfWrapper.getModelCapabilities();
			if (modelCaps != null){
				if (log.isEnabledFor(Level.DEBUG)){
					log.debug("capabilities - InputDM: " + modelCaps.getInputDataModel());
				}
				if (log.isEnabledFor(Level.DEBUG)){
					log.debug("capabilities - OutputDM: " + modelCaps.getOutputDataModel());
				}
				if (log.isEnabledFor(Level.DEBUG)){
					log.debug("capabilities - modelProp: " + modelCaps.getModelProp());
				}
			}
		}
		// Pass the input record iterator only when an input data model is set
		final RecordIterator inputRecordIterator = initInfo.getInputRecordIterator();
		if (inputRecordIterator != null && inputDataModel != null){
			if (log.isEnabledFor(Level.DEBUG)){
				log.debug("Use Input record iterator");
			}
			cfWrapper.setInputRecordIterator(inputRecordIterator);
		}
		
	}

	/**
	 * With release false, the wrapper stays open after the run, even when it throws, and the
	 * caller has to call close later.
	 */
	public void execute(boolean release) {
		try{
			if (!isCancel){				
				cfWrapper.execute();
				
				final String outputDataModel = cfWrapper.getOuputDataModel();
				if (outputDataModel != null){
					callBack.notifyDataModel(outputDataModel);
				}
			}			
		}finally{
			if (release){
				release();
			}
		}
	}
	
	public RecordIterator getOutputRecordIterator(){
		if (released){
			throw new ComponentFrameworkException(new LocMsg(CFMessages.INVALID_SESSION));
		}
		final RecordIterator outputRecordIterator = cfWrapper.getOutputRecordIterator();
		// Releasable iterators are recorded so release frees them before the wrapper; any other
		// iterator is left to the caller.
		if (outputRecordIterator instanceof Releasable){
			releasableInstances.add((Releasable)outputRecordIterator);
		}
		return outputRecordIterator;
	}
	
	/**
	 * Repeated calls do nothing, because release checks the released flag under releaseLock.
	 */
	public void close(){	
		//Release the native code wrapper.
		release();
	}



}
