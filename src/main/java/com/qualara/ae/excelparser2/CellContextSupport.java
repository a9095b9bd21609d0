package com.qualara.ae.excelparser2;

import com.qualara.ae.excelparser2.formats.CellContext;
import com.qualara.ae.excelparser2.formats.traits.ExcelCellFormat;
import com.qualara.ae.excelparser2.formats.traits.parsers.FormatParser;
import com.qualara.datamodel.DateFormat;
import com.qualara.datamodel.DecoratedFormat;
import com.qualara.datamodel.NumberFormat;
import com.qualara.datamodel.StringFormat;
import com.qualara.datamodel.TimeFormat;

import org.apache.poi.ss.usermodel.DataFormatter;

/**
 * Cell Context Support is a support class for CellContext
 * 
 * 
 */

class CellContextSupport implements CellContext {
    private int index = 0;
    private SSCell cell = null;
    private ExcelCellFormat excelCellFormat = null;
    private boolean formatParsed = false;
    private DataFormatter dataFormatter = null;
    
    CellContextSupport(SSCell cell, int index) {
        this.cell =  cell;
        this.index = index;
    }
    
    /**
     * Lets one instance be reused for the next cell. Clearing formatParsed forces the format to be
     * parsed again for the new cell. The data formatter is kept.
     */
    CellContext reset(SSCell cell, int index) {
        this.cell = cell;
        this.formatParsed = false;
        this.index = index;
        return this;
    }
    
    public SSCell getCell() {
        return cell;
    }

    /**
     * Gets format name for DecoratedFormat 
     */    
    @Override
    public String getFormatName(DecoratedFormat abstr) {
        // Every getFormatName overload builds the name from the cell index only. The format
        // argument is not consulted.
        return FormatName.DECORATED.nextName(index);
    }

    /**
     * Gets format name for NumberFormat 
     */    
    @Override
    public String getFormatName(NumberFormat abstr) {
        return FormatName.NUMBER.nextName(index);
    }

    /**
     * Get Format name for DateFormat
     */
    @Override
    public String getFormatName(DateFormat abstr) {
        return FormatName.DATE.nextName(index);
    }

    /** 
     * Get Format name for TimeFormat
     */
    @Override
    public String getFormatName(TimeFormat abstr) {
        return FormatName.TIME.nextName(index);
    }

    /** 
     * Get Format name for StringFormat 
     */
    @Override
    public String getFormatName(StringFormat abstr) {        
        return FormatName.STRING.nextName(index);
    }
    
    /**
     * Get Excel format as POI parses the format 
     */    
    @Override
    public ExcelCellFormat getExcelCellFormat() {
        // The format is parsed lazily, at most once per cell. Because a flag is tested rather than
        // null, a null parse result is cached too.
        if (!formatParsed) {
            excelCellFormat = FormatParser.getInstance().parse(this);
            formatParsed = true;
        }
        return excelCellFormat;
    }

    @Override
    public DataFormatter getDataFormatter() {
        return dataFormatter;
    }
 
    
    /**
     * Sets DataFormatter provided by POI
     * @param formatter
     * @return this context
     */
    
    CellContext withDataFormatter(DataFormatter formatter) {
        this.dataFormatter =  formatter;
        return this;
    }
}
