/*
 * Holds a number format with a prefix and a suffix: its kind, decimal places and separator symbols
 * as enums, plus separate affixes for negative values. FormatSupport writes and reads the shared
 * name, width and alignment, and this class adds its own attributes to that same empty element. On
 * reading, the kind and the symbols become enum constants, while the four affixes stay plain
 * strings.
 */
package com.qualara.datamodel;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** A number format with a prefix and a suffix, e.g. a currency or a percentage. */
public class DecoratedFormat extends FormatSupport {

    protected DecoratedFormatType formatType;
    protected int decimalPlaces;
    protected DecimalSymbol decimalSymbol;
    protected NumberGroupingSymbol groupingSymbol;
    protected String prefix;
    protected String suffix;
    protected String negPrefix;
    protected String negSuffix;

    public DecoratedFormatType getFormatType() {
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

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getNegPrefix() {
        return negPrefix;
    }

    public String getNegSuffix() {
        return negSuffix;
    }

    @Override
    String element() {
        return "DecoratedFormat";
    }

    @Override
    void writeAttributes(XMLStreamWriter w) throws XMLStreamException {
        // The enum attributes are handed to Xml.attr as constants, so their text form is decided
        // there.
        Xml.attr(w, "formatType", formatType);
        Xml.attr(w, "decimalPlaces", decimalPlaces);
        Xml.attr(w, "decimalSymbol", decimalSymbol);
        Xml.attr(w, "groupingSymbol", groupingSymbol);
        Xml.attr(w, "prefix", prefix);
        Xml.attr(w, "suffix", suffix);
        Xml.attr(w, "negPrefix", negPrefix);
        Xml.attr(w, "negSuffix", negSuffix);
    }

    @Override
    void readAttributes(Map<String, String> a) {
        // Each fromXml returns null for an absent attribute and throws IllegalArgumentException
        // for a name it lacks. The value is upper-cased first, so formatType "Percentage" becomes
        // PERCENTAGE.
        formatType = DecoratedFormatType.fromXml(a.get("formatType"));
        decimalPlaces = Xml.toInt(a.get("decimalPlaces"), 0);
        decimalSymbol = DecimalSymbol.fromXml(a.get("decimalSymbol"));
        groupingSymbol = NumberGroupingSymbol.fromXml(a.get("groupingSymbol"));
        prefix = a.get("prefix");
        suffix = a.get("suffix");
        negPrefix = a.get("negPrefix");
        negSuffix = a.get("negSuffix");
    }
}
