/*
 * Describes one field of a data model and converts it to and from a Field element. Name, storage,
 * measure, role and labels are attributes, and valid values or a format are children. DataModel's
 * reader builds instances through read and writes them through write. The Builder fills only name,
 * storage, measure and role, leaving structure PRIMITIVE and depth 0.
 */
package com.qualara.datamodel;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A field of a data model. Callers fill the protected members in an instance initializer of an
 * anonymous subclass, or use the {@link Builder}. A list field has the storage of its elements and
 * a depth (0 for a list of values, 1 for a list of lists, ...).
 */
public class Field {

    protected String name;
    protected Storage storage;
    protected Measure measure;
    protected Role role;
    protected Structure structure = Structure.PRIMITIVE;
    protected int depth;
    protected String displayLabel;
    protected Integer maxStringLength;
    protected String subRole;
    protected BaseFieldContent baseFieldContent;

    public String getName() {
        return name;
    }

    public Storage getStorage() {
        return storage;
    }

    public Measure getMeasure() {
        return measure;
    }

    public Role getRole() {
        return role;
    }

    public Structure getStructure() {
        return structure;
    }

    public int getDepth() {
        return depth;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public Integer getMaxStringLength() {
        return maxStringLength;
    }

    public String getSubRole() {
        return subRole;
    }

    public BaseFieldContent getBaseFieldContent() {
        return baseFieldContent;
    }

    void write(XMLStreamWriter w) throws XMLStreamException {
        w.writeStartElement("Field");
        Xml.attr(w, "name", name);
        Xml.attr(w, "storage", storage);
        Xml.attr(w, "measure", measure);
        Xml.attr(w, "role", role);
        // Primitive fields omit structure and depth. When the attribute is absent, read leaves
        // structure at its initial PRIMITIVE, so such fields keep their structure through a round
        // trip.
        if (structure == Structure.LIST) {
            Xml.attr(w, "structure", structure);
            Xml.attr(w, "depth", depth);
        }
        Xml.attr(w, "displayLabel", displayLabel);
        Xml.attr(w, "maxStringLength", maxStringLength);
        Xml.attr(w, "subRole", subRole);
        if (baseFieldContent != null) {
            baseFieldContent.write(w);
        }
        w.writeEndElement();
    }

    static Field read(XMLStreamReader r) throws XMLStreamException {
        // Attributes are taken before the child loop, which moves the reader off this start
        // element. An unknown storage, measure or role name throws IllegalArgumentException, which
        // DataModel.read reports as an XMLStreamException.
        Map<String, String> a = Xml.attrs(r);
        Field f = new Field();
        f.name = a.get("name");
        f.storage = Storage.fromXml(a.get("storage"));
        f.measure = Measure.fromXml(a.get("measure"));
        f.role = Role.fromXml(a.get("role"));
        if (a.get("structure") != null) {
            f.structure = Structure.fromXml(a.get("structure"));
        }
        f.depth = Xml.toInt(a.get("depth"), 0);
        f.displayLabel = a.get("displayLabel");
        f.maxStringLength = Xml.toInteger(a.get("maxStringLength"));
        f.subRole = a.get("subRole");
        // One content object collects both Values and FieldFormat children. It is attached only
        // once a child is accepted, so a field without such children keeps a null content and
        // writes none.
        BaseFieldContent content = new BaseFieldContent();
        while (Xml.nextChild(r)) {
            if (content.readChild(r)) {
                f.baseFieldContent = content;
            } else {
                Xml.skip(r);
            }
        }
        return f;
    }

    @Override
    public String toString() {
        // For example, "age:INT" for a field named age stored as INT, since the enum prints its
        // constant name.
        return name + ":" + storage;
    }

    /** Builds a primitive field. */
    public static class Builder {

        private final Field field = new Field();

        public Builder setName(String name) {
            field.name = name;
            return this;
        }

        public Builder setStorage(Storage storage) {
            field.storage = storage;
            return this;
        }

        public Builder setMeasure(Measure measure) {
            field.measure = measure;
            return this;
        }

        public Builder setRole(Role role) {
            field.role = role;
            return this;
        }

        /**
         * Returns the builder's single instance, not a copy, so setter calls made after build
         * change a field already handed out.
         */
        public Field build() {
            return field;
        }
    }
}
