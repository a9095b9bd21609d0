/*
 * Handles POST /analytic/asl/execution by collecting an ASL program and optional settings from the
 * request, submitting it to the local analytic API and returning the execution id. When the
 * realtime header is true, the program and a data model XML come either from multipart fields or
 * from the raw body plus a datamodel header. Otherwise only the body is read. startExecution
 * gathers the remaining headers, chooses between a plain ExecInfo and a RealTimeExecInfo carrying
 * the parsed DataModel, and submits with a listener from AnalyticExecutor. The listener's id
 * callback fills a one-slot array that is read for the JSON response.
 */
package com.qualara.ae.restanalyticapi.executors;

import com.qualara.ae.client.AnalyticApi;
import com.qualara.ae.client.ApiStub;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExtendedExecutionListener;
import com.qualara.ae.client.meta.RealTimeExecutionInfo;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.exception.HTTPException;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.JsonErrorResponse;
import com.qualara.ae.http.session.HTTPSession;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.restanalyticapi.json.JsonExecutionResponse;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implements POST /analytic/asl/execution - takes asl to run on posted data and returns error if no asl could be extracted
 * from request. To run execution operation first extracts the asl program from request. Asl program is either extracted from
 * message body (raw) or from mulitpart (i.e. multiple uploads) posted data. Then information like data source path is extracted 
 * from post headers and then execution is launched using a local client. id to execution is then returned.
 * 
 * Once a successful execution has started, a comet subscription will be created that will accept json formattet updates from
 * api that will be sent to browser as they are received. Updates will include percent completed, partial results,
 * final results etc
 */
public class SubmitAslExecution extends AnalyticExecutor {

	private static Logger log = Logger.getLogger(SubmitAslExecution.class);
	private static FileUpload uploader = null;
	
	static {
		// special handling of multipart uploads. 
		// multiple fileuploads requires a temp folder to temporarly hold the data until it finishes. uploads can be large so then the write buffer
		// is used to control how data is read. these configs are set here
		File temp = new File("upload-temp");
		// The folder is resolved against the process working directory, and mkdir's result is
		// ignored, so an existing folder is reused.
		temp.mkdir();
		if(log.isEnabledFor(Level.DEBUG))
			log.debug("Multipart temp folder - " + temp.getAbsolutePath());
		// write.buffer.size (default 1024) is the size threshold: uploaded parts larger than it
		// are written to the temp folder instead of being held in memory.
		uploader = new FileUpload(new DiskFileItemFactory(Config.getInt("write.buffer.size", 1024), temp));
	}
	
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		String realtime = request.getHeader("realtime");
		try {
			// parseBoolean treats a missing header as false and compares case-insensitively, so
			// "TRUE" also selects the realtime path.
			if(Boolean.parseBoolean(realtime)){
				final HTTPRequest req = request;
				// Adapts the HTTPRequest to commons-fileupload's RequestContext, so that the
				// uploader can detect and parse multipart bodies.
				RequestContext ctx = new RequestContext() {
					
					@Override
					public String getCharacterEncoding() {
						// The Accept-Charset header stands in for the body's character encoding,
						// with utf-8 as the default when it is absent.
						String charSet = req.getHeader("Accept-Charset");
						if(charSet == null)
							charSet = "utf-8";
						return charSet;
					}
					
					@Override
					public int getContentLength() {
						return (int)(req.getContentLength());
					}
					
					@Override
					public String getContentType() {
						return req.getHeader("Content-Type");
					}
					
					@Override
					public InputStream getInputStream() throws IOException {
						return req.getBody();
					}
				};
				
				// Multipart is detected from the Content-Type; any other realtime request falls
				// through to the raw-body branch below.
				if(FileUploadBase.isMultipartContent(ctx)) {
					//Expect multipart with fields 'datamodel' and 'asl'
					String asl = "";
					// Both values default to empty strings. startExecution later turns an empty
					// program into null.
					String datamodel = "";

					@SuppressWarnings("unchecked")
					List<FileItem> items = uploader.parseRequest(ctx);// look for datamodel and asl multi parts
					for(FileItem item: items){
						String name = item.getFieldName();
						// If a field name repeats, the last part with that name wins.
						if(name != null && name.equals("datamodel")){
							datamodel = item.getString();
						}else if(name != null && name.equals("asl")){
							asl = item.getString();
						}
						// Each item is deleted after reading, releasing any temp file the factory
						// created for it.
						item.delete();
					}
					return startExecution(asl, datamodel, request);
				}
				// raw body holds the asl, data model xml comes in a header
				String asl = request.getBodyAsString(Config.getInt("max.asl.size", -1));
				String datamodel_xml = request.getHeader("datamodel");
				return startExecution(asl, datamodel_xml, request);
			}else{
				String asl = request.getBodyAsString(Config.getInt("max.asl.size", -1));
				// Without realtime, no data model is passed, and startExecution builds no
				// RealTimeExecInfo.
				return startExecution(asl, null, request);
			}
		} catch(HTTPException e) {
			// An HTTPException carrying HTTP_INVALID_VALUE is answered as ANALYTIC_ASL_TOO_LARGE.
			// Any other HTTPException is rethrown unchanged.
			if(ApplicationCode.HTTP_INVALID_VALUE.getCode().equals(e.getLocMsg().getCode())) {
				return new JsonErrorResponse(ApplicationCode.ANALYTIC_ASL_TOO_LARGE, request.getLocale());
			} else
				throw e;
				
		} catch(ApiException ae) {
			// An ApiException keeps its localized message when wrapped; any other exception
			// becomes UNKNOWN_ERROR.
			throw new HTTPException(ae.getLocMsg(), ae);
		} catch (Exception e){
			throw new HTTPException(ApplicationCode.UNKNOWN_ERROR, e);
		}
	}
	
	private HTTPResponse startExecution(String program, String inputDataModel, HTTPRequest request) {
		// An empty program is normalized to null, so the source fallback and the validity check
		// treat it as missing.
		program = (program != null && !program.isEmpty()) ? program : null;
		String project = request.getHeader("project");
		String desc = request.getHeader("description");
		String coreDumpStr = request.getHeader("coreDump");
		HTTPSession session = request.getSession();
		Locale locale = request.getLocale();
		// Re-reading the same header keeps this decision consistent with the branch taken in
		// execute.
		String realtime = request.getHeader("realtime");
		String resumeExecutionId = request.getHeader("resume");
		String lineinfo = request.getHeader("includelineinfo");
		
		// Obtain client API
		LocalClientService clientService = ServiceRegistrar.get().getService(LocalClientService.class);
		ApiStub client = clientService.getClient(request.getUser(), request.getLocale());
		AnalyticApi api = client.getAnalyticApi();

		// A one-slot array lets the anonymous callback store the id despite Java's capture rules.
		// If onInit has not run by the time submitExecution returns, slot 0 is still null.
		final String[] executionIdArray = new String[1];
		String source = request.getHeader("source");
		// The source header is consulted only when the request supplied no program itself.
		if(source != null && program == null){
			program = api.getASLFromFile(source); 
		}
		// A program or a source is required only when not resuming. For example, with resume set
		// and both missing, the request is still submitted.
		if(resumeExecutionId == null){
			if(program == null && (source == null || source.isEmpty())){
				return new JsonErrorResponse(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, request.getLocale());
			}
		}
		ExtendedExecutionListener outerListener = getExecutionListener(session, new Function1<String, String>() {
			@Override
			public String apply(String executionId) {
				executionIdArray[0] = executionId;
				return null;
			}
		});
		try {
			final String prog = program;

	        ExecInfo info = new ExecInfo();
	        info.asl = prog;
	        info.project = project;
	        info.desc = desc;
	        info.loc = locale;
	        // Boolean.valueOf ignores case, whereas includelineinfo must equal "true" exactly. A
	        // header value of "True" therefore sets coreDump but leaves lineinfoflag false.
	        info.coreDump = (coreDumpStr != null?Boolean.valueOf(coreDumpStr).booleanValue():false);
	        info.resumeExecutionId = resumeExecutionId;
	        info.lineinfoflag = (lineinfo != null && lineinfo.equals("true")) ? true:false;
	        
	        // Stays null for non-realtime requests, which makes the submit below fall back to
	        // info.
	        RealTimeExecInfo realtimeinfo = null;
	        if(Boolean.parseBoolean(realtime)){	
	        	realtimeinfo = new RealTimeExecInfo();
				// The realtime wrapper gets its own ExecInfo copy of the fields its getters read.
				realtimeinfo.execInfo = new ExecInfo();
				realtimeinfo.execInfo.asl = info.asl;
				realtimeinfo.execInfo.project = info.project;
				realtimeinfo.execInfo.desc = info.desc;
				realtimeinfo.execInfo.loc = info.loc;
				realtimeinfo.execInfo.coreDump = info.coreDump;
				realtimeinfo.execInfo.lineinfoflag = info.lineinfoflag;
				realtimeinfo.datamodel = new DataModel();
				try{
					XMLInputFactory xmlFactory = XMLInputFactory.newInstance();
					// External entities are not resolved while the data model XML is parsed.
					xmlFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
					XMLStreamReader xmlReader = xmlFactory.createXMLStreamReader(new StringReader(inputDataModel));
					realtimeinfo.datamodel.read(xmlReader);
				}catch(XMLStreamException xse){
					// Malformed XML ends the request with ANALYTIC_EXECUTION_DATA_INVALID, and
					// nothing is submitted.
					return new JsonErrorResponse(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, request.getLocale());
				}
			}
			if(log.isEnabledFor(Level.DEBUG))
				log.debug("Submitting asl execution, api is instanceof " + api.getClass().getName() 
						+ ", listener is instanceof " + outerListener.getClass().getName());
			// The realtime info is preferred whenever it was built. The listener then streams
			// updates for this execution through the session.
			api.submitExecution(realtimeinfo!=null?realtimeinfo:info, outerListener);
		} catch(LocException le) {
			// The error response carries both the localized message and the exception's raw
			// message.
			return new JsonErrorResponse(le.getLocMsg(), request.getLocale(), le.getMessage());
		}
		// The response reports the execution as in progress; final outcomes arrive later through
		// comet messages.
		return new JsonExecutionResponse(ApplicationCode.ANALYTIC_EXECUTION_IN_PROGRESS, executionIdArray[0]);
	}

	@Override
	public RequestExecutor newInstance() {
		return new SubmitAslExecution();
	}

	@Override
	public boolean needsAuthentication() {
		// Requests to this endpoint require an authenticated user.
		return true;
	}
	
	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/asl/execution", HTTPMethod.POST) };
	}
	
	/**
	 * Exposes the copied ExecInfo fields through RealTimeExecutionInfo's getters, and adds the
	 * parsed DataModel as the input data model.
	 */
	private class RealTimeExecInfo extends RealTimeExecutionInfo{
		ExecInfo execInfo;
		DataModel datamodel;
		
		@Override
        public String getProgram() {
			return this.execInfo.asl;
		}

		@Override
		public String getProject() {
			return this.execInfo.project;
		}

		@Override
		public String getDescription() {
			return this.execInfo.desc;
		}

		@Override
		public Locale getLocale() {
			return this.execInfo.loc;
		}

		@Override
		public boolean coreDump() {
			return this.execInfo.coreDump;
		}
		
		@Override
		public DataModel getInputDataModel(){
			return this.datamodel;
		}
		
		@Override
		public boolean isIncludeLineInfo(){
			return this.execInfo.lineinfoflag;
		}
	}
	/**
	 * Plain holder whose fields startExecution fills directly before submission; each getter
	 * returns its field unchanged.
	 */
	private class ExecInfo extends ExecutionInfo {
    	String asl, project, desc;
    	Locale loc;
    	boolean coreDump;
		String resumeExecutionId;
		boolean lineinfoflag;

		public String getProgram() {
			return this.asl;
		}
		public String getProject() {
			return this.project;
		}
		public String getDescription() {
			return this.desc;
		}
		public Locale getLocale() {
			return this.loc;
		}
		public boolean coreDump() {
			return coreDump;
		}
		public String getResumeExecutionId() {
			return resumeExecutionId;
		}
		public boolean isIncludeLineInfo() {
			return lineinfoflag;
		}
    }
}
