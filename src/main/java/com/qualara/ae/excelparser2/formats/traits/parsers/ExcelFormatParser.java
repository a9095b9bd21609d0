package com.qualara.ae.excelparser2.formats.traits.parsers;

import com.qualara.ae.excelparser2.formats.CellContext;
import com.qualara.ae.excelparser2.formats.traits.ExcelCellFormat;

/**
 * Reads a cell's Excel format from its style.
 */
public interface ExcelFormatParser
{
  ExcelCellFormat parse(CellContext context);
}
