/*
 * Adapts Hive's HCatalog mapreduce and data transfer classes to the HCatalogCommon interfaces. The
 * split provider asks HCatInputFormat for a table's splits and returns them with the caller's
 * settings plus the mapreduce.lib.hcat keys that HCatInputFormat set. The split serializer writes
 * those settings ahead of each split, so a reader elsewhere can rebuild both; the record provider
 * then reads a split's records through an HCatInputFormat reader built from those settings.
 * Records and schemas are wrapped, so Hive decimal, char and varchar values and HCat schema types
 * come out as the common types. Writing loads a prepared WriterContext from the path in
 * hcatWriteCtxPath, writes the records, then commits to the database and table named in the
 * settings.
 */
package com.qualara.ae.hcatalogservice.v_1_2_0;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.hcatalogcommon.HCatRecordProvider;
import com.qualara.ae.hcatalogcommon.HCatalogChar;
import com.qualara.ae.hcatalogcommon.HCatalogCommon;
import com.qualara.ae.hcatalogcommon.HCatalogDecimal;
import com.qualara.ae.hcatalogcommon.HCatalogFieldSchema;
import com.qualara.ae.hcatalogcommon.HCatalogInputSplitDeserializationResult;
import com.qualara.ae.hcatalogcommon.HCatalogInputSplitProvider;
import com.qualara.ae.hcatalogcommon.HCatalogInputSplitProviderContext;
import com.qualara.ae.hcatalogcommon.HCatalogInputSplitSerializationContext;
import com.qualara.ae.hcatalogcommon.HCatalogInputSplitSerializer;
import com.qualara.ae.hcatalogcommon.HCatalogInputSplitsResult;
import com.qualara.ae.hcatalogcommon.HCatalogRecord;
import com.qualara.ae.hcatalogcommon.HCatalogRecordConsumer;
import com.qualara.ae.hcatalogcommon.HCatalogRecordProvider;
import com.qualara.ae.hcatalogcommon.HCatalogRecordProviderContext;
import com.qualara.ae.hcatalogcommon.HCatalogSchema;
import com.qualara.ae.hcatalogcommon.HCatalogSchemaProvider;
import com.qualara.ae.hcatalogcommon.HCatalogSchemaProviderContext;
import com.qualara.ae.hcatalogcommon.HCatalogVarchar;
import com.qualara.ae.hcatalogcommon.HCatalogWriterContext;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.common.type.HiveChar;
import org.apache.hadoop.hive.common.type.HiveDecimal;
import org.apache.hadoop.hive.common.type.HiveVarchar;
import org.apache.hadoop.hive.metastore.IMetaStoreClient;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoFactory;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.TaskAttemptID;
import org.apache.hadoop.mapreduce.task.TaskAttemptContextImpl;
import org.apache.hadoop.util.ReflectionUtils;
import org.apache.hive.hcatalog.common.HCatException;
import org.apache.hive.hcatalog.common.HCatUtil;
import org.apache.hive.hcatalog.data.DefaultHCatRecord;
import org.apache.hive.hcatalog.data.HCatRecord;
import org.apache.hive.hcatalog.data.schema.HCatFieldSchema;
import org.apache.hive.hcatalog.data.schema.HCatSchema;
import org.apache.hive.hcatalog.data.schema.HCatSchemaUtils;
import org.apache.hive.hcatalog.data.transfer.DataTransferFactory;
import org.apache.hive.hcatalog.data.transfer.WriteEntity;
import org.apache.hive.hcatalog.data.transfer.WriterContext;
import org.apache.hive.hcatalog.mapreduce.HCatInputFormat;
import org.apache.hive.hcatalog.mapreduce.HCatSplit;

/**
 * HCatalog helpers for Hive 1.2 and later (the HCatalog mapreduce and data transfer API).
 * Splits and records are read through {@link HCatInputFormat}; records are written with a
 * {@link WriterContext} prepared beforehand (see HCatalogMetaData.getHCatSchema) and stored,
 * Java-serialized, at the "hcatWriteCtxPath" setting.
 */
public class HCatalogService implements HCatalogCommon {

	/**
	 * Only job settings whose keys start with this are copied into the split result; every other
	 * key the job holds is left behind.
	 */
	static final String HCAT_KEY_PREFIX = "mapreduce.lib.hcat";
	/**
	 * Keys read from the writer settings in consumeRecords: the path of the serialized
	 * WriterContext, and the database and table that the commit targets.
	 */
	static final String WRITE_CONTEXT_PATH = "hcatWriteCtxPath";
	static final String DATABASE_NAME = "databaseName";
	static final String TABLE_NAME = "tableName";

	/**
	 * Builds a new Hadoop Configuration, with its default resources, from a string map. A null map
	 * gives just the defaults. An entry with a null value is skipped, so that key keeps its
	 * default.
	 */
	static Configuration toConfiguration(Map<String, String> map) {
		Configuration configuration = new Configuration();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getValue() != null) {
					configuration.set(entry.getKey(), entry.getValue());
				}
			}
		}
		return configuration;
	}

	@Override
	public HCatalogInputSplitProvider getHCatalogInputSplitProvider() {
		return new HCatalogInputSplitProvider() {
			@Override
			public HCatalogInputSplitsResult getInputSplits(HCatalogInputSplitProviderContext context) throws IOException {
				// Job.getInstance works on its own copy of the configuration, so setInput below
				// writes into the job's settings and not into the caller's map.
				Job job = Job.getInstance(toConfiguration(context.getConfiguration()));
				// Stores the database, table and filter in the job's configuration; getSplits
				// reads them back from there, so this call must come first.
				HCatInputFormat.setInput(job.getConfiguration(), context.getDatabase(), context.getTableName(), context.getFilter());
				final List<InputSplit> splits;
				try {
					splits = new HCatInputFormat().getSplits(job);
				} catch (InterruptedException e) {
					// An interrupt is rethrown as IOException, the only checked exception this
					// method declares.
					throw new IOException(e);
				}
				// The input settings HCatInputFormat stored travel with the splits, for the readers.
				final Map<String, String> configuration = new HashMap<>(context.getConfiguration());
				// Iterating a Configuration yields every set key, defaults included. The result
				// starts as a copy of the caller's map, and prefixed keys overwrite any caller
				// entry with the same key.
				for (Map.Entry<String, String> entry : job.getConfiguration()) {
					if (entry.getKey().startsWith(HCAT_KEY_PREFIX)) {
						configuration.put(entry.getKey(), entry.getValue());
					}
				}
				// Each call hands out the same list and map; neither is copied.
				return new HCatalogInputSplitsResult() {
					@Override
					public List<InputSplit> getInputSplits() {
						return splits;
					}

					@Override
					public Map<String, String> getConfiguration() {
						return configuration;
					}
				};
			}
		};
	}

	@Override
	public HCatalogRecordProvider getHCatalogRecordProvider() {
		return new HCatalogRecordProvider() {
			@Override
			public Iterator<HCatalogRecord> iterator(InputSplit inputSplit, HCatalogRecordProviderContext context) throws IOException {
				// A fresh TaskAttemptID stands in for a task, since the reader is driven directly
				// here. The settings are expected to be those from the split result or from
				// deserialize, which carry the prefixed input keys.
				TaskAttemptContext task = new TaskAttemptContextImpl(toConfiguration(context.getConfiguration()), new TaskAttemptID());
				final RecordReader<?, HCatRecord> reader;
				try {
					reader = new HCatInputFormat().createRecordReader(inputSplit, task);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				// If initialize throws anything, the finally block closes the reader. On success
				// the flag stays true and the iterator becomes responsible for closing it.
				boolean initialized = false;
				try {
					reader.initialize(inputSplit, task);
					initialized = true;
				} catch (InterruptedException e) {
					throw new IOException(e);
				} finally {
					if (!initialized) {
						reader.close();
					}
				}
				// The open reader passes to the iterator, which closes it once nextKeyValue
				// reports no more records or fails.
				return new RecordIterator(reader);
			}

			@Override
			public HCatalogRecord createRecord(List<Object> values) {
				// Record also returns its HCatRecord, so records made here can be handed to the
				// record consumer.
				return new Record(new DefaultHCatRecord(values));
			}
		};
	}

	/** Reads ahead one record; the reader is closed once the split is exhausted. */
	private static final class RecordIterator implements Iterator<HCatalogRecord> {
		private final RecordReader<?, HCatRecord> reader;
		/**
		 * Three states: null means no record has been fetched yet; TRUE means the reader holds a
		 * record that next has not returned; FALSE means the split is exhausted and the reader is
		 * closed.
		 */
		private Boolean hasNext;

		RecordIterator(RecordReader<?, HCatRecord> reader) {
			this.reader = reader;
		}

		@Override
		public boolean hasNext() {
			// Fetches only when nothing is cached, so repeated hasNext calls skip no records. Once
			// FALSE, the closed reader is never asked again.
			if (hasNext == null) {
				try {
					hasNext = reader.nextKeyValue();
					if (!hasNext) {
						reader.close();
					}
				} catch (IOException | InterruptedException e) {
					// On a read failure the reader is closed and any close error is attached as
					// suppressed. The failure is rethrown unchecked because Iterator.hasNext
					// cannot throw checked exceptions.
					try {
						reader.close();
					} catch (IOException closeError) {
						e.addSuppressed(closeError);
					}
					throw new IllegalStateException(e);
				}
			}
			return hasNext;
		}

		@Override
		public HCatalogRecord next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			// Clearing the cache makes the following hasNext advance the reader. getCurrentValue
			// still returns the record fetched by the last nextKeyValue.
			hasNext = null;
			try {
				return new Record(reader.getCurrentValue());
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** An HCatRecord whose Hive-specific values are given as the HCatalog common types. */
	static final class Record implements HCatalogRecord, HCatRecordProvider {
		private final HCatRecord record;

		Record(HCatRecord record) {
			this.record = record;
		}

		@Override
		public Object get(int index) {
			// Values are converted on every call; the wrapped record keeps the Hive types, and
			// getHCatRecord hands those to the writer.
			return normalize(record.get(index));
		}

		@Override
		public int size() {
			return record.size();
		}

		@Override
		public HCatRecord getHCatRecord() {
			return record;
		}

		@Override
		public Object normalize(final Object value) {
			if (value instanceof HiveDecimal) {
				final HiveDecimal decimal = (HiveDecimal) value;
				return new HCatalogDecimal() {
					public int getScale() {
						return decimal.scale();
					}

					public int getPrecision() {
						return decimal.precision();
					}

					public double doubleValue() {
						return decimal.doubleValue();
					}
				};
			}
			if (value instanceof HiveChar) {
				final HiveChar hiveChar = (HiveChar) value;
				return new HCatalogChar() {
					public int getCharacterLength() {
						return hiveChar.getCharacterLength();
					}

					public String getStrippedValue() {
						return hiveChar.getStrippedValue();
					}

					public String getPaddedValue() {
						return hiveChar.getPaddedValue();
					}
				};
			}
			if (value instanceof HiveVarchar) {
				final HiveVarchar varchar = (HiveVarchar) value;
				return new HCatalogVarchar() {
					public int getCharacterLength() {
						return varchar.getCharacterLength();
					}

					public String getValue() {
						return varchar.getValue();
					}
				};
			}
			return value;
		}
	}

	@Override
	public HCatalogInputSplitSerializer getHCatalogInputSplitSerializer() {
		return new HCatalogInputSplitSerializer() {
			@Override
			public void serialize(HCatalogInputSplitSerializationContext context) throws IOException {
				DataOutput out = context.getDataOutput();
				Map<String, String> configuration = context.getConfiguration();
				// Layout: the entry count, then each key (writeUTF) and value (Text string), then
				// the split's class name and its own Writable fields. deserialize reads them back
				// in the same order.
				out.writeInt(configuration.size());
				for (Map.Entry<String, String> entry : configuration.entrySet()) {
					out.writeUTF(entry.getKey());
					Text.writeString(out, entry.getValue());
				}
				// The class name lets deserialize create the split reflectively. The cast below
				// requires the split to be Writable, as HCatSplit is.
				out.writeUTF(context.getInputSplit().getClass().getName());
				((Writable) context.getInputSplit()).write(out);
			}

			@Override
			public HCatalogInputSplitDeserializationResult deserialize(DataInput in) throws IOException {
				final Map<String, String> configuration = new HashMap<>();
				// Reads that many entries; a count of zero or less gives an empty map.
				for (int i = in.readInt(); i > 0; i--) {
					configuration.put(in.readUTF(), Text.readString(in));
				}
				final InputSplit split;
				try {
					// ReflectionUtils.newInstance needs a no-argument constructor and hands the
					// rebuilt settings to the split if it is Configurable; readFields then fills
					// in its fields.
					split = (InputSplit) ReflectionUtils.newInstance(Class.forName(in.readUTF()), toConfiguration(configuration));
				} catch (ClassNotFoundException e) {
					throw new IOException(e);
				}
				((Writable) split).readFields(in);
				return new HCatalogInputSplitDeserializationResult() {
					@Override
					public Map<String, String> getConfiguration() {
						return configuration;
					}

					@Override
					public InputSplit getInputSplit() {
						return split;
					}
				};
			}
		};
	}

	@Override
	public HCatalogSchemaProvider getHCatalogSchemaProvider() {
		return new HCatalogSchemaProvider() {
			@Override
			public HCatalogSchema getHCatalogSchema(InputSplit inputSplit) {
				// Only an HCatSplit works here, and any other split fails the cast. The schema
				// comes from the table schema carried inside the split.
				return new Schema(((HCatSplit) inputSplit).getTableSchema());
			}

			/** The schema of a type string such as "a:int,b:string". */
			@Override
			public HCatalogSchema getHCatalogSchema(String schemaString) throws IOException {
				return new Schema(HCatSchemaUtils.getHCatSchema(schemaString));
			}

			@Override
			public HCatalogSchema getHCatalogSchema(List<HCatalogFieldSchema> fieldSchemas) throws IOException {
				List<HCatFieldSchema> fields = new ArrayList<>();
				for (HCatalogFieldSchema field : fieldSchemas) {
					// Only FieldSchema instances from this class can be combined; the cast takes
					// their wrapped HCatFieldSchema directly. An empty list gives an empty schema.
					fields.add(((FieldSchema) field).field);
				}
				return new Schema(new HCatSchema(fields));
			}

			@Override
			public HCatalogFieldSchema getHCatalogFieldSchema(String fieldName, HCatalogFieldSchema.Type type) throws IOException {
				// The constant name, lowercased, must be a Hive primitive type name: Type INT
				// gives "int" and the int type info. The null is the field's comment.
				return new FieldSchema(new HCatFieldSchema(fieldName, TypeInfoFactory.getPrimitiveTypeInfo(type.name().toLowerCase()), null));
			}

			@Override
			public HCatalogSchema getHCatalogSchema(HCatalogSchemaProviderContext context) throws IOException {
				// The client stays null if creating it fails, and the finally block passes it to
				// closeHiveClientQuietly in either case.
				IMetaStoreClient client = null;
				try {
					client = HCatUtil.getHiveMetastoreClient(HCatUtil.getHiveConf(toConfiguration(context.getConfiguration())));
					org.apache.hadoop.hive.ql.metadata.Table table = HCatUtil.getTable(client, context.getDatabase(), context.getTableName());
					// The schema includes the table's partition columns as well as its data
					// columns.
					return new Schema(HCatUtil.getTableSchemaWithPtnCols(table));
				} catch (Exception e) {
					// Checked and runtime failures alike become IOException; an IOException is
					// rethrown as it is.
					throw e instanceof IOException ? (IOException) e : new IOException(e);
				} finally {
					HCatUtil.closeHiveClientQuietly(client);
				}
			}
		};
	}

	/**
	 * Wraps an HCatSchema. Each accessor makes new FieldSchema wrappers instead of caching them.
	 */
	static final class Schema implements HCatalogSchema {
		private final HCatSchema schema;

		Schema(HCatSchema schema) {
			this.schema = schema;
		}

		@Override
		public List<HCatalogFieldSchema> getFields() {
			List<HCatalogFieldSchema> fields = new ArrayList<>();
			for (HCatFieldSchema field : schema.getFields()) {
				fields.add(new FieldSchema(field));
			}
			return fields;
		}

		@Override
		public List<String> getFieldNames() {
			return schema.getFieldNames();
		}

		@Override
		public HCatalogFieldSchema get(String name) {
			try {
				HCatFieldSchema field = schema.get(name);
				// A null field gives null. An HCatException is rethrown unchecked, since this
				// interface method declares no checked exceptions.
				return field == null ? null : new FieldSchema(field);
			} catch (HCatException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public HCatalogFieldSchema get(int index) {
			return new FieldSchema(schema.get(index));
		}

		@Override
		public Integer getPosition(String name) {
			return schema.getPosition(name);
		}

		@Override
		public int size() {
			return schema.size();
		}
	}

	static final class FieldSchema implements HCatalogFieldSchema {
		final HCatFieldSchema field;

		FieldSchema(HCatFieldSchema field) {
			this.field = field;
		}

		@Override
		public Type getType() {
			// Hive and common enums are matched by constant name; a Hive constant with no
			// same-named common constant makes valueOf throw IllegalArgumentException.
			return Type.valueOf(field.getType().name());
		}

		@Override
		public Category getCategory() {
			return Category.valueOf(field.getCategory().name());
		}

		@Override
		public HCatalogSchema getStructSubSchema() {
			try {
				// An HCatException from any of these nested-schema or map-type accessors surfaces
				// as IllegalStateException.
				return new Schema(field.getStructSubSchema());
			} catch (HCatException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public HCatalogSchema getArrayElementSchema() {
			try {
				return new Schema(field.getArrayElementSchema());
			} catch (HCatException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Type getMapKeyType() {
			try {
				return Type.valueOf(field.getMapKeyType().name());
			} catch (HCatException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public HCatalogSchema getMapValueSchema() {
			try {
				return new Schema(field.getMapValueSchema());
			} catch (HCatException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean isComplex() {
			return field.isComplex();
		}

		@Override
		public String getName() {
			return field.getName();
		}
	}

	@Override
	public HCatalogRecordConsumer getHCatalogRecordConsumer() {
		return new HCatalogRecordConsumer() {
			@Override
			public void consumeRecords(final Iterator<HCatRecordProvider> records, HCatalogWriterContext context) throws IOException {
				Map<String, String> configuration = context.getConfiguration();
				// One context, read once, serves both the write and the commit below, so both
				// refer to the same prepared write.
				WriterContext writerContext = readWriterContext(new Path(configuration.get(WRITE_CONTEXT_PATH)));
				// Each provider is unwrapped to its HCatRecord only as the writer pulls it, so the
				// input iterator is walked once.
				DataTransferFactory.getHCatWriter(writerContext).write(new Iterator<HCatRecord>() {
					@Override
					public boolean hasNext() {
						return records.hasNext();
					}

					@Override
					public HCatRecord next() {
						return records.next().getHCatRecord();
					}
				});
				// Publishes what was written into the table (or partition) named by the settings.
				WriteEntity entity = new WriteEntity.Builder().withDatabase(configuration.get(DATABASE_NAME))
						.withTable(configuration.get(TABLE_NAME)).build();
				// The commit runs only after write returns normally; if write throws, nothing is
				// committed.
				DataTransferFactory.getHCatWriter(entity, configuration).commit(writerContext);
			}
		};
	}

	/**
	 * Opens the file through the registered FileSystemProvider and Java-deserializes one object,
	 * which must be a WriterContext. A missing class becomes IOException, and the finally block
	 * closes the stream.
	 */
	private static WriterContext readWriterContext(Path path) throws IOException {
		FileSystemProvider provider = ServiceRegistrar.get().getService(FileSystemProvider.class);
		InputStream in = null;
		try {
			in = provider.readFile(path);
			return (WriterContext) new ObjectInputStream(in).readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			IOUtils.close(in);
		}
	}
}
