/*
 * Splits one record channel into parallel inputs by running a single demux stream component
 * locally. The location's channel is fed in as the application input, and the demux fans it out
 * into as many channels as mmr.threads (default 2). Each resulting channel becomes one split. The
 * executor is terminated once the splits are collected, whether or not listing them succeeds.
 */
package com.qualara.ae.m3r;

import com.qualara.ae.m3r.input.RecordChannelInputSplit;
import com.qualara.ae.m3r.mapreduce.M3RJob;
import com.qualara.ae.orchestrator.shell.local.LocalExecutionConfig;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.analyticframework.api.ComponentOutput;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.InputSplitBuilder;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.strings.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecordChannelInputSplitBuilder implements InputSplitBuilder<M3RJob>
{
	/**
	 * When true, the demux gets the freshIterators strategy; the no-argument constructor leaves it
	 * off.
	 */
	private boolean useFreshInterators = false;
	
	public RecordChannelInputSplitBuilder()
	{
		
	}
	
	public RecordChannelInputSplitBuilder(boolean useFreshInterators)
	{
		this.useFreshInterators = useFreshInterators;
	}
	
	@Override
	public Collection<InputSplit> getInputSplits(LocInfo loc, final M3RJob job) throws IOException, InterruptedException
	{
		RecordChannelLocInfo locInfo = (RecordChannelLocInfo)loc;

		RecordChannel rch = locInfo.getRecordChannel();
		
		final int nThreads = Config.getInt("mmr.threads", 2);
		
		List<Parameter> params = new ArrayList<Parameter>();
		
		// Number of demux outputs; one split is made per returned channel, e.g. mmr.threads=4 asks
		// for four.
		params.add(Parameter.makeIntParam("outputChannels", nThreads));
		
		if (useFreshInterators)
			params.add(Parameter.makeStringParam("strategy", "freshIterators"));
		
		// Id "0" is both the demux component's id and the key used for the input mapping and for
		// reading the outputs back.
		ExecutionStream stream = new ExecutionStream.Builder()
			.setComponents(new Components(new StreamComponent[] {
					new StreamComponent.Builder()
						.setComponentId("demux")
						.setModuleId("demux")
						.setId("0")
						.setParameters(new Parameters(params))
						.build()
			}))
			.setDataConnections(new DataConnections().connect("0", "application"))
			.setApplicationInputData(new IdMapping("0", AFUtils.toTraversableBuilder(new RecordChannel[] { rch })))
			.build();

		StreamExecutor executor = StreamExecutor.newExecutor(stream,
				new ExecutionContext() {
			
					@Override
					public String getExecutionId() {
						// Each call appends a new GUID, so repeated calls return different ids.
						return job.getJobProperties().get("execution.id") + "_" + StringUtils.generateGUID();
					}
					
					@Override
					public String resolvePath(String adapterToken) {
						// Paths are passed through unchanged.
						return adapterToken;
					}
					
					@Override
					public int getContextSeed() {
						return 0;
					}
				}, 
				new LocalExecutionConfig());
		
		List<InputSplit> splits = new ArrayList<>();
		
		try {
		
			Traversable<RecordChannel> channels = ((ComponentOutput)executor.getOutputs().getItem("0")).getRecordChannels();
			
			int splitId = 0;
			
			while(channels.hasNext()) {
				RecordChannel ch = channels.next();
				
				// A named channel gets the hash of its name, an unnamed one its object hash;
				// splitId counts 0, 1, 2 in output order.
				int inputId = ch.getName() != null ? ch.getName().hashCode() : ch.hashCode();
				
				splits.add(new RecordChannelInputSplit(locInfo.getBranch(), inputId, splitId, ch));
				
				splitId++;
			}
		}finally {
			// Runs even if reading the outputs throws.
			executor.terminate();
		}

		return splits;
	}
}
