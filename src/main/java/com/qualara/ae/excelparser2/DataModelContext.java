package com.qualara.ae.excelparser2;

import java.util.ArrayList;

import org.apache.poi.ss.usermodel.DataFormatter;

/**
 * What the data model providers and the enhancer work from: the field order or the header row, the
 * sampled rows and the formatter.
 */
class DataModelContext {
    private String[] fieldOrder = null;
    private SSRow headerRow = null;
    private ArrayList<SSRow> dataSample = new ArrayList<SSRow>();
    private DataFormatter formatter = null;

    DataModelContext withFieldOrder(String[] fieldOrder) {
        this.fieldOrder = fieldOrder;
        return this;
    }

    DataModelContext withHeaderRow(SSRow headerRow) {
        this.headerRow = headerRow;
        return this;
    }

    DataModelContext withDataSample(ArrayList<SSRow> dataSample) {
        this.dataSample = dataSample;
        return this;
    }

    DataModelContext withFormatter(DataFormatter formatter) {
        this.formatter = formatter;
        return this;
    }

    String[] getFieldOrder() {
        return fieldOrder;
    }

    SSRow getHeaderRow() {
        return headerRow;
    }

    ArrayList<SSRow> getDataSample() {
        return dataSample;
    }

    DataFormatter getFormatter() {
        return formatter;
    }
}
