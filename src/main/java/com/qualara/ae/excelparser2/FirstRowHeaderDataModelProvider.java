/*
 * Turns the context's header row into one field per cell and wraps the fields in a model. The two
 * static helpers also build the fields and models of the field-order provider and the enhancer, so
 * all three yield the same kind of model.
 */
package com.qualara.ae.excelparser2;

import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.utilities.strings.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.ss.util.CellReference;

/**
 * Builds a data model from the header row, one discrete string input field per header cell. A blank
 * or error cell is named after its column letter; control characters are removed; a repeated name
 * gets a number, from 2 on, shared across the row.
 */
class FirstRowHeaderDataModelProvider implements DataModelProvider {
    private SSRow headerRow = null;

    FirstRowHeaderDataModelProvider(DataModelContext context) {
        headerRow = context.getHeaderRow();
    }

    @Override
    public DataModel getDataModel() {
        List<Field> fieldList = new ArrayList<Field>();
        Set<String> names = new HashSet<String>();
        // One counter serves the whole row. Headers a, a, b, b give a, a2, b, b3, because the
        // counter is already at 3 when the second b repeats.
        int duplicateNameIndex = 2;
        for (SSCell cell : headerRow) {
            String fieldName = null;
            if (cell.getCellType() != SSCell.Type.BLANK && cell.getCellType() != SSCell.Type.ERROR) {
                fieldName = cell.getDataVal().toString();
            }
            if (fieldName != null && StringUtils.containsCtrlChar(fieldName)) {
                fieldName = StringUtils.removeCtrlChars(fieldName);
            }
            if (fieldName == null || fieldName.length() == 0) {
                // Used when the cell is blank, an error, or nothing but control characters. Column
                // index 0 gives A and 27 gives AB.
                fieldName = CellReference.convertNumToColString(cell.getColumnIndex());
            }
            if (names.contains(fieldName)) {
                String baseName = fieldName;
                // Loops because a numbered name may already be taken. Headers a, a2, a give a, a2,
                // a3: a2 is tried first, found taken, and the counter moves on to 3.
                do {
                    fieldName = baseName + duplicateNameIndex++;
                } while (names.contains(fieldName));
            }
            names.add(fieldName);
            fieldList.add(stringField(fieldName));
        }
        // Null rather than an empty model when the header row has no cells.
        return fieldList.isEmpty() ? null : dataModel(fieldList);
    }

    static Field stringField(final String fieldName) {
        return new Field() {
            {
                name = fieldName;
                storage = Storage.STRING;
                measure = Measure.DISCRETE;
                role = Role.INPUT;
            }
        };
    }

    static DataModel dataModel(final List<Field> fieldList) {
        return new DataModel() {
            {
                fields = new Fields() {
                    {
                        for (Field field : fieldList) {
                            // Fields are added in list order, which for the header is column
                            // order.
                            addField(field);
                        }
                    }
                };
            }
        };
    }
}
