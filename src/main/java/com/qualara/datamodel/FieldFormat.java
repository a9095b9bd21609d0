/*
 * Holds the formats set on one field, one slot per kind, and converts them to and from a
 * FieldFormat element whose children are format elements. Writing emits the filled slots in a
 * fixed order: number, decorated, date, time, string. Reading fills the slot that matches each
 * child's element name, using the same name switch as FieldFormats.
 */
package com.qualara.datamodel;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * The format of one field: at most one format of each kind. {@code useNamedFormat} "false" tells
 * that the field's own format replaces the model's named default.
 */
public class FieldFormat {

    protected String useNamedFormat;
    protected NumberFormat numberFormat;
    protected DecoratedFormat decoratedFormat;
    protected DateFormat dateFormat;
    protected TimeFormat timeFormat;
    protected StringFormat stringFormat;

    public String getUseNamedFormat() {
        return useNamedFormat;
    }

    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    public DecoratedFormat getDecoratedFormat() {
        return decoratedFormat;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public TimeFormat getTimeFormat() {
        return timeFormat;
    }

    public StringFormat getStringFormat() {
        return stringFormat;
    }

    void write(XMLStreamWriter w) throws XMLStreamException {
        w.writeStartElement("FieldFormat");
        Xml.attr(w, "useNamedFormat", useNamedFormat);
        for (FormatSupport f : new FormatSupport[] { numberFormat, decoratedFormat, dateFormat, timeFormat, stringFormat }) {
            if (f != null) {
                f.write(w);
            }
        }
        w.writeEndElement();
    }

    void read(XMLStreamReader r) throws XMLStreamException {
        useNamedFormat = Xml.attrs(r).get("useNamedFormat");
        // Unknown children are skipped. If one kind appears twice, the later one replaces the
        // earlier in its slot, so writing back emits only one.
        while (Xml.nextChild(r)) {
            FormatSupport f = FieldFormats.newFormat(r.getLocalName());
            if (f == null) {
                Xml.skip(r);
                continue;
            }
            f.read(Xml.attrs(r));
            // Attributes are read first; skip then moves the reader past the format element before
            // the next child is sought.
            Xml.skip(r);
            if (f instanceof NumberFormat) {
                numberFormat = (NumberFormat) f;
            } else if (f instanceof DecoratedFormat) {
                decoratedFormat = (DecoratedFormat) f;
            } else if (f instanceof DateFormat) {
                dateFormat = (DateFormat) f;
            } else if (f instanceof TimeFormat) {
                timeFormat = (TimeFormat) f;
            } else {
                // newFormat yields only the five kinds, so anything reaching here is a
                // StringFormat.
                stringFormat = (StringFormat) f;
            }
        }
    }
}
