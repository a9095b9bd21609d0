/*
 * Builds a DecoratedFormat from the parsed Excel cell format held by a CellContext. Currency
 * formats get a type, decimal places, local separators, alignment and prefix/suffix texts for
 * positive and negative values. Percent formats get the same settings without the prefix/suffix
 * texts. Every other case yields null, so the result depends entirely on the ExcelCellFormat the
 * context holds.
 */
package com.qualara.ae.excelparser2.formats;

import com.qualara.ae.excelparser2.formats.traits.ExcelCellFormat;
import com.qualara.ae.excelparser2.formats.traits.ExcelCurrencyFormat;
import com.qualara.ae.excelparser2.formats.traits.ExcelNumberDecorator;
import com.qualara.ae.excelparser2.formats.traits.ExcelPercentFormat;
import com.qualara.datamodel.DecimalSymbol;
import com.qualara.datamodel.DecoratedFormat;
import com.qualara.datamodel.DecoratedFormatType;
import com.qualara.datamodel.NumberGroupingSymbol;

class DecoratedFormatProducer extends FormatProducerSupport<DecoratedFormat>
{
  @Override
  public DecoratedFormat produce(final CellContext cellContext)
  {
    final ExcelCellFormat excelCellFormat = cellContext.getExcelCellFormat();
    if (excelCellFormat != null)
    {
      // The category decides the cast below: CURRENCY is expected to come with an
      // ExcelCurrencyFormat and PERCENT with an ExcelPercentFormat, as ExcelCurrencyParser and
      // ExcelPercentParser provide; any other implementation reporting these categories fails the
      // cast with ClassCastException.
      switch (excelCellFormat.getCategory())
      {
        case CURRENCY:
        {
          final ExcelCurrencyFormat excelCurrencyFormat = (ExcelCurrencyFormat) excelCellFormat;
          return new DecoratedFormat()
          {
            {
              // Each result is an anonymous subclass whose instance initializer fills the
              // inherited fields; getFormatName receives the object before any other field is
              // assigned.
              this.name = cellContext.getFormatName(this);
              this.formatType = DecoratedFormatType.CURRENCY;
              this.decimalPlaces = excelCurrencyFormat.getDecimalPlaces();
              this.width = -1;
              this.decimalSymbol = DecimalSymbol.LOCAL;
              this.groupingSymbol = NumberGroupingSymbol.LOCAL;
              this.alignment = getFormatAlignmentType(excelCurrencyFormat.getHorizontalAlignment());

              // The decorators hold the literal text found before and after the number when a
              // sample value is formatted, e.g. prefix "$" for "$1.00"; negatives get their own
              // pair, such as "(" and ")".
              ExcelNumberDecorator positiveDecorator = excelCurrencyFormat.getPositiveDecorator(); 
              this.prefix = positiveDecorator.getPrefix();
              this.suffix = positiveDecorator.getSuffux();
              
              ExcelNumberDecorator negativeDecorator = excelCurrencyFormat.getNegativeDecorator();
              this.negPrefix = negativeDecorator.getPrefix();
              this.negSuffix = negativeDecorator.getSuffux();
            }
          };
        }
        case PERCENT:
        {
          final ExcelPercentFormat excelPercentFormat = (ExcelPercentFormat) excelCellFormat;
          return new DecoratedFormat()
          {
            {
              this.name = cellContext.getFormatName(this);
              this.formatType = DecoratedFormatType.PERCENTAGE;
              this.decimalPlaces = excelPercentFormat.getDecimalPlaces();
              this.width = -1;
              this.decimalSymbol = DecimalSymbol.LOCAL;
              this.groupingSymbol = NumberGroupingSymbol.LOCAL;
              this.alignment = getFormatAlignmentType(excelPercentFormat.getHorizontalAlignment());
            }
          };
        }
        // Other categories and a missing cell format both give null, so callers must handle that.
        default:
          break;
      }
    }
    return null;
  }
}
