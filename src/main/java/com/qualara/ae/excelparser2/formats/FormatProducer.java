package com.qualara.ae.excelparser2.formats;

/**
 * Produces one kind of data model format from a cell, or null if the cell does not carry it.
 */
interface FormatProducer<T>
{
  T produce(CellContext context);
}
