package com.qualara.ae.excelparser2;

import com.qualara.datarecord.DataVal;

/**
 * One spreadsheet cell: its value as the record carries it, its formula (if any), its style and its
 * type. For a formula cell the type is that of the cached result.
 */
public class SSCell
{
  public enum Type
  {
    NUMERIC, STRING, BOOLEAN, BLANK, ERROR
  }

  private DataVal dataVal;
  private final String formula;
  private final SSCellStyle cellStyle;
  private final Type cellType;
  private final int columnIndex;

  public SSCell(Type cellType, DataVal dataVal, String formula, SSCellStyle cellStyle, int columnIndex)
  {
    this.cellType = cellType;
    this.dataVal = dataVal;
    this.formula = formula;
    this.cellStyle = cellStyle;
    this.columnIndex = columnIndex;
  }

  public DataVal getDataVal()
  {
    return dataVal;
  }

  public SSCell withDataVal(DataVal dataVal)
  {
    this.dataVal = dataVal;
    return this;
  }

  public String getFormula()
  {
    return formula;
  }

  public SSCellStyle getCellStyle()
  {
    return cellStyle;
  }

  public Type getCellType()
  {
    return cellType;
  }

  /**
   * @return the zero-based column of the cell in its sheet
   */
  public int getColumnIndex()
  {
    return columnIndex;
  }
}
