/*
 * Drives one component framework execution through a native wrapper. prepare configures the
 * wrapper from the init info; then either execute runs it once, or score feeds records through it
 * one at a time. The wrapper is released at most once, guarded by releaseLock and the released
 * flag. execute always releases in its finally block, after which the query methods throw
 * INVALID_SESSION. cancelExecute sets isCancel, which stops the score loop and makes a later
 * execute skip the run. execute uses the callback stored by prepare, so prepare must come first.
 */
package com.qualara.ae.componentframework.proxy.impl;

import com.qualara.ae.componentframework.CFMessages;
import com.qualara.ae.componentframework.ComponentFrameworkEvent;
import com.qualara.ae.componentframework.ComponentFrameworkProxy;
import com.qualara.ae.componentframework.InitInfo;
import com.qualara.ae.componentframework.NotificationCallback;
import com.qualara.ae.componentframework.StreamsFactoryCallback;
import com.qualara.ae.componentframework.analytic.Container;
import com.qualara.ae.componentframework.analytic.Record;
import com.qualara.ae.componentframework.analytic.RecordIterator;
import com.qualara.ae.componentframework.analytic.Releasable;
import com.qualara.ae.componentframework.exception.ComponentFrameworkException;
import com.qualara.ae.componentframework.scoring.ModelCapabilities;
import com.qualara.ae.componentframework.wrapper.ComponentFrameworkWrapper;
import com.qualara.ae.componentframework.wrapper.impl.NativeComponentFrameworkWrapper;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ComponentFrameworkProxyImpl implements ComponentFrameworkProxy {
	
	private static final Logger log = Logger.getLogger(ComponentFrameworkProxyImpl.class);
	
	protected ComponentFrameworkWrapper cfWrapper = new NativeComponentFrameworkWrapper();
	protected ModelCapabilities modelCaps = null;
	/**
	 * released and isCancel are volatile because score, execute and getOuputDataModel read them
	 * without releaseLock while another thread may cancel or release.
	 */
	protected volatile boolean released = false;
	private final Object releaseLock = new Object();
	
	protected volatile boolean isCancel = false;
	
	protected NotificationCallback callBack;
		
	/**
	 * Instances registered here are released before the wrapper itself in release, and the list is
	 * then cleared.
	 */
	protected List<Releasable> releasableInstances = new ArrayList<Releasable>();
	
	
	/**
	 * Steps run in a fixed order: wrapper initialize, input containers, output containers, input
	 * data model, then prepare with the execution XML. Model capabilities are read only after
	 * that. With no execution XML, only a warning is logged and the wrapper's prepare is not
	 * called.
	 */
	public void prepare(final InitInfo initInfo, NotificationCallback callBack, final StreamsFactoryCallback streamFactObj){
		this.callBack = callBack;
		cfWrapper.initialize(initInfo, callBack, streamFactObj);		
		
		// Add Input Containers
		final Collection<Container> inputContainers = initInfo.getInputContainers();
		if (inputContainers != null){
			for (final Container cnt: inputContainers){
				cfWrapper.addInputContainer(cnt.getId(), cnt.getPath());
			}
		}
		
		// Prepare Output Containers
		final Collection<Container> outputContainers = initInfo.getOutputContainers();
		if (outputContainers != null){
			for (final Container cnt: outputContainers){
				cfWrapper.prepareOutputContainer(cnt.getId());
			}
		}
		
		final String inputDataModel = initInfo.getInputDataModel();
		if (inputDataModel != null){
			if (log.isEnabledFor(Level.DEBUG)){
				log.debug("Use Input Data Model: " + inputDataModel);
			}
			cfWrapper.setInputDataModel(inputDataModel);
		}
		
		final String executionXML = initInfo.getExecutionXML();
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
	}
	
	public void execute(){
		try{
			if (!isCancel){
				cfWrapper.execute();
				
				final String outputDataModel = cfWrapper.getOuputDataModel();
				if (outputDataModel != null){
					callBack.notifyDataModel(outputDataModel);
				}
			}			
		}finally{
			release();
		}
	}

	/**
	 * Holding releaseLock keeps the cancel from reaching a wrapper that release is tearing down or
	 * has already set to null.
	 */
	public void cancelExecute() {
		synchronized (releaseLock) {
			if (!released){
				isCancel = true;
				cfWrapper.cancelExecute();
				if (log.isEnabledFor(Level.DEBUG)){
					log.debug("Execution canceled");
				}
			}
		}
	}

	/**
	 * Each input record is wrapped in a one-record PseudoRecordIterator and processed on its own.
	 * Only the first output record goes to the callback, and an empty output throws
	 * OUTPUT_ITERATOR. The released check runs once, before the loop.
	 */
	public void score(final RecordIterator recordIter,
			final Function1<Record, Boolean> callback) {
		if (!released){
			while(recordIter.hasNext() && !isCancel){
				final PseudoRecordIterator pseudoIterator = new PseudoRecordIterator(recordIter.next());
				final RecordIterator outputIter = cfWrapper.processRecord(pseudoIterator);
				
				if (!outputIter.hasNext()){
					throw new ComponentFrameworkException(new LocMsg(CFMessages.OUTPUT_ITERATOR));
				}
				
				try{
					callback.apply(outputIter.next());
				}finally{
					// Releasable output iterators are freed even when the callback throws.
					if (outputIter instanceof Releasable){
						((Releasable)outputIter).release();
					}
				}
				
			}
		}else{
			throw new ComponentFrameworkException(new LocMsg(CFMessages.INVALID_SESSION));
		}
		
	}

	public String getOuputDataModel() {
		if (!released){
			// Capabilities read in prepare take precedence over asking the wrapper.
			if (modelCaps != null){
				return modelCaps.getOutputDataModel();
			}else{
				return cfWrapper.getOuputDataModel();
			}
		}else{
			throw new ComponentFrameworkException(new LocMsg(CFMessages.INVALID_SESSION));
		}
	}

	public ComponentFrameworkEvent getStatus() {
		synchronized (releaseLock) {
			if (!released){
				return cfWrapper.getStatus();
			}else{
				throw new ComponentFrameworkException(new LocMsg(CFMessages.INVALID_SESSION));
			}
		}
	}
	
	protected void release(){
		synchronized (releaseLock) {
			if (!released){
				
				// Release any participant instance.
				for(final Releasable rel: releasableInstances){
					rel.release();
				}
				releasableInstances.clear();
				
				// A failing wrapper release is only logged. released still becomes true in the
				// finally block, so the session counts as closed either way; cfWrapper stays
				// non-null only in that failing case.
				try{
					cfWrapper.release();
					if (log.isEnabledFor(Level.DEBUG)){
						log.debug("Execution released");
					}
					cfWrapper = null;
				}catch (Exception ex){
					if (log.isEnabledFor(Level.ERROR)){
						log.error("Fail to release CF execution ", ex);
					}
				}finally{
					released = true;
				}
			}
		}

	}

}
