package com.qualara.ae.excelparser2;

import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.OpaqueVal;
import com.qualara.datarecord.Record;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.strings.StringUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Annotated Record Builder annotates data with formatting information and represent record data in an opaque field.
 * This class is used for scenario when data has more than one format, which is fundamentally impossible to represent
 * in the data model
 *  
 */

class AnnotatedRecordBuilder implements RecordBuilder {

    private static final Logger LOG = LogManager.getLogger(AnnotatedRecordBuilder.class);
    private static final String UTF8 = "UTF8";
    
    // annotation names
    enum Annotations {
        // data value
        value, 
        // formula 
        formula 
    }

    /**
     * annotates row with format information in JSON
     * @param row
     * @return coalesced row of data
     */    
    private String annotate(SSRow row) {
        // Each cell becomes its own JSON object holding "value" and, if present, "formula". The
        // objects are written back to back into one string, in cell order.
        StringWriter writer = new StringWriter();
        JsonWriter jw = new JsonWriter(writer, false);
        
        for (SSCell cell : row) {
            jw.openObject();
            jw.field(Annotations.value.name(), cell.getDataVal().toString()); 
            // only add formula if there is one to add. No point to add {,} over and over
            if (cell.getFormula() != null) {
                String formula = cell.getFormula();
                // The formula is written only when it is neither null nor empty. Cells without one
                // carry just the value.
                if (!StringUtils.isEmpty(formula)) {
                    jw.field(Annotations.formula.name(), formula);
                }
            }
            jw.closeObject();
        }
        return writer.toString();
    }
    
    @Override
    public Record createRecord(final SSRow row) {
        
        return new Record() {
            @Override
            public DataVal getField(int pos) {
                try {       
                    // The annotation is rebuilt on every call. pos is ignored because the whole
                    // row is this record's single opaque field.
                    return new OpaqueVal(ByteBuffer.wrap(annotate(row).getBytes(UTF8)));
                } catch (IOException e) {
                    LOG.error(e);
                    // Only an unknown charset name can raise IOException here. The error is logged
                    // and an opaque null is returned instead of failing the row.
                    return OpaqueVal.makeNull();
                }
            }

            @Override
            public int getNumFields() {
                return 1;
            }
        };
    }

}
