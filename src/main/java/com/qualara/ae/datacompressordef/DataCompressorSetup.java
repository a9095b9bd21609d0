package com.qualara.ae.datacompressordef;

import com.qualara.ae.filesystem.FileSystemProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * DataCompressorSetup holds all data necessary for the compressor to initialize.
 */
public class DataCompressorSetup {
	
	public static final String STARTPOS = "startPos";
	public static final String ENDPOS = "endPos";

	private String fileName;
	private FileSystemProvider fileSystemProvider;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Configuration is the only state owned per instance; the other fields are shared references.
	 */
	private Properties configuration = new Properties();

	/**
	 * Empty constructor.
	 */
	public DataCompressorSetup() {
	}

	/**
	 * Copy constructor.
	 * @param that	object to copy from
	 */
	public DataCompressorSetup(DataCompressorSetup that) {
		fileName = that.fileName;
		fileSystemProvider = that.fileSystemProvider;
		inputStream = that.inputStream;
		outputStream = that.outputStream;
		// Copies the entries into this setup's own Properties, so later changes to either side
		// stay separate. The streams and provider are still the same objects.
		configuration.putAll(that.configuration);
	}
	
	/**
	 * @return current value
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return current value
	 */
	public FileSystemProvider getFileSystemProvider() {
		 return fileSystemProvider;
	}
	
	/**
	 * @return	current value
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * @return current value
	 */
	public OutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * @return	current value
	 */
	public Properties getConfiguration() {
		// Returns the live object, so edits change this setup.
		return configuration;
	}

	/**
	 * @return	new builder
	 */
	public Builder getBuilder() {
		// The builder starts empty and does not copy this setup.
		return new Builder();
	}
	
	/**
	 * DataCompressorSetup builder.
	 */
	public static class Builder {
	
		DataCompressorSetup setup;

		/**
		 * Empty constructor.
		 */
		public Builder() {
			this.setup = new DataCompressorSetup();  
		}
		
		/**
		 * @return new setup instance
		 */
		public DataCompressorSetup build() {
			// Returns a copy, so the builder can be reused without changing setups it already
			// built.
			return new DataCompressorSetup(setup);
		}

		/**
		 * @param filePath	value
		 * @return current builder
		 */
		public Builder setFilePath(String filePath) {
			setup.fileName = filePath;
			return this;
		}

		/**
		 * @param fileSystemProvider	value
		 * @return	current builder
		 */
		public Builder setFileSystemProvider(FileSystemProvider fileSystemProvider) {
			setup.fileSystemProvider = fileSystemProvider;
			return this;
		}

		/**
		 * @param inputStream	value
		 * @return current builder
		 */
		public Builder setInputStream(InputStream inputStream) {
			setup.inputStream = inputStream;
			return this;
		}

		/**
		 * @param outputStream	value
		 * @return current builder
		 */
		public Builder setOutputStream(OutputStream outputStream) {
			setup.outputStream = outputStream;
			return this;
		}

		/**
		 * @param configuration	value
		 * @return	current builder
		 */
		public Builder setConfiguration(Properties configuration) {
			// Merges with earlier calls rather than replacing them; the same key keeps the last
			// value.
			setup.configuration.putAll(configuration);
			return this;
		}
	}
}
