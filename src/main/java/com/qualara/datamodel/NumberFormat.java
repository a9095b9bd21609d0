/*
 * Holds a plain number format's kind, decimal places and separator symbols. It adds them to the
 * empty NumberFormat element that FormatSupport starts, and reads them back from that element's
 * attribute map.
 */
package com.qualara.datamodel;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** A named number format. */
public class NumberFormat extends FormatSupport {

    protected String formatType;
    protected int decimalPlaces;
    protected DecimalSymbol decimalSymbol;
    protected NumberGroupingSymbol groupingSymbol;

    public String getFormatType() {
        return formatType;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public DecimalSymbol getDecimalSymbol() {
        return decimalSymbol;
    }

    public NumberGroupingSymbol getGroupingSymbol() {
        return groupingSymbol;
    }

    @Override
    String element() {
        return "NumberFormat";
    }

    @Override
    void writeAttributes(XMLStreamWriter w) throws XMLStreamException {
        Xml.attr(w, "formatType", formatType);
        Xml.attr(w, "decimalPlaces", decimalPlaces);
        Xml.attr(w, "decimalSymbol", decimalSymbol);
        Xml.attr(w, "groupingSymbol", groupingSymbol);
    }

    @Override
    void readAttributes(Map<String, String> a) {
        // formatType stays a plain string, while the two symbols become enum constants. Any symbol
        // other than local, in any case, makes valueOf throw IllegalArgumentException.
        formatType = a.get("formatType");
        decimalPlaces = Xml.toInt(a.get("decimalPlaces"), 0);
        decimalSymbol = DecimalSymbol.fromXml(a.get("decimalSymbol"));
        groupingSymbol = NumberGroupingSymbol.fromXml(a.get("groupingSymbol"));
    }
}
