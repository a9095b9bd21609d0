/*
 * Builds records that expose a whole spreadsheet row as one opaque field. The field holds JSON
 * with each cell's text value and, when the cell's metadata has a non-empty formula, that formula
 * as well, encoded as UTF8 bytes. The JSON is rebuilt from the captured cell list on every
 * getField call, whatever position is asked for. If encoding throws IOException, the error is
 * logged and a null opaque value is returned.
 */
package com.qualara.ae.excelparser;

import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.OpaqueVal;
import com.qualara.datarecord.Record;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.strings.StringUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class AnnotatedRecordBuilder implements RecordBuilder {
	private static final Logger LOG = LogManager.getLogger(AnnotatedRecordBuilder.class);
	private static final String UTF8 = "UTF8";

	enum Annotations {
		value, formula;
	}

	// The whole row is exposed as a single opaque field holding the annotated cells as JSON.
	@Override
	public Record createRecord(final List<Tuple2<DataVal, CellMeta>> fields) {
		return new Record() {
			@Override
			public DataVal getField(int pos) {
				try {
					return new OpaqueVal(ByteBuffer.wrap(annotate(fields)
							.getBytes(UTF8)));
				} catch (IOException e) {
					LOG.error(e);
				}
				return OpaqueVal.makeNull();
			}

			@Override
			public int getNumFields() {
				return 1;
			}
		};
	}

	/**
	 * Writes one object per cell in list order, each opened and closed in turn, with no array call
	 * around them.
	 */
	private String annotate(final List<Tuple2<DataVal, CellMeta>> fields) {
		StringWriter str = new StringWriter();
		JsonWriter writer = new JsonWriter(str, false);
		for (Tuple2<DataVal, CellMeta> field : fields) {
			writer.openObject();
			writer.field(Annotations.value.name(), field._1().toString());
			// Cells without metadata get only their value entry.
			if (field._2() != null) {
				String formula = field._2().getFormula();
				if (!StringUtils.isEmpty(formula)) {
					writer.field(Annotations.formula.name(), formula);
				}
			}
			writer.closeObject();
		}
		return str.toString();
	}
}
