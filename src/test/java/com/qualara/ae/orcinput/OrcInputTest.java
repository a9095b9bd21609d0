package com.qualara.ae.orcinput;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.asl.compiler.terms.codegen.struct.DataSourceInfo;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.dboutput.OrcOutput;
import com.qualara.ae.dboutput.plan.HiveSqlToORC;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.orcinput.read.OrcDataReadProvider;
import com.qualara.ae.orcinput.read.OrcRecordReader;
import com.qualara.ae.orcinput.split.OrcInputSplitBuilder;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.input.InputSplit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.ql.exec.vector.BytesColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.DoubleColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.LongColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.VectorizedRowBatch;
import org.apache.orc.OrcFile;
import org.apache.orc.TypeDescription;
import org.apache.orc.Writer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrcInputTest {

	@TempDir
	File dir;

	static ReadData read(Map<String, String> attributes) {
		return new ReadData() {
			public List<LocInfo> getInputLocations() {
				return null;
			}

			public Parameters getParameters() {
				return null;
			}

			public User getUser() {
				return null;
			}

			public Map<String, String> getAttributes() {
				return attributes;
			}

			public DataModel getDataModel() {
				return null;
			}

			public DataSourceInfo getDataSource() {
				return null;
			}

			public String getDsName() {
				return "people";
			}
		};
	}

	@Test
	void readsTheOrcFilesOfAFolder() throws Exception {
		// A Hive-style export folder: one ORC file and a _SUCCESS marker.
		File export = new File(dir, "export");
		export.mkdir();
		new File(export, "_SUCCESS").createNewFile();
		TypeDescription schema = TypeDescription.fromString("struct<id:int,name:string,score:double>");
		Writer writer = OrcFile.createWriter(new org.apache.hadoop.fs.Path(new File(export, "000000_0").toURI()),
				OrcFile.writerOptions(new Configuration()).setSchema(schema));
		VectorizedRowBatch batch = schema.createRowBatch();
		for (int i = 0; i < 3; i++) {
			((LongColumnVector) batch.cols[0]).vector[i] = i + 1;
			((BytesColumnVector) batch.cols[1]).setVal(i, ("n" + (i + 1)).getBytes(StandardCharsets.UTF_8));
			((DoubleColumnVector) batch.cols[2]).vector[i] = i * 0.5;
		}
		batch.cols[2].noNulls = false;
		batch.cols[2].isNull[2] = true;
		batch.size = 3;
		writer.addRowBatch(batch);
		writer.close();

		OrcDataReadProvider provider = new OrcDataReadProvider();
		ReadData read = read(Map.of("dataLocation", export.getPath()));
		List<String> fields = new ArrayList<>();
		for (Field f : provider.getOutputDataModel(read).getFields()) {
			fields.add(f.getName() + ":" + f.getStorage());
		}
		assertEquals(List.of("id:INT", "name:STRING", "score:REAL"), fields);
		InputDataComponent code = (InputDataComponent) provider.createComponentCode(read);
		assertEquals(1, code.getInputLocations().size());

		Collection<InputSplit> splits = OrcInputSplitBuilder.getDefault().getInputSplits(provider.buildLoc(read, "b", null), null);
		assertEquals(1, splits.size());
		OrcRecordReader reader = new OrcRecordReader();
		reader.init(splits.iterator().next(), null);
		List<String> rows = new ArrayList<>();
		while (reader.hasNext()) {
			Pair<Long, BinRecord> row = reader.next();
			BinRecord r = row.getValue();
			rows.add(row.getKey() + " " + r.getField(0) + " " + r.getField(1) + " " + (r.getField(2).isNull() ? "null" : r.getField(2)));
		}
		reader.close();
		assertEquals(List.of("0 1 n1 0.0", "1 2 n2 0.5", "2 3 n3 null"), rows);
	}

	@Test
	void onlyHiveQueriesAreExportedAsOrc() {
		OrcOutput output = new OrcOutput(new com.qualara.utilities.path.Path(dir.getPath()));
		assertTrue(output.from(Map.of("db.databasetype", "HIVE"), "SELECT 1") instanceof HiveSqlToORC);
		assertThrows(IllegalArgumentException.class, () -> output.from(Map.of("db.databasetype", "postgresql"), "SELECT 1"));
	}
}
