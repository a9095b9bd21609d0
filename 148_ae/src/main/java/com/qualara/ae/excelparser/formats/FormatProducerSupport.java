/*
 * Converts a POI horizontal alignment code into the data model's alignment type for format
 * producers, carrying over only left, center and right and mapping every other alignment, such as
 * justify or fill, to AUTO.
 */
package com.qualara.ae.excelparser.formats;

import com.qualara.datamodel.FormatAlignmentType;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

abstract class FormatProducerSupport<T> implements FormatProducer<T>
{
    protected FormatAlignmentType getFormatAlignmentType(short alignment)
    {
        switch (HorizontalAlignment.forInt(alignment))
        {
            case LEFT:
                return FormatAlignmentType.LEFT;
            case CENTER:
                return FormatAlignmentType.CENTER;
            case RIGHT:
                return FormatAlignmentType.RIGHT;
            default:
                return FormatAlignmentType.AUTO;
        }
    }
}
