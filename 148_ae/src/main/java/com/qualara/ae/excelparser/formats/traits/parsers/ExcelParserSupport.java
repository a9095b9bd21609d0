/*
 * Base parser that reads a cell style's horizontal alignment and splits its Excel number format
 * code into positive, negative, zero and text sections, which subclasses read through the
 * protected getters.
 */
package com.qualara.ae.excelparser.formats.traits.parsers;

import com.qualara.ae.excelparser.formats.CellContext;
import com.qualara.ae.excelparser.formats.traits.ExcelCellFormat;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;

abstract class ExcelParserSupport implements ExcelFormatParser, ExcelCellFormat {

  private short horizontalAlignment = 0;
  private String positiveFormat = null;
  private String negativeFormat = null;
  private String zeroFormat = null;
  private String textFormat = null;

  protected ExcelParserSupport() {
    super();
  }

  @Override
  public short getHorizontalAlignment() {
    return horizontalAlignment;
  }

  @Override
  public ExcelCellFormat parse(CellContext cellContext) {
    Cell cell = cellContext.getCell();
    CellStyle cellStyle = cell.getCellStyle();
    this.horizontalAlignment = cellStyle.getAlignment();

    String code = cellStyle.getDataFormatString();
    // String.split drops trailing empty strings, so "0;" yields one part; more than four parts
    // leave every section null.
    String[] parts = code.split(";");
    if(parts.length == 1) {
      this.positiveFormat = parts[0];
    }
    // With two sections, Excel uses the first for zero as well as for positive values.
    if(parts.length == 2) {
      this.positiveFormat = parts[0];
      this.zeroFormat = parts[0];
      this.negativeFormat = parts[1];
    }
    // Three sections are positive;negative;zero, e.g. "0.00;(0.00);-" gives "(0.00)" as the
    // negative section and "-" as the zero section.
    if(parts.length == 3) {
      this.positiveFormat = parts[0];
      this.negativeFormat = parts[1];
      this.zeroFormat = parts[2];
    }
    if(parts.length == 4) {
      this.positiveFormat = parts[0];
      this.negativeFormat = parts[1];
      this.zeroFormat = parts[2];
      this.textFormat = parts[3];
    }
    return this;
  }

  protected String getPositiveFormat() {
    return positiveFormat;
  }

  protected String getNegativeFormat() {
    return negativeFormat;
  }

  protected String getZeroFormat() {
    return zeroFormat;
  }

  protected String getTextFormat() {
    return textFormat;
  }


}
