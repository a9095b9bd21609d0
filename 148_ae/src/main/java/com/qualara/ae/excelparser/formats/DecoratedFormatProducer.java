/*
 * Turns a cell's parsed Excel format into a DecoratedFormat, but only for the currency and percent
 * categories; every other case returns null. The parsed format comes from the CellContext, and its
 * category picks a branch. Each branch casts to the matching trait type and fills an anonymous
 * DecoratedFormat subclass in its instance initializer, taking the alignment from the inherited
 * getFormatAlignmentType.
 */
package com.qualara.ae.excelparser.formats;

import com.qualara.ae.excelparser.formats.traits.ExcelCellFormat;
import com.qualara.ae.excelparser.formats.traits.ExcelCurrencyFormat;
import com.qualara.ae.excelparser.formats.traits.ExcelNumberDecorator;
import com.qualara.ae.excelparser.formats.traits.ExcelPercentFormat;
import com.qualara.datamodel.DecimalSymbol;
import com.qualara.datamodel.DecoratedFormat;
import com.qualara.datamodel.DecoratedFormatType;
import com.qualara.datamodel.NumberGroupingSymbol;

class DecoratedFormatProducer extends FormatProducerSupport<DecoratedFormat> {
  @Override
  public DecoratedFormat produce(CellContext cellContext) {
    final ExcelCellFormat excelCellFormat = cellContext.getExcelCellFormat();
    if (excelCellFormat != null) {
      switch (excelCellFormat.getCategory()) {
        case CURRENCY:
          // The cast relies on the category: a CURRENCY format is expected to implement
          // ExcelCurrencyFormat, as ExcelCurrencyParser does.
          final ExcelCurrencyFormat excelCurrencyFormat /*NOSONAR*/ = (ExcelCurrencyFormat) excelCellFormat;
          return new DecoratedFormat() {
            {
              // getFormatName receives the object still being initialised, before any of the
              // fields below are assigned.
              this.name = cellContext.getFormatName(this);
              this.formatType = DecoratedFormatType.CURRENCY;
              this.decimalPlaces = excelCurrencyFormat.getDecimalPlaces();
              this.width = -1;
              this.decimalSymbol = DecimalSymbol.LOCAL;
              this.groupingSymbol = NumberGroupingSymbol.LOCAL;
              // The qualified this reaches the producer's inherited method from inside the
              // anonymous subclass.
              this.alignment = DecoratedFormatProducer.this.getFormatAlignmentType(excelCurrencyFormat.getHorizontalAlignment());

              // Prefix and suffix are the text Excel shows around the digits for 1 and -1, e.g.
              // "$" and "" for "$1.00", or "(" and ")" for "(1.00)".
              final ExcelNumberDecorator positiveDecorator = excelCurrencyFormat.getPositiveDecorator();
              this.prefix = positiveDecorator.getPrefix();
              this.suffix = positiveDecorator.getSuffux();

              final ExcelNumberDecorator negativeDecorator = excelCurrencyFormat.getNegativeDecorator();
              this.negPrefix = negativeDecorator.getPrefix();
              this.negSuffix = negativeDecorator.getSuffux();
            }
          };
        case PERCENT:
          final ExcelPercentFormat excelPercentFormat /*NOSONAR*/ = (ExcelPercentFormat) excelCellFormat;
          // Percent formats get no prefix or suffix here; only the shared number fields are set.
          return new DecoratedFormat() {
            {
              this.name = cellContext.getFormatName(this);
              this.formatType = DecoratedFormatType.PERCENTAGE;
              this.decimalPlaces = excelPercentFormat.getDecimalPlaces();
              this.width = -1;
              this.decimalSymbol = DecimalSymbol.LOCAL;
              this.groupingSymbol = NumberGroupingSymbol.LOCAL;
              this.alignment = DecoratedFormatProducer.this.getFormatAlignmentType(excelPercentFormat.getHorizontalAlignment());
            }
          };
        // Any category other than these two yields null.
        default:
          return null;
      }
    }
    return null;
  }
}
