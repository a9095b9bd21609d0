/*
 * Subclasses supply only openWorkbook. init must run first, because it opens the workbook and
 * fixes the sheet, the range bounds and the exclusive data window [dataStart, dataEnd) that the
 * iterator and getRecordsCount read. The iterator yields the header row once, then walks row
 * indexes from dataStart. It builds each row from the range columns and turns each POI cell into
 * an SSCell whose value is text. After close, getWorksheetNames returns an empty list.
 */
package com.qualara.ae.excelparser2;

import com.qualara.ae.excelparser.i18n.Messages;
import com.qualara.ae.excelparser2.formats.ExcelFormatter;
import com.qualara.ae.iodatadef.parser.DataParserDefMessages;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.StringVal;
import com.qualara.utilities.i18n.LocMsg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Reads one worksheet of a workbook that POI opens whole. The range is the explicit range if one is
 * set, else the first non-blank block (from the first non-blank row and column to the last ones),
 * else everything from A1. Its first row is the header when the configuration has a header and no
 * field order. Data rows start startRecord rows after it and number at most maxRecordsCount; with
 * stopOnBlankRow they end at the first blank row. Every row has one cell per range column.
 */
public abstract class WorkbookProcessorSupport
  extends SSProcessorSupport
{
  private Workbook workbook = null;
  private Sheet sheet = null;
  private ExcelFormatter excelFormatter = null;

  private int firstRow = 0;
  private int lastRow = -1;
  private int firstColumn = 0;
  private int lastColumn = -1;
  private boolean header = false;
  private long dataStart = 0;
  private long dataEnd = 0;

  /**
   * Opens the file as a workbook of this processor's kind.
   */
  protected abstract Workbook openWorkbook(File file)
    throws Exception;

  @Override
  public void init(ExcelConfiguration config)
  {
    super.init(config);
    // Runtime exceptions pass through unchanged; only checked exceptions from opening become the
    // not-a-workbook message.
    try
    {
      workbook = openWorkbook(config.getFile());
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new ParserException(new LocMsg(Messages.AEQAE0063E), e);
    }
    // Created once per init and used by createCell for every numeric cell.
    excelFormatter = new ExcelFormatter(new DataFormatter(true));
    sheet = selectSheet(config);
    selectRange(config);
    // A configured field order replaces the header, so the first range row is then read as data.
    header = config.isFirstRowHeader() && config.getFieldOrder() == null;
    long firstDataRow = header ? firstRow + 1L : firstRow;
    // Example: range rows 2 to 10 with a header give firstDataRow 3, and startRecord 2 then gives
    // dataStart 5. A negative startRecord counts as 0.
    dataStart = firstDataRow + Math.max(0L, config.getStartRecord());
    long max = config.getMaxRecordsCount();
    // With lastRow 10, dataStart 5 and maxRecordsCount 3, dataEnd = min(11, 8) = 8, so rows 5 to 7
    // are read. A negative maximum means no limit.
    dataEnd = Math.min(lastRow + 1L, max < 0 ? Long.MAX_VALUE : dataStart + max);
  }

  private Sheet selectSheet(ExcelConfiguration config)
  {
    String name = config.getWorksheetName();
    // A worksheet name, when set, takes precedence over the index.
    if (name != null)
    {
      Sheet named = workbook.getSheet(name);
      if (named == null)
      {
        throw new ParserException(new LocMsg(DataParserDefMessages.INVALID_WORKSHEET_NAME, new Object[] {name}));
      }
      return named;
    }
    int index = config.getWorksheetIndex();
    if (index >= workbook.getNumberOfSheets())
    {
      throw new ParserException(new LocMsg(DataParserDefMessages.INVALID_WORKSHEET_INDEX, new Object[] {index}));
    }
    return workbook.getSheetAt(index);
  }

  private void selectRange(ExcelConfiguration config)
  {
    if (config.isExplicitRange())
    {
      CellRangeAddress range = RangeSelector.createRange(config.getExplicitRange());
      firstRow = range.getFirstRow();
      // Only the last row is clipped to the sheet's last row. Range columns past the data are kept
      // and come out as blank cells.
      lastRow = Math.min(range.getLastRow(), sheet.getLastRowNum());
      firstColumn = range.getFirstColumn();
      lastColumn = range.getLastColumn();
      return;
    }
    boolean firstNonBlank = config.isRangeFirstNonBlank();
    // Starting at MAX_VALUE lets the minimum find the first non-blank row and column. Otherwise
    // both stay 0, the range starts at A1, and only the last row and column are searched.
    firstRow = firstNonBlank ? Integer.MAX_VALUE : 0;
    firstColumn = firstNonBlank ? Integer.MAX_VALUE : 0;
    for (Row row : sheet)
    {
      for (Cell cell : row)
      {
        if (!isBlank(cell))
        {
          firstRow = Math.min(firstRow, row.getRowNum());
          lastRow = Math.max(lastRow, row.getRowNum());
          firstColumn = Math.min(firstColumn, cell.getColumnIndex());
          lastColumn = Math.max(lastColumn, cell.getColumnIndex());
        }
      }
    }
    // lastRow and lastColumn are then still -1, so dataEnd is at most 0, no data rows come out,
    // and createRow adds no cells.
    if (lastRow < 0)
    {
      // no non-blank cell: an empty range
      firstRow = 0;
      firstColumn = 0;
    }
  }

  private static boolean isBlank(Cell cell)
  {
    return cell == null || cell.getCellTypeEnum() == CellType.BLANK;
  }

  private boolean isBlankRow(int rowIndex)
  {
    Row row = sheet.getRow(rowIndex);
    // A missing row counts as blank, and only the range columns are checked.
    for (int c = firstColumn; row != null && c <= lastColumn; c++)
    {
      if (!isBlank(row.getCell(c)))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public Iterator<SSRow> iterator()
  {
    return new Iterator<SSRow>()
    {
      // An empty range (firstRow after lastRow) returns no header row.
      private boolean headerDone = !header || firstRow > lastRow;
      private long next = dataStart;

      @Override
      public boolean hasNext()
      {
        if (!headerDone)
        {
          return true;
        }
        if (next >= dataEnd)
        {
          return false;
        }
        // At the first blank row, next jumps to dataEnd, so later calls also return false even if
        // data rows follow.
        if (getExcelConfiguration().isStopOnBlankRow() && isBlankRow((int) next))
        {
          next = dataEnd;
          return false;
        }
        return true;
      }

      @Override
      public SSRow next()
      {
        // Calling hasNext here also applies the blank-row stop before a row is returned.
        if (!hasNext())
        {
          throw new NoSuchElementException();
        }
        if (!headerDone)
        {
          headerDone = true;
          return createRow(firstRow);
        }
        return createRow((int) next++);
      }
    };
  }

  private SSRow createRow(int rowIndex)
  {
    Row row = sheet.getRow(rowIndex);
    SSRow ssRow = new SSRow();
    for (int c = firstColumn; c <= lastColumn; c++)
    {
      // A missing row or missing cell still adds a BLANK cell, which keeps the columns aligned.
      ssRow.add(createCell(row == null ? null : row.getCell(c), c));
    }
    return ssRow;
  }

  private SSCell createCell(Cell cell, int column)
  {
    if (cell == null)
    {
      return new SSCell(SSCell.Type.BLANK, StringVal.makeNull(), null, null, column);
    }
    CellStyle style = cell.getCellStyle();
    // POI's alignment name is mapped by adding the ALIGN_ prefix; for example, CENTER becomes
    // ALIGN_CENTER.
    SSCellStyle ssStyle = new SSCellStyle(SSCellStyle.Alignment.valueOf("ALIGN_" + style.getAlignmentEnum().name()),
      style.getDataFormatString(), style.getDataFormat());
    CellType type = cell.getCellTypeEnum();
    String formula = null;
    if (type == CellType.FORMULA)
    {
      formula = cell.getCellFormula();
      // A formula cell takes the type and value of its cached result, and its formula text is kept
      // alongside.
      type = cell.getCachedFormulaResultTypeEnum();
    }
    SSCell.Type ssType;
    DataVal value;
    switch (type)
    {
      case NUMERIC:
        ssType = SSCell.Type.NUMERIC;
        // Numbers are stored as text formatted by the cell's data format, not as numeric values.
        value = new StringVal(excelFormatter.formatCellValue(cell.getNumericCellValue(), style.getDataFormat(),
          style.getDataFormatString()));
        break;
      case STRING:
        ssType = SSCell.Type.STRING;
        value = new StringVal(removeCtrlChars(cell.getStringCellValue()));
        break;
      case BOOLEAN:
        ssType = SSCell.Type.BOOLEAN;
        value = new StringVal(cell.getBooleanCellValue() ? "TRUE" : "FALSE");
        break;
      case ERROR:
        ssType = SSCell.Type.ERROR;
        // An error cell carries the error's display text.
        value = new StringVal(FormulaError.forInt(cell.getErrorCellValue()).getString());
        break;
      default:
        ssType = SSCell.Type.BLANK;
        value = StringVal.makeNull();
        break;
    }
    return new SSCell(ssType, value, formula, ssStyle, column);
  }

  @Override
  public Long getRecordsCount()
  {
    long firstDataRow = header ? firstRow + 1L : firstRow;
    // Passes the range's data rows [firstDataRow, lastRow + 1) and the read window [dataStart,
    // dataEnd) to intersection. The blank-row stop of the iterator is not applied here.
    return intersection(firstDataRow, lastRow + 1L, dataStart, dataEnd);
  }

  @Override
  public List<String> getWorksheetNames()
  {
    List<String> names = new ArrayList<String>();
    for (int i = 0; workbook != null && i < workbook.getNumberOfSheets(); i++)
    {
      names.add(workbook.getSheetName(i));
    }
    return names;
  }

  @Override
  public void close()
    throws IOException
  {
    if (workbook != null)
    {
      workbook.close();
      // Cleared so that a second close does nothing.
      workbook = null;
    }
  }
}
