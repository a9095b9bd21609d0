package com.qualara.ae.orchestrator.commands.impl;

import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.commands.def.CommandBase;
import com.qualara.ae.orchestrator.commands.def.ExecutionAwareCommand;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.orchestrator.engine.impl.SchemaDataModelMergeImpl;
import com.qualara.ae.orchestrator.executionplan.PushBackNode;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.DataModelMerge;
import com.qualara.pushback.DataReadAware;
import com.qualara.pushback.DataWriteAware;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.PushBackProgress;
import com.qualara.pushback.PushBackRegistrar;
import com.qualara.pushback.PushBackResult;
import com.qualara.pushback.PushBackRunner;
import com.qualara.pushback.generators.Destination;
import com.qualara.pushback.generators.Source;
import com.qualara.utilities.control.Cancelable;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This command performs push back using the respective edge pushback runner.
 */
public class PushBackCommand extends CommandBase implements Cancelable, ExecutionAwareCommand
{

	private final static Logger log = Logger.getLogger(PushBackCommand.class);
	
	private PushBackNode pushBackNode;
	private int sequence;
	private String name;
	private PushBackRunner runner;
	protected DataModel dataModel;
	protected int contextSeed;
	protected AslRuntime aslRuntime;
	protected List<FileLocInfo> inputPath;
	private ExecutionInfo executionInfo;

	/**
	 * @param pushBackNode Node whose first pushback names the runner environment
	 * @param sequence Sequence number used for the history entry name
	 */
	public PushBackCommand(PushBackNode pushBackNode, int sequence)
	{
		// getPushbacks() must not be empty, or next() throws NoSuchElementException. The first
		// pushback's environment name selects the runner.
		name = pushBackNode.getPushbacks().iterator().next().getEnvironmentName();
		this.pushBackNode = pushBackNode;
		this.sequence = sequence;
		
	}

	/**
	 * Command is going to be executed in the calling thread.
	 * @return False.
	 */
	@Override
	public boolean isAsynchronous()
	{
		return false;
	}

	/**
	 * The preparation phase would lookup the pushback runner based on the environment name
	 */
	public void prepare()
	{
		// If no runner is registered under name, runner stays null and init is skipped.
		final PushBackRegistrar pb = (PushBackRegistrar) ServiceRegistrar.get().getService(PushBackRegistrar.class);
		runner = pb.getRunnerByEnvironmentName(name);
		if (runner != null)
		{
			// This context reads executionInfo, dataModel and contextSeed when the runner calls
			// it, not at init, so their current values are the ones it sees.
			runner.init
			(
				new PushBackRunner.RunnerContext()
				{

					@Override
					public User getUser()
					{
						return executionInfo.getUser();
					}

					@Override
					public Path getContextPath()
					{
						return executionInfo.getContextPath();
					}

					@Override
					public String getExecutionId()
					{
						return executionInfo.getExecutionId();
					}

					@Override
					public DataModel getInputDataModel()
					{
						return dataModel;
					}

					@Override
					public int getContextSeed()
					{
						return contextSeed;
					}

					@Override
					public DataModelMerge getDataModelMerge()
					{
						return new SchemaDataModelMergeImpl();
					}

					@Override
					public PushBackRunner.CodeExecutor getExecutor()
					{
						// The code runs as a sub-execution of this one, in the calling thread.
						return new PushBackRunner.CodeExecutor()
						{
							@Override
							public void execute(Code code)
							{
								StartAslExecution command = new StartAslExecution.Builder().setCode(code).setAslRuntime(aslRuntime)
										.setContextPath(executionInfo.getContextPath()).setLocale(locale)
										.setHistoryEligible(false).setParentExecutionId(executionInfo.getExecutionId())
										.setAsync(false).build();
								((AnalyticEngine) ServiceRegistrar.get().getService(AnalyticEngine.class))
										.execute(executionInfo.getUser(), command, new ExecutionMonitorBase());
							}
						};
					}

					@Override
					public boolean isIntermediate()
					{
						// The node's result is handed to the next segment as the destination's
						// files (see injectPushBack), never as a database location.
						return false;
					}

					@Override
					public void addHistoryEntry(final String key, final InputStream content)
					{
						// History is optional, and without the service the entry is skipped. Write
						// failures are only logged as warnings and do not stop the pushback.
						final HistoryStore pushbackHistoryService = (HistoryStore)ServiceRegistrar.get().getServiceOrNull(HistoryStore.class);
						if (pushbackHistoryService != null)
						{
							try
							{
								User user = executionInfo.getUser();
								// The entry is stored under the root execution, named sequence +
								// ".key". For example, sequence 3 gives "3.key".
								pushbackHistoryService.writePushbackHistoryEntry(user, ((AnalyticEngine)ServiceRegistrar.get().getService(AnalyticEngine.class))
										.getRootExecution(user, executionInfo.getExecutionId()), key, sequence + ".key", content );
							}
							catch (Exception e)
							{
								if (log.isEnabledFor(Level.WARN))
									log.warn("Unable to commit pig pushback script to history", e);
							}
						}
					}
				}		
			);			
		}
	}

    //  transforms DataReadAware/DataWriteAware are sources/dests of their own
	// otherwise they are wrapped within a source/dest generator
	// that reads the input locations or writes to a temporary location
    private List<PushBackGenerator> injectPushBack(final String executionId, PushBackNode code)
    {
    	List<PushBackGenerator> transforms = new ArrayList<PushBackGenerator>();
		// results is null without inputPath. Then no Source is added, even when the first
		// transform cannot read data itself.
		final ExecutionResults results = inputPath!= null ? new ExecutionResults(inputPath): null;
		
		transforms.addAll(code.getPushbacks());
		// Relies on at least one pushback, since get(0) would otherwise throw
		// IndexOutOfBoundsException.
		PushBackGenerator first = transforms.get(0);
		PushBackGenerator last = transforms.get(transforms.size() - 1);
        final PushBackRegistrar pb = (PushBackRegistrar) ServiceRegistrar.get().getService(PushBackRegistrar.class);
		final ReadWriteInjector.ReadWriteBuilder rwbuilder = ((ReadWriteInjector)ServiceRegistrar.get().getService(ReadWriteInjector.class)).getBuilder();
		if (!(first instanceof DataReadAware) && results != null)
		{
			final Source source = (Source) pb.getGeneratorByEnvironmentName(first.getEnvironmentName(), Source.class);
			source.init(new Source.SourceInfo()
			{
				@Override
				public Collection<LocInfo> getLocations()
				{
					List<LocInfo> l = new ArrayList<LocInfo>();
					for (Iterator<LocInfo> iterator = results.iterator(); iterator.hasNext();)
					{
						// Every input location must be a FileLocInfo, or the cast throws
						// ClassCastException.
						FileLocInfo path = (FileLocInfo) iterator.next();
						l.add(path);
					}
					return l;
				}
				
				@Override
				public String getFormat()
				{
					return rwbuilder.getMimeType();
				}

				@Override
				public DataModel getDataModel()
				{
					return dataModel;
				}
			});
			// The source is prepended and the destination appended, giving the order source,
			// pushbacks, destination.
			transforms.add(0, source);

			
		}
		if (!(last instanceof DataWriteAware))
		{
			// The destination is looked up by the first pushback's environment name, the same one
			// that picked the runner.
			final Destination dest = (Destination) pb.getGeneratorByEnvironmentName(first.getEnvironmentName(), Destination.class);
			// A temp path under the execution's temp location with a random 10-character last
			// part. For example, last part "abcdefghij" with extension "csv" gives
			// "abcdefghij.csv" and "abcdefghij-dataModel.xml" in the same folder.
			final Path pPath = OrchestratorUtils.makeFullTempLocation(contextPath, executionId).appendPart(StringUtils.randomString(10));
			dest.init(
				new Destination.DestinationInfo() 
				{
					@Override
					public String getType()
					{
						return rwbuilder.getMimeType();
					}
					
					@Override
					public LocInfo getDestination()
					{
						Path path = pPath.dropLast().appendPart(pPath.lastPart() + '.' + rwbuilder.getExtension());
						return new FileLocInfo(path);
					}

					@Override
					public boolean isIntermediate()
					{
						// The result is written to these files, which the next segment reads.
						return false;
					}

					/**
					 * Get the data model serialization location.
					 * A location that would contain the data model by the end
					 */
					@Override
					public LocInfo getDataModelDestination()
					{
						Path path = pPath.dropLast().appendPart(pPath.lastPart() + "-dataModel.xml");
						return new DataModelFileLocInfo(path);
					}	
				}
			
			);
			transforms.add(dest);
		}
		return transforms;    	
    }
        
	@Override
    public void run(final ExecutionTracker tracker)
    {
		// The runner is looked up and initialised again on every run, so setExecutionInfo must be
		// called before run. Without a runner for the environment the run is refused.
		prepare();
		if (runner == null)
			throw new LocException(ApplicationCode.ANALYTIC_NO_EXECUTION_ENVIRONMENT_SETUP);
        final Iterable<PushBackGenerator> pushBacks = injectPushBack(executionInfo.getExecutionId(), pushBackNode);
        PushBackResult results = runner.execute(pushBacks, new PushBackProgress()
		{
			@Override
			public void onProgress(final float progress)
			{
				tracker.notifyProgress(new ExecutionProgress()
				{
					@Override
					public float getPercent()
					{
						return progress;
					}
				});
			}
		});
        // A null result produces neither a data model nor a completion notification.
        if (results != null)
        {
	        tracker.notifyDataModel(results.getDataModel()); // notify tracker of the data model so it could be injected into context
	        tracker.notifyCompleted(new ExecutionResults(results.getLocations())); // notify of the output locations so they could be injected into context
        }
    }

	@Override
    public void cancel()
    {
        // Has no effect before prepare has found a runner.
        if (runner != null)
        	runner.cancel();
    }

	@Override
	public void setExecutionInfo(ExecutionInfo executionInfo)
	{
		this.executionInfo = executionInfo;
	}

	@Override
	public ExecutionInfo getExecutionInfo()
	{
		return executionInfo;
	}	
}
