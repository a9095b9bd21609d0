/*
 * Runs a Python script as a child process that calls back into the JVM through a py4j gateway
 * serving an ExecutionContext. init loads the HDFS libraries, builds the context and starts the
 * gateway, and execute depends on both existing. execute writes the script to a temp file, starts
 * the interpreter with the gateway port in its environment, pumps stdout and stderr into buffers
 * and the listener, waits, reports success and then cleans up. The exit value, cause and buffers
 * stay in fields, which getExecutionResult reads afterwards.
 */
package com.qualara.ae.pyspark.submit;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.pyspark.deploy.PythonResolver;
import com.qualara.ae.pyspark.submit.Passage.Type;
import com.qualara.ae.pysparkshell.i18n.Messages;
import com.qualara.ae.spark.DependencyResolver;
import com.qualara.ae.spark.SparkJobRunner;
import com.qualara.analyticframework.api.ContextProperties;
import com.qualara.mapreduce.job.JobResources;
import com.qualara.utilities.collections.IterableUtils;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.control.Cancelable;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.FileUtils;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.io.RuntimeIOException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import py4j.GatewayServer;

public class PySparkExecutor implements Cancelable {

	private final static Logger log = Logger.getLogger(PySparkExecutor.class);
	private GatewayServer gatewayServer = null;
	protected ExecutionContext context;
	protected Process process;
	/**
	 * Stays null until interalExec finishes, which then sets the process exit code or -1 on any
	 * failure; a null value counts as unsuccessful.
	 */
	private Integer exitValue = null;
	/**
	 * Set only in interalExec's catch block, wrapping the failure together with the stderr text
	 * collected so far.
	 */
	private PySparkException cause;
	private PySparkExecutionListener listener;
	/**
	 * Both buffers are appended from the pump threads, and interalExec joins those threads before
	 * anything reads the buffers as final.
	 */
	private StringBuilder outputMsg = new StringBuilder();
	private StringBuilder errorMsg = new StringBuilder();
	private Thread outputPump;
	private Thread errorPump;

	public PySparkExecutor setExecutionListener(PySparkExecutionListener li) {
		this.listener = li;
		return this;
	}

	/**
	 * Reads a stream line by line until it ends and hands each line, without its terminator, to
	 * func. An IOException stops the pump with only an info log, and the reader is closed either
	 * way.
	 */
	private static class PumpHandler extends Thread {
		private InputStream in;
		private Function1Unit<String> func;

		public PumpHandler(InputStream in, Function1Unit<String> func) {
			this.in = in;
			this.func = func;
		}

		public void run() {
			LineNumberReader reader = new LineNumberReader(new InputStreamReader(
					in));
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					func.apply(line);
				}
			} catch (IOException e) {
				if (log.isEnabledFor(Level.INFO)) {
					log.info("Error on pump stream.");
				}
			} finally {
				IOUtils.close(reader);
			}
		}
	}

	public PySparkExecutor init(String executionId, ContextProperties props) {
		resolveDependency();
		context = new ExecutionContext().setExecutionId(executionId).setProps(
				props);
		// The port chosen here reaches the Python process through PYSPARK_GATEWAY_PORT in execute.
		gatewayServer = new GatewayServer(context, ShellUtils.findAvaiblePort());
		gatewayServer.start();
		return this;
	}

	public PySparkExecutor init(String executionId, ContextProperties props,
			Passage... passages) {
		// Passages must be added after init, because addInPassage drops them while the context is
		// still null.
		this.init(executionId, props).addInPassage(passages);
		return this;
	}

	

	public PySparkExecutor addInPassage(Passage... passages) {
		// Before init the context is null, so these passages are silently ignored.
		if (this.context != null) {
			context.addIn(passages);
		}
		return this;
	}

	public PySparkExecutor addInPassage(Collection<Passage> collect) {
		if (context != null) {
			context.addIn(collect);
		}
		return this;
	}

	public PySparkExecutor addSparkMonitor(PySparkJobMonitor monitor) {
		// The monitor is registered on the shared Spark context returned by SparkJobRunner, not on
		// this executor.
		SparkJobRunner.getSparkContext().sc().addSparkListener(monitor);
		return this;
	}

	public PySparkExecutor execute() {
		try {
			String pythonExec = Config.getString("spark.driver.python");
			if (StringUtils.isEmpty(pythonExec)) {
				if (log.isEnabledFor(Level.WARN)) {
					log.warn(Messages.NO_EXECUTABLE);
				}
				// A bare name, so ProcessBuilder resolves the interpreter through the PATH.
				pythonExec = "python";
			}

			CmdLine cmd = createCmd(pythonExec);

			ProcessBuilder builder = new ProcessBuilder(cmd.toCmd());
			Map<String, String> env = builder.environment();
			env.put("PYTHONPATH", PythonResolver.get().getPythonPath());
			// Makes the child flush each print, so the pumps receive lines as they are written.
			env.put("PYTHONUNBUFFERED", "YES");
			env.put("PYSPARK_GATEWAY_PORT",
					String.valueOf(gatewayServer.getListeningPort()));
			env.put("AUTO_CONVERT", String.valueOf(isAutoConvert()));
			interalExec(builder);
			postExec();
		} catch (LocException e) {
			throw e;
		} catch (Error e) {
			throw new LocException(
					ApplicationCode.ANALYTIC_EXECUTION_UNKNOWN, e);
		} finally {
			cleanup();
		}
		return this;
	}

	public void cancel() {
		if (process != null) {
			// The context is told to cancel only once a process has been started; cleanup then
			// destroys the process, which lets waitFor in interalExec return.
			context.cancel();
		}
		if (listener != null) {
			listener.onCancel();
		}
		this.cleanup();
	}

	public PySparkExecutionResult getExecutionResult() {
		// The result reads the executor's live fields on each call instead of a snapshot, so it
		// should be queried after execute returns.
		return new PySparkExecutionResult() {
			@Override
			public Iterator<Passage> iterator() {
				if (context == null)
					return IterableUtils.asIterator(new Passage[] {});
				return context.getOutputPassages();
			}

			@Override
			public boolean isCanceled() {
				if (context == null)
					return false;
				return context.isCanceled();
			}

			@Override
			public String getMessage() {
				return StringfyMessage(Type.OUTPUT) + "\n"
						+ outputMsg.toString();
			}

			@Override
			public PySparkException getException() {
				return cause;
			}

			@Override
			public boolean isSuccessful() {
				// Exit code 0 is needed and the run must not be canceled; for example, exit 0
				// after cancel gives false.
				return exitValue == null ? false : exitValue == 0
						&& !isCanceled();
			}

			@Override
			public String getError() {
				// When cause is set, its localized message comes before the ERROR passages,
				// followed by the raw stderr text.
				return (cause == null ? StringfyMessage(Type.ERROR)
						: (cause.getLocalizedMessage() + StringfyMessage(Type.ERROR)))
						+ "\n" + errorMsg.toString();
			}

			@Override
			public Integer exitValue() {
				return exitValue;
			}
		};
	}

	protected void cleanup() {
		if (process != null) {
			try {
				// Also reached after a normal exit; any exception from destroy is ignored so that
				// the gateway shutdown and temp deletion still run.
				process.destroy();
			} catch (Exception e) {
			}
		}
		if (gatewayServer != null) {
			gatewayServer.shutdown();
			if (log.isEnabledFor(Level.INFO)) {
				log.info("Closed the gateway server.");
			}
		}
		if (context != null) {
			// pyTempFile is the per-execution folder when createCmd had to create it, otherwise
			// only the as.py file.
			File tempFile = context.getProperties().getAs("pyTempFile", File.class);
			if (tempFile != null) {
				FileUtils.deleteFolder(tempFile);
			}
		}
	}

	protected void interalExec(ProcessBuilder builder) {
		try {
			process = builder.start();
			this.processOutput();
			// The process is awaited first and then both pumps are joined, so the buffers hold the
			// complete output before the exit value is recorded.
			process.waitFor();
			outputPump.join();
			errorPump.join();
			exitValue = process.exitValue();
		} catch (Throwable e) {
			exitValue = -1;
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("Error on executing the script");
			}
			cause = new PySparkException(Messages.ERROR_EXECUTING_SCRIPT, e,
					errorMsg.toString());
		} finally {
			if (log.isEnabledFor(Level.INFO)) {
				log.info("python process exit with return value:" + exitValue);
			}
		}
	}

	protected void postExec() {
		if (listener != null) {
			// interalExec sets exitValue on every path, so the unboxing here always sees a value.
			if (exitValue == 0 && cause == null) {
				// The listener receives only the DATA, DATAMODEL and CONTAINER passages; null
				// entries are skipped.
				listener.onSucessful(context
						.filter(new Function1<Passage, Boolean>() {
							@Override
							public Boolean apply(Passage passage) {
								if (passage == null)
									return false;
								Type type = passage.getMsgType();
								return type == Type.DATA
										|| type == Type.DATAMODEL
										|| type == Type.CONTAINER;
							}

						}));
			}
		}
	}

	private void processOutput() {
		outputPump = new PumpHandler(process.getInputStream(), new Function1Unit<String>() {
			public void apply(String text) {
				if (listener != null) {
					listener.onOutput(text);
				}
				outputMsg.append(text).append("\n");
				if (log.isEnabledFor(Level.INFO)) {
					log.info("PySpark output:" + text);
				}
			}
		});
		outputPump.start();
		
		errorPump = new PumpHandler(process.getErrorStream(), new Function1Unit<String>() {
			public void apply(String text) {
				if (listener != null) {
					// cause is passed as it stands when the line is read, which is normally still
					// null while the process runs.
					listener.onError(text, cause);
				}
				errorMsg.append(text).append("\n");
				if (log.isEnabledFor(Level.INFO)) {
					log.info("PySpark error:" + text);
				}
			}
		});
		errorPump.start();
	}

	/**
	 * Uses context.filter as a visitor: the messages of matching passages are concatenated with no
	 * separator, and the filtered result is discarded; the method returns an empty string before
	 * init.
	 */
	private String StringfyMessage(final Type type) {
		if (context == null)
			return "";
		final StringBuilder sb = new StringBuilder();
		context.filter(new Function1<Passage, Boolean>() {

			@Override
			public Boolean apply(Passage passage) {
				Boolean rtn = passage.getMsgType() == type;
				if (rtn) {
					sb.append(passage.getMsg());
				}
				return rtn;
			}
		});
		return sb.toString();

	}

	private CmdLine createCmd(String pythonExec) {
		Boolean isFile = context.getProperties().getBoolean(
				"isFile");
		String script = context.getProperties().getAsString("script");
		File file = null;
		Path tempFilesPath;
		PathService ps = ServiceRegistrar.get().getService(PathService.class);
		// The script goes to <engine temp path>/<executionId>/as.py, one folder per execution id.
		tempFilesPath = ps.getAnalyticEngineTempPath().appendPart(
				context.getExecutionId()).appendPart("as.py");

		file = new File(tempFilesPath.asString());
		File parentFile = file.getParentFile();
		// Records what cleanup will delete: the new folder if it was created here, or just the
		// script file if the folder already existed.
		if(!parentFile.exists()) {
			parentFile.mkdirs();
			context.getProperties().put("pyTempFile", parentFile);
		} else {
			context.getProperties().put("pyTempFile", file);
		}

		// When isFile is not true, "script" holds the script text. Otherwise it is a path read
		// through the FileSystemProvider. A failed write is logged and ends the execution.
		if (!Boolean.TRUE.equals(isFile)) {
			try {
				IOUtils.writeFile(file, script.getBytes("UTF-8"));
			} catch (Exception e) {
				if (log.isEnabledFor(Level.WARN)) {
					log.warn("Cannot save the script", e);
				}
				throw new LocException(
						ApplicationCode.ANALYTIC_EXECUTION_UNKNOWN, e);
			}
		} else {
			// With isFile true, script is a path; the file is copied from the FileSystemProvider
			// into the local temp file so the interpreter can run it.
			Path scriptPath = new Path(script);
			FileSystemProvider fs = ServiceRegistrar.get().getService(
					FileSystemProvider.class);
			InputStream input = fs.readFile(scriptPath);
			try {
				IOUtils.writeFile(file, input);
			} catch (RuntimeIOException e) {
				if (log.isEnabledFor(Level.WARN)) {
					log.warn("Cannot save the script", e);
				}
				throw e;
			}
		}
		CmdLine cmd = new CmdLine(pythonExec, true);
		// Python is given the local temp copy, never the original script path.
		cmd.addArgument(tempFilesPath.asString());
		return cmd;
	}

	private void resolveDependency() {
		// Loads the HDFS libraries into the shared Spark context, with no job resources given.
		DependencyResolver.loadHdfsLibraries(
				SparkJobRunner.getSparkContext(), (JobResources) null);
	}

	// Automatic conversion is enabled for Spark 1.4 and later
	private boolean isAutoConvert() {
		String ver = SparkJobRunner.getSparkContext().sc().version();
		if (ver != null) {
			// Only the first three characters are parsed, for example "1.6.0" gives 1.6, which is
			// at least 1.4, so the result is true; an unparsable prefix falls through to false.
			Double versionNumber = StringUtils.toDouble(ver.trim().substring(0,
					3));
			if (versionNumber != null) {
				return Double.compare(versionNumber, 1.4) >= 0;
			}
		}
		return Boolean.FALSE;
	}

}
