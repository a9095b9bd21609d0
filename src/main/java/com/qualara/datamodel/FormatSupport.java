/*
 * Shared base of the five named-format kinds. write and read handle the name, width and alignment
 * and then hand over to the subclass for its own attributes, so each format becomes one empty
 * element carrying all of its attributes.
 */
package com.qualara.datamodel;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** What every named format has: a name, a width and an alignment. */
abstract class FormatSupport {

    protected String name;
    /**
     * Starts at -1, the same value that read hands to Xml.toInt for width.
     */
    protected int width = -1;
    protected FormatAlignmentType alignment;

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public FormatAlignmentType getAlignment() {
        return alignment;
    }

    /** The XML element name of this kind of format. */
    abstract String element();

    void write(XMLStreamWriter w) throws XMLStreamException {
        w.writeEmptyElement(element());
        Xml.attr(w, "name", name);
        Xml.attr(w, "width", width);
        Xml.attr(w, "alignment", alignment);
        // Subclass attributes must come here, before anything else is written, so that they land
        // on the same empty element.
        writeAttributes(w);
    }

    void read(Map<String, String> a) {
        name = a.get("name");
        width = Xml.toInt(a.get("width"), -1);
        alignment = FormatAlignmentType.fromXml(a.get("alignment"));
        readAttributes(a);
    }

    abstract void writeAttributes(XMLStreamWriter w) throws XMLStreamException;

    abstract void readAttributes(Map<String, String> a);
}
