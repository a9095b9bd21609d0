package com.qualara.ae.excelparser2;

import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a data model from the configured field order, one discrete string input field per name.
 */
class FieldOrderDataModelProvider implements DataModelProvider {
    private String[] fieldOrder = null;

    FieldOrderDataModelProvider(DataModelContext context) {
        fieldOrder = context.getFieldOrder();
    }

    @Override
    public DataModel getDataModel() {
        List<Field> fieldList = new ArrayList<Field>();
        for (String name : fieldOrder) {
            fieldList.add(FirstRowHeaderDataModelProvider.stringField(name));
        }
        return FirstRowHeaderDataModelProvider.dataModel(fieldList);
    }
}
