/*
 * Shared parsing for numeric Excel formats. parse splits the format through the superclass and
 * counts decimal places in the positive section. It then formats the sample values 1.0 and -1.0
 * with the cell's own format through the context's DataFormatter. The text before and after the
 * number becomes the positive and negative decorators. The cell's value is swapped for these
 * samples and put back afterwards, so parse mutates the cell while it runs.
 */
package com.qualara.ae.excelparser2.formats.traits.parsers;

import com.qualara.ae.excelparser2.SSCell;
import com.qualara.ae.excelparser2.formats.CellContext;
import com.qualara.ae.excelparser2.formats.traits.ExcelCellFormat;
import com.qualara.ae.excelparser2.formats.traits.ExcelNumberDecorator;
import com.qualara.ae.excelparser2.formats.traits.ExcelNumberFormat;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.StringVal;
import com.qualara.utilities.strings.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class ExcelNumberParserSupport
  extends ExcelParserSupport
  implements ExcelNumberFormat
{
  private int decimalPlaces = 0;
  private ExcelNumberDecorator positiveDecorator = null;
  private ExcelNumberDecorator negativeDecorator = null;
  
  /**
   * Matches the whole string and captures the run of '#', '0' or '?' right after a '.'; the greedy
   * leading part backtracks to the last '.'. Example: "#,##0.00" captures "00", giving 2.
   */
  private static final Pattern DECIMAL_PLACES = Pattern
    .compile("(?:(?>\\P{M}\\p{M}*)*)\\.([#0\\?]*)(?:(?>\\P{M}\\p{M}*)*)");

  /**
   * Finds a digit run, or two digit runs joined by any single character, so "1.00" in "$1.00" is
   * one match.
   */
  private static final Pattern NUMBER = Pattern
    .compile("(\\d+(?:.?)\\d+|\\d+)");


  private static final String EMPTY = "";

  @Override
  public ExcelCellFormat parse(CellContext context)
  {
    super.parse(context);

    String formatString = getPositiveFormat();
    if (!StringUtils.isEmpty(formatString))
    {
      Matcher matcher = DECIMAL_PLACES.matcher(formatString);
      // A section without a '.' does not match, and decimalPlaces stays 0.
      if (matcher.matches())
      {
        decimalPlaces = matcher.group(1).length();
      }
    }
    
    // Next, we need to find how we decorate this stuff.
    SSCell cell = context.getCell();
    DataVal oldValue = cell.getDataVal(); 
    
    // Sample values that createDecorator reads back from the cell.
    cell.withDataVal(new StringVal("1.0"));
    positiveDecorator = createDecorator(context, getPositiveFormat());
    
    cell.withDataVal(new StringVal("-1.0"));
    negativeDecorator = createDecorator(context, getNegativeFormat());
    
    // Restores the value saved above, so the cell leaves parse holding its original value.
    cell.withDataVal(oldValue);
    
    return this;
  }
  
  private ExcelNumberDecorator createDecorator(CellContext context, String formatString)
  {
    SSCell cell = context.getCell();
    // The text is produced from the cell style's full format code and index, and the sample's sign
    // lets the formatter pick the matching section.
    String formatCode = cell.getCellStyle().getFormatString();
    int formatIndex = cell.getCellStyle().getFormatIndex();
    
    // TODO - Should we worry about String values!?!
    double value = Double.parseDouble(cell.getDataVal().toString());
    
    String formattedValue = context.getDataFormatter().formatRawCellContents(
      value, formatIndex, formatCode);
    
    int start = -1;
    int end = -1;
    
    Matcher matcher = NUMBER.matcher(formattedValue);
    if (matcher.find())
    {
      start = matcher.start();
      end = matcher.end();
    }
    // Moves end to the last numeric match, so everything from the first number to the last counts
    // as the number.
    while (matcher.find())
    {
      end = matcher.end();
    }

    // PREFIX is everything before the number
    String prefix = EMPTY;
    // SUFFIX is everything after the number
    String suffix = EMPTY;
    // When the formatted text holds no digits, prefix and suffix stay empty. Example: "($1.00)"
    // gives prefix "($" and suffix ")".
    if (start != -1 && end != -1)
    {
      prefix = formattedValue.substring(0, start);
      suffix = formattedValue.substring(end, formattedValue.length());
    }
    
    final String _prefix = prefix;
    final String _suffix = suffix;
    return new ExcelNumberDecorator()
    {
      @Override
      public String getSuffux()
      {
        return _suffix;
      }
      
      @Override
      public String getPrefix()
      {
        return _prefix;
      }
    };
  }

  @Override
  public int getDecimalPlaces()
  {
    return decimalPlaces;
  }
  
  @Override
  public ExcelNumberDecorator getPositiveDecorator()
  {
    return positiveDecorator;
  }
  
  @Override
  public ExcelNumberDecorator getNegativeDecorator()
  {
    return negativeDecorator;
  }
}
