package com.qualara.ae.excelparser2.formats;

import com.qualara.ae.excelparser2.SSCell;
import com.qualara.ae.excelparser2.formats.traits.ExcelCellFormat;
import com.qualara.datamodel.DateFormat;
import com.qualara.datamodel.DecoratedFormat;
import com.qualara.datamodel.NumberFormat;
import com.qualara.datamodel.StringFormat;
import com.qualara.datamodel.TimeFormat;

import org.apache.poi.ss.usermodel.DataFormatter;

/**
 * What the format producers know of one sample cell: the cell, its parsed Excel format, the
 * formatter and the names to give the formats.
 */
public interface CellContext
{
  SSCell getCell();

  String getFormatName(DecoratedFormat format);

  String getFormatName(NumberFormat format);

  String getFormatName(DateFormat format);

  String getFormatName(TimeFormat format);

  String getFormatName(StringFormat format);

  /**
   * @return the cell's format as the format parser reads it, or null if it is none it knows
   */
  ExcelCellFormat getExcelCellFormat();

  DataFormatter getDataFormatter();
}
