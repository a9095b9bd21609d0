package com.qualara.ae.excelparser2.formats;

import com.qualara.datamodel.DateFormat;
import com.qualara.datamodel.DecoratedFormat;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.NumberFormat;
import com.qualara.datamodel.StringFormat;
import com.qualara.datamodel.TimeFormat;

/**
 * Makes a field carrying a given format, or the format a cell shows.
 */
public interface FormattedField
{
  Field create(NumberFormat format);

  Field create(DecoratedFormat format);

  Field create(DateFormat format);

  Field create(TimeFormat format);

  Field create(StringFormat format);

  Field create(CellContext cellContext);
}
