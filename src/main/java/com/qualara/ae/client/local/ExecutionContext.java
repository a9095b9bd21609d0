/*
 * Builds the engine command for one ASL run from a client-side execution description, together
 * with the status object and the monitor that track that run. The constructor resolves a
 * per-consumer executions folder under the configured root and rejects a named project that does
 * not exist. It then assembles a StartAslExecution through the orchestrator builder and installs
 * the status and the monitor. If the command has no engine-side execution info and is
 * execution-aware, it gives the command one, using a supplied or generated id. Monitor callbacks
 * update the shared returnStatus and pass each event to the main listener and to any extra
 * listeners that LocalAnalyticApi holds under the execution id. The ivJobEnded flag, set on
 * success, error and cancel, makes the monitor drop later progress reports.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.asl.compiler.AslHooks;
import com.qualara.ae.client.ProjectApi;
import com.qualara.ae.client.exception.ProjectApiException;
import com.qualara.ae.client.meta.ContextConfig;
import com.qualara.ae.client.meta.DetailedErrorListener;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExecutionListener;
import com.qualara.ae.client.meta.ExecutionResult;
import com.qualara.ae.client.meta.ExtendedExecutionListener;
import com.qualara.ae.client.meta.OnReleaseExtendedExecutionListener;
import com.qualara.ae.client.meta.Progress;
import com.qualara.ae.client.meta.ProgressImpl;
import com.qualara.ae.client.meta.ProjectInfo;
import com.qualara.ae.client.meta.RealTimeExecutionInfo;
import com.qualara.ae.client.meta.RecordExecutionListener;
import com.qualara.ae.client.meta.StatusCode;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionMonitor;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.commands.def.EngineCommand;
import com.qualara.ae.orchestrator.commands.def.ExecutionAwareCommand;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.orchestrator.engine.realtime.RealtimeRecordChannel;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.analyticframework.api.listeners.RecordListener;
import com.qualara.datarecord.Record;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * The context for an execution call.
 */
public class ExecutionContext {
	/**
	 * Taken from the execution; a null or empty name skips the project existence check.
	 */
	private String projectName;    
	/**
	 * Always root.folder.path/<consumer name>/.executions made absolute; for a root of /data and
	 * consumer c1 this is /data/c1/.executions.
	 */
	private Path fullPath;
	private Path contextPath;
	/**
	 * Built once in the constructor; its engine-side execution info may be attached at the end of
	 * the constructor.
	 */
	private EngineCommand exec;
	private long startTime;    
    /**
     * Set by setExecutionStatus during construction and then changed in place by every monitor
     * callback.
     */
    private ExecutionStatusImpl returnStatus = null; 
    private ExecutionMonitor monitor;
    /**
     * The execution's own properties when it implements ContextConfig, otherwise an empty
     * Properties.
     */
    private Properties ctx;
    /**
     * Starts as the execution's program text and is replaced by the command's program when the
     * command is a StartAslExecution.
     */
    private String program;
    private ExecutionInfo execution;
    private User user;
    private ExecutionListener executionListener ;
    
    
    
    
    
    
    /**
     * Getter for the original ASL program
     * @return The original ASL
     */
    public String getProgram() {
		return program;
	}

	public String getProjectName() {
		return projectName;
	}

	public Path getFullPath() {
		return fullPath;
	}

	public Path getContextPath() {
		return contextPath;
	}

	public EngineCommand getExec() {
		return exec;
	}

	public ExecutionStatusImpl getReturnStatus() {
		return returnStatus;
	}

	public long getStartTime() {
		return startTime;
	}

	public ExecutionInfo getExecution() {
		return execution;
	}
	 public ExecutionListener getExecutionListener() {
			return executionListener;
		}

	/**
	 * Takes user and locale from the API and passes no execution id, so a GUID is generated when
	 * the command lacks execution info.
	 */
	public ExecutionContext(LocalAnalyticApi analyticAPI, ExecutionInfo execution,ExecutionListener executionListener) {
		this(analyticAPI.getUser(), execution, executionListener,analyticAPI.getLocale(),null);		
	}

	/**
	 * Written by onSuccess, onError and onCancel and read by onProgress; onRelease and onMessage
	 * leave it alone.
	 */
	protected boolean ivJobEnded = false; 

    /**
     * Expects a non-null execution and a user with a consumer. Throws ProjectApiException with
     * PROJECT_NOT_FOUND when a project is named but the project API returns null. execIDIn is used
     * only when the built command has no execution info.
     */
    public ExecutionContext(final User userIn,final ExecutionInfo execution,final ExecutionListener executionListener,Locale locale,String execIDIn) {       
    	user = userIn;
    	this.executionListener=executionListener;
    	this.projectName = execution.getProject();   
    	fullPath = new Path(Config.getString("root.folder.path"))
				.concat(new Path(user.getConsumer().getName()))
				.concat(new Path(".executions"))
				.asAbsolute();
    	this.contextPath = fullPath;
		if ((projectName!=null) && (!projectName.isEmpty())){
			// The existence check goes through a local client built for this user and the
			// execution's locale, not the locale parameter.
			LocalClientService serv = (LocalClientService) ServiceRegistrar.get().getService(LocalClientService.class);
			ProjectApi localPrj = (serv).getClient(user,execution.getLocale()).getProjectApi();			
			ProjectInfo project = localPrj.getProject(projectName);
			if(project == null ){        	 
				throw new ProjectApiException(ApplicationCode.PROJECT_NOT_FOUND, projectName);       	
			}
		}    	
		this.program = execution.getProgram();
		this.execution = execution;
		  // Hooks are set only when the execution itself implements AslHooks, and every run is
		  // marked history-eligible.
		  StartAslExecution.Builder tobuild= OrchestratorUtils.makeAslExecutionBuilder()
				  .setAsl(execution.getProgram())
				  .setAslHooks(execution instanceof AslHooks ? (AslHooks)execution : null)              		 
				  .setContextPath(contextPath)
				  .setProjectName(projectName)
				  .setLocale(execution.getLocale())
				  .setDescription(execution.getDescription())
				  .setHistoryEligible(true)
				  // a real-time run has its input open when the submit returns, so feeds may follow at once
				  .setAsync(execution.isAsynchronous() && !(execution instanceof RealTimeExecutionInfo))
				  .setCoreDump(execution.coreDump())
				  .setResumeExecutionId(execution.getResumeExecutionId())
				  .setIncludeLineInfo(execution.isIncludeLineInfo())
				  .setRecordListener(executionListener instanceof RecordExecutionListener ? new RecordListener() {
					  // Created only for a RecordExecutionListener; it forwards the record and
					  // drops the id and channel name.
					  RecordExecutionListener rl=(RecordExecutionListener) executionListener;
					@Override
						public void onRecord(String id, String channelName, Record record) {
							rl.onRecord(record);
						}
					}:null) ;
		  // Taken before the command is built; the same value is handed to the status object as
		  // its start time.
		  startTime=System.currentTimeMillis();		  		
		   // A real-time run carries an input record channel named "in", typed by the execution's
		   // input data model, as application data.
		   if(execution instanceof RealTimeExecutionInfo){
			   tobuild=tobuild.setApplicationData(new RecordChannelLocInfo(new RealtimeRecordChannel("in",((RealTimeExecutionInfo)execution).getInputDataModel())));
		   }
		  this.exec = tobuild.build();
			// returnStatus must exist before any monitor callback runs, since each callback
			// dereferences it.
			setExecutionStatus(locale,execution,startTime);		
			setMonitor(executionListener,execution,locale);
			ctx = new Properties();
			if(execution instanceof ContextConfig) {
				ctx = ((ContextConfig)execution).getProperties();
			}
			
		    // Keeps program in step with what the command will actually run.
		    if (exec instanceof StartAslExecution) {
		       program = ((StartAslExecution)exec).getProgram();
		    }
		 
		    // This is the engine-side ExecutionInfo type, distinct from the client meta
		    // ExecutionInfo held in the execution field.
		    com.qualara.ae.executionshelldef.ExecutionInfo ei = exec.getExecutionInfo();
		    if ( ei == null) {
		    	String execId = null;
		         if (execIDIn == null) {
		            execId = StringUtils.generateGUID();
		         }else
		        	 execId= execIDIn;
		         final String	execIdF = execId;
		      	
		      	 
		         // An anonymous subclass whose initializer copies context path, description,
		         // locale and project name from the built command and takes the caller's user.
		         ei = new com.qualara.ae.executionshelldef.ExecutionInfo() {
		            { 
		               this.executionId = execIdF;
		               this.user = userIn;
		               this.contextPath = exec.getContextPath();
		               this.description = exec.getDescription();
		               this.locale = exec.getLocale();
		               this.projectName = exec.getProjectName();
		            }
		         };
		         // A command that is not execution-aware does not receive ei, and ei is then
		         // discarded.
		         if (exec instanceof ExecutionAwareCommand) {

		            ((ExecutionAwareCommand) exec).setExecutionInfo(ei);
		         }
		    }
			
    }
    	public Properties getCtx() {
			return ctx;
		}		
		public User getUser() {
			return user;			
		
		}
		/**
		 * An asynchronous run reports progress 0 and a synchronous one reports progress 1. Both
		 * are given the completed status code here, and the monitor later replaces it on error or
		 * cancel. The startTime parameter shadows the field but carries the same value.
		 */
		private void setExecutionStatus(Locale locale,ExecutionInfo execution,long startTime) {
			 
			if (execution.isAsynchronous()) {
				returnStatus = new ExecutionStatusImpl() {
				 
					public long getStartTime() {
						return startTime;
					}
					public Progress getProgress() {
						return new ProgressImpl(0);
					}
					public String getDescription() {
						return execution.getDescription();
					}
					public String getProject() {
						return projectName;
					}
				};
			}
			else {
				returnStatus = new ExecutionStatusImpl() {
					 
					public long getStartTime() {
						return startTime;
					}
					public Progress getProgress() {
						return new ProgressImpl(1);
					}
					public String getDescription() {
						return execution .getDescription();
					}
					public String getProject() {
						return projectName;
					}
				};
			}
			returnStatus.setComplete(locale);
    }

	    public ExecutionMonitor getMonitor() {
	    	return monitor; 
		}
   		
    	/**
    	 * Replaces any earlier monitor. The callbacks capture the given listener, execution and
    	 * locale and share contextPath, user, returnStatus and ivJobEnded with this context.
    	 */
    	public void setMonitor(final ExecutionListener executionListener,
    			final ExecutionInfo execution,final Locale locale) {

			monitor = new ExecutionMonitorBase() {
				// Converts the orchestrator results into API results resolved against contextPath
				// for this user, stores them on returnStatus, then notifies the listeners.
				public synchronized void onSuccess(ExecutionResults results) {
					ivJobEnded = true;
					// Use common routine :
					 
					List<com.qualara.ae.client.meta.ExecutionResult> resultsList = LocalAnalyticApi.orchestratorResultsToApiResults(results, contextPath, user);			
					
					final com.qualara.ae.client.meta.ExecutionResults curResults = new com.qualara.ae.client.meta.ExecutionResults(resultsList);
					returnStatus.setResult(curResults);
					if (executionListener != null) {
							// Extra listeners are looked up by the id that onInit stored, so
							// before onInit only the main listener is reached.
							forEachListener(returnStatus.getExecutionId(), executionListener, new Function1Unit<ExecutionListener>() {
								@Override
								public void apply(ExecutionListener l) {
									l.onSuccess(curResults);
								}
							});
						
					}
				}

				@Override
				public synchronized void onRelease() {
					if (executionListener != null) {
						forEachListener(returnStatus.getExecutionId(), executionListener, new Function1Unit<ExecutionListener>() {
							@Override
							public void apply(ExecutionListener l) {
								if (l instanceof OnReleaseExtendedExecutionListener) {
									((OnReleaseExtendedExecutionListener) l).onRelease();
								}
							}
						});
					}

				}

				public synchronized void onError(final LocException cause) {
					ivJobEnded = true;
					
					// Code and subcode are read from the exception's LocMsg before any listener is
					// called.
					final String code = cause.getLocMsg().getCode();
					String locMessage = null;
					// With no locale the message is localized to English.
					if (locale != null)
						locMessage = cause.getLocalizedMessage(locale);
					else
						locMessage = cause.getLocalizedMessage(Locale.ENGLISH);
					
					final String message = locMessage;
					final String explain = cause.getMessage();
					final String subCode = cause.getLocMsg().getSubCode();
					
					// Fixes code, message, subcode and explanation at the moment of failure, so
					// later changes to returnStatus do not alter it.
					StatusCode statusCodeError = new StatusCode() {

						@Override
						public String getCode() {
							return code;
						}

						@Override
						public String getMessage() {
							return message;
						}

						@Override
						public String getSubCode() {
							return subCode;
						}

						public String explain() {
							return explain;
						}

					};
				
					returnStatus.setStatusCode(statusCodeError);
					returnStatus.setMessage(message);	

					if (executionListener != null && cause != null && cause.getLocMsg() != null) {
						forEachListener(returnStatus.getExecutionId(), executionListener, new Function1Unit<ExecutionListener>() {
							@Override
							public void apply(ExecutionListener l) {
								
								// A DetailedErrorListener also receives the subcode, while plain
								// listeners get code, message and raw exception message.
								if (l instanceof DetailedErrorListener)
									((DetailedErrorListener) l).onDetailedError(code, subCode, message, cause.getMessage());
								else
									l.onError(code, message, cause.getMessage());
							}
						});

					}
				}

				public synchronized void onProgress(final ExecutionProgress progress) {
					if (ivJobEnded)
						return; // No progress is reported once the job has ended.
					if ((progress != null) && (executionListener != null)) {
						forEachListener(returnStatus.getExecutionId(), executionListener, new Function1Unit<ExecutionListener>() {
							@Override
							public void apply(ExecutionListener l) {
								// The wrapper reads the percentage from the engine progress object
								// on every call rather than copying it once.
								l.onProgress(new Progress() {
									public float getPercent() {
										return progress.getPercent();
									}});
							}
						});
					}
				}

				@Override
				public void onMessage(LocMsg message) {
					if (message == null) {
						return;
					}
					// Localized with the execution's locale, not the locale passed to setMonitor.
					final String msg = message.getLocalizedMessage(execution.getLocale());
					final String code = message.getCode();
					returnStatus.setMessage(msg);
					if (executionListener != null) {
						forEachListener(returnStatus.getExecutionId(), executionListener, new Function1Unit<ExecutionListener>() {
							@Override
							public void apply(ExecutionListener l) {
								// Extended listeners also receive the message code; plain
								// listeners receive only the text.
								if (l instanceof ExtendedExecutionListener) {
									((ExtendedExecutionListener) l).onMessageExtended(code, msg);
								} else
									l.onMessage(msg);
							}
						});
					}

				}

				// Stores the engine's execution id on returnStatus, and every later fan-out finds
				// the extra listeners under that id.
				public void onInit(com.qualara.ae.executionshelldef.ExecutionInfo eInfo) {
					final String id = eInfo.getExecutionId();
					returnStatus.setExecutionId(id);
					if (executionListener != null) {
						forEachListener(returnStatus.getExecutionId(), executionListener, new Function1Unit<ExecutionListener>() {
							@Override
							public void apply(ExecutionListener l) {
								l.onInit(id.toString());
							}
						});
					}
				}

				@Override
				public synchronized void onCancel() {
					ivJobEnded = true;
					returnStatus.setCancelled(true,locale);		
					if (executionListener != null) {
						forEachListener(returnStatus.getExecutionId(), executionListener, new Function1Unit<ExecutionListener>() {
							@Override
							public void apply(ExecutionListener l) {
								l.onCancel();
							}
						});
					}
				}
			};
		}
    	/**
    	 * Calls the main listener first, then each listener registered for the id in list order;
    	 * with no entry for the id only the main listener is called.
    	 */
    	private void forEachListener(String executionId, ExecutionListener mainListener, Function1Unit<ExecutionListener> f) {
			f.apply(mainListener);
			List<ExecutionListener> list = LocalAnalyticApi.getListeners().get(executionId);
			if (list != null) {
				for (ExecutionListener e : list) {
					f.apply(e);
				}
			}
		}

	

}
