/*
 * Holds a data model's named formats, one list per kind, plus the names of the default number,
 * date, time and string formats. It converts them to and from a FieldFormats element. The
 * element-name switch in newFormat is shared with FieldFormat, so both recognise the same five
 * kinds. Reading appends to the lists rather than replacing them, so it expects a fresh instance,
 * and DataModel's reader creates one before each read.
 */
package com.qualara.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** The named formats of a data model and the names of the default format of each kind. */
public class FieldFormats {

    /**
     * These name formats by their name attribute, and nothing here checks that a format with that
     * name exists in the lists.
     */
    protected String defaultNumberFormat;
    protected String defaultDateFormat;
    protected String defaultTimeFormat;
    protected String defaultStringFormat;
    protected List<NumberFormat> numberFormats = new ArrayList<NumberFormat>();
    protected List<DecoratedFormat> decoratedFormats = new ArrayList<DecoratedFormat>();
    protected List<DateFormat> dateFormats = new ArrayList<DateFormat>();
    protected List<TimeFormat> timeFormats = new ArrayList<TimeFormat>();
    protected List<StringFormat> stringFormats = new ArrayList<StringFormat>();

    public String getDefaultNumberFormat() {
        return defaultNumberFormat;
    }

    public String getDefaultDateFormat() {
        return defaultDateFormat;
    }

    public String getDefaultTimeFormat() {
        return defaultTimeFormat;
    }

    public String getDefaultStringFormat() {
        return defaultStringFormat;
    }

    public List<NumberFormat> getNumberFormats() {
        return numberFormats;
    }

    public List<DecoratedFormat> getDecoratedFormats() {
        return decoratedFormats;
    }

    public List<DateFormat> getDateFormats() {
        return dateFormats;
    }

    public List<TimeFormat> getTimeFormats() {
        return timeFormats;
    }

    public List<StringFormat> getStringFormats() {
        return stringFormats;
    }

    /**
     * Names match case-sensitively. Any other name gives null, which both callers treat as an
     * element to skip.
     */
    static FormatSupport newFormat(String element) {
        switch (element) {
            case "NumberFormat": return new NumberFormat();
            case "DecoratedFormat": return new DecoratedFormat();
            case "DateFormat": return new DateFormat();
            case "TimeFormat": return new TimeFormat();
            case "StringFormat": return new StringFormat();
            default: return null;
        }
    }

    void write(XMLStreamWriter w) throws XMLStreamException {
        w.writeStartElement("FieldFormats");
        Xml.attr(w, "defaultNumberFormat", defaultNumberFormat);
        Xml.attr(w, "defaultDateFormat", defaultDateFormat);
        Xml.attr(w, "defaultTimeFormat", defaultTimeFormat);
        Xml.attr(w, "defaultStringFormat", defaultStringFormat);
        // Output is grouped by kind, whatever the input order: children Date, Number, Date are
        // written back as Number, Date, Date. Null lists are passed over.
        for (List<? extends FormatSupport> l : kinds()) {
            if (l != null) {
                for (FormatSupport f : l) {
                    f.write(w);
                }
            }
        }
        w.writeEndElement();
    }

    @SuppressWarnings("unchecked")
    private List<? extends FormatSupport>[] kinds() {
        return new List[] { numberFormats, decoratedFormats, dateFormats, timeFormats, stringFormats };
    }

    void read(XMLStreamReader r) throws XMLStreamException {
        java.util.Map<String, String> a = Xml.attrs(r);
        defaultNumberFormat = a.get("defaultNumberFormat");
        defaultDateFormat = a.get("defaultDateFormat");
        defaultTimeFormat = a.get("defaultTimeFormat");
        defaultStringFormat = a.get("defaultStringFormat");
        // Every child, known or not, gets exactly one skip call after its attributes are read,
        // which moves the reader past that child.
        while (Xml.nextChild(r)) {
            FormatSupport f = newFormat(r.getLocalName());
            if (f != null) {
                f.read(Xml.attrs(r));
                if (f instanceof NumberFormat) {
                    numberFormats.add((NumberFormat) f);
                } else if (f instanceof DecoratedFormat) {
                    decoratedFormats.add((DecoratedFormat) f);
                } else if (f instanceof DateFormat) {
                    dateFormats.add((DateFormat) f);
                } else if (f instanceof TimeFormat) {
                    timeFormats.add((TimeFormat) f);
                } else {
                    stringFormats.add((StringFormat) f);
                }
            }
            Xml.skip(r);
        }
    }
}
