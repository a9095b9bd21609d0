package com.qualara.ae.excelparser2;

import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives each field of the model the format its column shows in the data sample: that of the first
 * sampled cell of the column that is not blank. A field whose column shows no known format is kept
 * as is.
 */
class DataModelEnhancer {
    private DataModel dataModel = null;
    private DataModelContext context = null;

    DataModelEnhancer(DataModel dataModel, DataModelContext context) {
        this.dataModel = dataModel;
        this.context = context;
    }

    DataModel enhance() {
        Fields fields = dataModel.getFields();
        List<Field> fieldList = new ArrayList<Field>();
        CellContextSupport cellContext = new CellContextSupport(null, 0);
        cellContext.withDataFormatter(context.getFormatter());
        for (int i = 0; i < fields.getNumberOfFields(); i++) {
            Field field = fields.getField(i);
            SSCell cell = firstNonBlank(i);
            if (cell != null) {
                field = new ExcelFormattedField(field).create(cellContext.reset(cell, i));
            }
            fieldList.add(field);
        }
        return FirstRowHeaderDataModelProvider.dataModel(fieldList);
    }

    private SSCell firstNonBlank(int index) {
        for (SSRow row : context.getDataSample()) {
            if (index < row.size() && row.get(index).getCellType() != SSCell.Type.BLANK) {
                return row.get(index);
            }
        }
        return null;
    }
}
