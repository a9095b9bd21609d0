package com.qualara.ae.dboutput.util;

import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataModelUtil {

	private DataModelUtil() {
	}

	/**
	 * The data model of a result: per column, the field of that name in the transforms' data
	 * models, else a field whose storage follows the SQL type (string fields discrete, others
	 * continuous). The first data model gives the formats, groups, summaries and counts.
	 */
	public static DataModel makeDataModel(ResultSetMetaData metaData, String dbType, Collection<DataModel> dataModels) throws SQLException {
		List<Field> fields = new ArrayList<Field>();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			String name = metaData.getColumnLabel(i);
			// hive-jdbc names the columns of "SELECT * FROM t" by their table: "t.c" is the column c
			name = name.substring(name.lastIndexOf('.') + 1);
			Field field = findField(dataModels, name);
			if (field == null) {
				Storage storage = getStorage(metaData.getColumnType(i), metaData.getScale(i));
				field = new Field.Builder().setName(name).setStorage(storage).setRole(Role.INPUT)
						.setMeasure(storage == Storage.STRING ? Measure.DISCRETE : Measure.CONTINUOUS).build();
			}
			fields.add(field);
		}
		final DataModel first = dataModels == null || dataModels.isEmpty() ? null : dataModels.iterator().next();
		DataModel base = new DataModel() {
			{
				if (first != null) {
					this.fieldFormats = first.getFieldFormats();
					this.fieldGroups = first.getFieldGroups();
					this.dataSummaries = first.getDataSummaries();
					this.recordCounts = first.getRecordCounts();
				}
			}
		};
		return base.withFields(fields.toArray(new Field[fields.size()]));
	}

	public static Storage getStorage(int sqlType, int scale) {
		switch (sqlType) {
		case Types.LONGNVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			return Storage.STRING;
		case Types.BIT:
		case Types.BOOLEAN:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
			return Storage.INT;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return scale == 0 ? Storage.INT : Storage.REAL;
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 100: // vendor-specific floating point types
		case 101:
			return Storage.REAL;
		case Types.DATE:
			return Storage.DATE;
		case Types.TIME:
			return Storage.TIME;
		case Types.TIMESTAMP:
			return Storage.TIMESTAMP;
		default:
			return Storage.UNKNOWN;
		}
	}

	private static Field findField(Collection<DataModel> dataModels, String name) {
		if (dataModels != null) {
			for (DataModel dm : dataModels) {
				if (dm != null && dm.getFields().getField(name) != null) {
					return dm.getFields().getField(name);
				}
			}
		}
		return null;
	}
}
