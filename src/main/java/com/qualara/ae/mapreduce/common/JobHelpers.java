package com.qualara.ae.mapreduce.common;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.trace.RuntimeInfo;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.ShellContext;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.orchestrator.engine.impl.event.ExecutionPlanEvent;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceJobStats;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobRunner;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The settings every map-reduce job of an execution carries, and the messages its tasks leave for
 * the shell: a task's message is a file in the "_messages" folder of the job's output
 * ("project.temp.output.dir"), which the shell reads back after the job.
 */
public class JobHelpers {

	private static final Logger log = Logger.getLogger(JobHelpers.class);

	private static final String MESSAGES = "_messages";

	/**
	 * Sets what the tasks read of the execution: its id, context path, locale, user and consumer,
	 * the file system root, the read buffer size and the MIME type of the intermediate files.
	 */
	public static void setMapReduceProperties(JobProperties props, ShellContext ctx, String executionId) {
		props.put("execution.id", executionId);
		props.put("context.path", ctx.getExecutionInfo().getContextPath().asString());
		if (ctx.getLocale() != null)
			props.put("ae.locale", ctx.getLocale().toString());
		User user = ctx.getExecutionInfo().getUser();
		if (user != null) {
			props.put("ae.user.name", user.getName());
			if (user.getConsumer() != null)
				props.put("ae.consumer", user.getConsumer().getName());
		}
		props.put("root.folder.path", Config.getString("root.folder.path"));
		props.put("read.buffer.size", Config.getString("read.buffer.size", String.valueOf(32 * 1024)));
		ReadWriteInjector injector = ServiceRegistrar.get().getServiceOrNull(ReadWriteInjector.class);
		props.put("read.write.injector.mimetype", injector != null ? injector.getBuilder().getMimeType() : "*/*");
	}

	/** Leaves a message of a task for the shell of its job. */
	public static void publishMessage(JobProperties props, String message) {
		String out = props.get("project.temp.output.dir");
		if (out == null) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Job message dropped (no output folder): " + message);
			return;
		}
		InputStream in = new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8));
		fs().createFile(in, new Path(out).appendPart(MESSAGES).appendPart(StringUtils.generateGUID()), true);
	}

	/** The first message the tasks of the job left, or null when they left none. */
	public static LocMsg notifyJobMessage(String outputPath) {
		List<String> messages = readMessages(outputPath);
		return messages.isEmpty() ? null
				: new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON, messages.get(0));
	}

	/** Hands every message the tasks of the job left to the tracker. */
	public static void notifyJobMessages(String outputPath, ExecutionTracker tracker) {
		for (String message : readMessages(outputPath))
			tracker.notifyMessage(new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON, message));
	}

	/**
	 * Runs the job; whatever the outcome its stats go to the execution's runtime info, its messages to
	 * the tracker, and the execution plan is announced. A failure is thrown with the job's first message.
	 */
	public static void runJob(JobRunner runner, MapReduceJob job, ExecutionTracker tracker, ShellContext setting,
			Code execution) {
		MapReduceJobStats stats = null;
		try {
			stats = runner.run(job, tracker, null);
		} catch (Exception ex) {
			LocMsg msg = notifyJobMessage(job.getOutputPath());
			throw msg == null ? new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, ex) : new LocException(msg);
		} finally {
			execution.getRuntimeInfo().addJobInfo(new RuntimeInfo.JobInfo(stats));
			notifyJobMessages(job.getOutputPath(), tracker);
			NotificationProducer service = ServiceRegistrar.get().getServiceOrNull(NotificationProducer.class);
			AnalyticEngine engine = ServiceRegistrar.get().getServiceOrNull(AnalyticEngine.class);
			if (service != null && engine != null) {
				ExecutionInfo info = setting.getExecutionInfo();
				service.notify(new ExecutionPlanEvent(setting.getExecution(), info.getUser(),
						engine.getRootExecution(info.getUser(), info.getExecutionId())));
			}
		}
	}

	/** The root execution of the user's execution (the execution itself when it has no parent). */
	public static String getParentExecutionId(User user, String executionId) {
		AnalyticEngine engine = ServiceRegistrar.get().getServiceOrNull(AnalyticEngine.class);
		String root = engine != null ? engine.getRootExecution(user, executionId) : null;
		return root != null ? root : executionId;
	}

	private static List<String> readMessages(String outputPath) {
		List<String> messages = new ArrayList<String>();
		if (outputPath == null)
			return messages;
		FileSystemProvider fs = fs();
		Path folder = new Path(outputPath).appendPart(MESSAGES);
		if (!fs.exists(folder))
			return messages;
		for (Path name : fs.readFolder(folder)) {
			try (InputStream in = fs.readFile(folder.appendPart(name.lastPart()))) {
				messages.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (Exception e) {
				if (log.isEnabledFor(Level.WARN))
					log.warn("Cannot read job message " + name, e);
			}
		}
		return messages;
	}

	private static FileSystemProvider fs() {
		return ServiceRegistrar.get().getService(FileSystemProvider.class);
	}
}
