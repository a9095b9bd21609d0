package com.qualara.ae.excelparser2;

import com.qualara.ae.iodatadef.parser.DataParserDefMessages;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.utilities.i18n.LocMsg;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Excel Configuration represents settings gathered from IO parser to drive excel parser. Representation of the
 * configuration allows type checking and default settings. Settings mapping is defined in the Property. 
 * <p>
 * 
 * 
 */

public class ExcelConfiguration {
    /** if true range is first non blank block */
    private boolean rangeFirstNonBlank = true;
    
    /** worksheet index */
    private int worksheetIndex = -1;
    
    /** worksheet name */
    private String worksheetName = null;
    
    /** row contains header */
    private boolean firstRowHeader = false;
    
    /** explicit range set by application  */
    private String explicitRange = null;
    
    /** gathers field order  */
    private String[] fieldOrder = null;
    
    /** indicates that the parser should stop on blank row  */
    private boolean stopOnBlankRow = false;
    
    private static final Logger log = LogManager.getLogger(ExcelConfiguration.class);
    
    /** record index of the start record, initialized to zero */
    private long startRecord = 0;
    
    /** maximum count of records, initialized to -1, allows to download all */
    private long maxRecordsCount = -1;
    
    /** File of input data */
    private File file = null;

    
    private boolean annotatedRecords = false;        
    
    /**
     * Each excel configuration property has a value which used to store properties into 
     * properties collection. Each property has a specific type and thus type validation 
     * occurs during translation of the external representation into properties
     */
    public enum Property {
        /** rangeFirstNonBlank boolean */
        RANGE_FIRST_NON_BLANK("rangeFirstNonBlank"),
        
        /** optional string or Number. If specified selects worksheet */
        WORKSHEET("worksheet"),
        
        /** optional first row has header */
        FIRST_ROW_HEADER("hasHeader"),
        
        /** optional explicit range value*/
        EXPLICIT_RANGE("explicitRange"),
        
        /** optional stop on blank row value*/
        STOP_ON_BLANK_ROW("stopOnBlankRow"),      
        
        /** optional field order*/
        FIELD_ORDER("fieldOrder"),
        
        /** optional start record index, defaults to zero */
        START_RECORD("startRecord"),
        
        /** optional max records count, defaults to -1 */
        MAX_RECORDS_COUNT("maxRecordsCount"),
        
        ANNOTATED_RECORDS("annotatedRecords");
        
        /** string value of the property */
        private String value;

        /**
         * Construct with value
         * @param value
         */
        private Property(String value) {
            this.value = value;
        }
        
        /**
         * Initialize property from supplied properties if any. Get operation is null returning
         * @param p properties to get value from
         * @return property value or null. 
         */
        public Object from(Properties p) {
            // Returns the raw stored object. Callers cast it, so a value of the wrong type fails
            // with ClassCastException; for example, the String "true" for hasHeader is not parsed.
            return p == null ? null : (Object)p.get(value);
        }
        
        /**
         * Property assignment, ignored if either argument is null
         * @param p property to put
         * @param o object to put
         */
        public void put(Properties p, Object o) {
            // A null properties object or null value is ignored, so nothing is stored and an
            // earlier entry is left as it was.
            if (p == null) {
                return;
            }
            if (o != null) {
                p.put(value, o);
            }
        }
        
        @Override
        public String toString() {
            // Gives the external key, for example "hasHeader" for FIRST_ROW_HEADER.
            return value;
        }
    }
    
    /**
     * Constructs excel configuration from properties
     * @param properties
     */
    
    public ExcelConfiguration (Properties properties) {
        if (log.isEnabled(Level.DEBUG)) {
            log.debug(properties);
        }
        
        // rangeFirstNonBlank
        Object o = Property.RANGE_FIRST_NON_BLANK.from(properties);
        if (o != null) {
            rangeFirstNonBlank = ((Boolean)o).booleanValue();
        }
        
        // worksheet 
        // can be either index or string name
        o = Property.WORKSHEET.from(properties);
        // When absent, the index defaults to 0, the first sheet. Every accepted value leaves
        // either an index of at least 0 or a name, so isWorksheet returns true for any constructed
        // instance.
        if (o != null) {
            if (o instanceof Number) {
                // Any Number is accepted, and intValue truncates; for example, 1.9 selects sheet
                // 1. Negative indexes are rejected.
                worksheetIndex = ((Number)o).intValue();
                if (worksheetIndex < 0) {
                    if (log.isEnabled(Level.ERROR)) {
                        log.error("Invalid worksheet index");
                    }
                    throw new ParserException(new LocMsg(DataParserDefMessages.INVALID_WORKSHEET_INDEX, new Object[] {o.toString()}));
                }
            }
            else if (o instanceof String) {
                String worksheet = o.toString();
                // Only an empty name is rejected. The name is not trimmed, so a name of spaces
                // only is kept as is.
                if (worksheet.length() <= 0) {
                    if (log.isEnabled(Level.ERROR)) {
                        log.error("Invalid worksheet name");
                    }
                    throw new ParserException(new LocMsg(DataParserDefMessages.INVALID_WORKSHEET_NAME, new Object[] {o.toString()}));
                }
                worksheetName = worksheet;
                // A name overrides any index, which is set back to -1.
                worksheetIndex = -1;
            }
            else {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("Unknown worksheet");
                }
                throw new ParserException(new LocMsg(DataParserDefMessages.INVALID_WORKSHEET, new Object[] {o.toString()}));
            }
        }
        else {
            // default worksheet Index
            worksheetIndex = 0; 
        }
        
        // firstRowHeader
        o = Property.FIRST_ROW_HEADER.from(properties);
        if (o != null) {
            firstRowHeader = ((Boolean)o).booleanValue();
        }
        
        // explicitRange
        o = Property.EXPLICIT_RANGE.from(properties);
        if (o != null) {
            // The range is trimmed before it is checked and stored; for example, " A1:C5 " becomes
            // "A1:C5". A range that is blank after trimming is rejected.
            String range = ((String)o).trim();
            if (range.length() <= 0) {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("Invalid range");
                }
                throw new ParserException(new LocMsg(DataParserDefMessages.INVALID_RANGE, new Object[] {o.toString()}));
            }
            
            // Only ranges that RangeSelector can build are accepted. The string is stored, not the
            // built range.
            if (RangeSelector.createRange(range) == null) {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("Invalid range " + range);
                }
                throw new ParserException(new LocMsg(DataParserDefMessages.INVALID_RANGE, new Object[] {range}));
            }
            
            explicitRange = range;
        }    
        
        // stop on blank row
        o = Property.STOP_ON_BLANK_ROW.from(properties);
        if (o != null) {
            stopOnBlankRow = ((Boolean)o).booleanValue();
        }
        
        // update field order
        @SuppressWarnings("unchecked")
        List<Properties> fieldOrderList = (List<Properties>)Property.FIELD_ORDER.from(properties);
        // A missing or empty list leaves fieldOrder null, so getFieldOrder returns null rather
        // than an empty array.
        if (fieldOrderList != null && fieldOrderList.size() > 0) {
            fieldOrder = fieldOrderList.toArray(new String[0]);
        }
        
        // start record
        o = Property.START_RECORD.from(properties);
        if (o != null) {
            // Any Number is accepted and truncated to long. Neither this value nor maxRecordsCount
            // is range checked here.
            startRecord = ((Number)o).longValue();
        }
        
        // max records count 
        o = Property.MAX_RECORDS_COUNT.from(properties);
        if (o != null) {
            maxRecordsCount = ((Number)o).longValue();
        }
        
        // annotatedRecords 
        o = Property.ANNOTATED_RECORDS.from(properties);
        if (o != null) {
            annotatedRecords = ((Boolean)o).booleanValue();
        }
    }

    /**
     * @return true if explicit configuration provides range
     */
    public boolean isExplicitRange() {
        return explicitRange != null;
    }

    /**
     * @return true if worksheet index or worksheet name has been specified
     */
    public boolean isWorksheet() {
        return worksheetIndex != -1 || worksheetName != null;
    }
    
    /**
     * @return true if range is first non-blank area in the file
     */
    public boolean isRangeFirstNonBlank() {
        return rangeFirstNonBlank;
    }

    /**
     * @return worksheet index or -1 if not defined
     */ 
    public int getWorksheetIndex() {
        return worksheetIndex;
    }
    
    /**
     * @return worksheet name or null if not defined 
     */
    public String getWorksheetName() {
        return worksheetName;
    }

    /**
     * @return true if the first row contains header
     */
    public boolean isFirstRowHeader() {
        return firstRowHeader;
    }

    /**
     * @return explicit range
     */
    public String getExplicitRange () {
        return explicitRange;
    }
    
    /**
     * @return true if should stop on blank row
     */
    public boolean isStopOnBlankRow() {
        return stopOnBlankRow;
    }
    
    /**
     * @return field order
     */
    public String[] getFieldOrder() {
        return fieldOrder;
    }
    
    /**
     * @return maximum records count
     */
    public long getMaxRecordsCount() {
        return maxRecordsCount;
    }
    
    /**
     * @return start record index
     */
    public long getStartRecord() {
        return startRecord;
    }

    /**
     * @return true if annotated or opaque records should be generated
     */
    public boolean isAnnotatedRecords() {
        return annotatedRecords;
    }

    /**
     * The file is not read from the properties. It is attached afterwards, and this returns this
     * for chaining.
     */
    public ExcelConfiguration withFile(File file) {
        this.file = file;
        return this;
    }
    
    public File getFile() {
        return file;
    }
}
