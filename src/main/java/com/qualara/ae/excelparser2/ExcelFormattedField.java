/*
 * Builds data-model fields for one Excel column by copying a prototype field and attaching the
 * format found for a cell. create(CellContext) asks FormatFactory for a format object, picks one
 * of the typed create overloads by its runtime type, and that overload returns a new field
 * carrying the prototype's name, storage, measure and role. If the format matches none of the five
 * known types, the prototype itself is returned.
 */
package com.qualara.ae.excelparser2;

import com.qualara.ae.excelparser2.formats.CellContext;
import com.qualara.ae.excelparser2.formats.FormatFactory;
import com.qualara.ae.excelparser2.formats.FormattedField;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DateFormat;
import com.qualara.datamodel.DecoratedFormat;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.FieldFormat;
import com.qualara.datamodel.NumberFormat;
import com.qualara.datamodel.StringFormat;
import com.qualara.datamodel.TimeFormat;

/**
 * Formatted data model wraps prototype field such that it can be generated from different data formats.
 * 
 * 
 */

class ExcelFormattedField implements FormattedField {
    /** Field prototype */
    private Field proto = null;
    
    /**
     * Construct with prototype 
     * @param field
     */
    ExcelFormattedField(Field field) {
        // The prototype is kept as given and read again on each create call, so later changes to
        // it show up in fields created afterwards.
        this.proto = field;
    }
    
    /**
     * Create field of NumberFormat 
     */
    @Override
    public Field create(final NumberFormat format) {
        // An anonymous subclass with an instance initializer is used so the inherited fields can
        // be set directly. Each call returns a new instance built from the prototype's current
        // values.
        return new Field() {
            {
                name = proto.getName();
                storage = proto.getStorage();
                measure = proto.getMeasure();
                role = proto.getRole();
                // With a null format the new field keeps the prototype's identity fields but gets
                // no baseFieldContent, so it carries no format at all. Null cannot come through
                // create(CellContext), because instanceof is false for null.
                if (format != null) {
                    baseFieldContent = new BaseFieldContent() {
                        {
                            // Only the numberFormat slot of the FieldFormat is set. The other four
                            // typed overloads follow the same pattern, each setting only its own
                            // slot.
                            fieldFormat = new FieldFormat() {
                                {
                                    numberFormat = format;
                                }
                            };
                        }
                    };   
                }
            }
        };
    }

    /**
     * Create decorated format field 
     */
    @Override
    public Field create(final DecoratedFormat format) {
        return new Field() {
            {
                name = proto.getName();
                storage = proto.getStorage();
                measure = proto.getMeasure();
                role = proto.getRole();
                if (format != null) {
                    baseFieldContent = new BaseFieldContent() {
                        {
                            fieldFormat = new FieldFormat() {
                                {
                                    decoratedFormat = format;
                                }
                            };
                        }
                    };
                }
            }
        };                
    }

    /**
     * Create date field format 
     */
    @Override
    public Field create(final DateFormat format) {
        return new Field() {
            {
                name = proto.getName();
                storage = proto.getStorage();
                measure = proto.getMeasure();
                role = proto.getRole();
                if (format != null) {
                    baseFieldContent = new BaseFieldContent() {
                        {
                            fieldFormat = new FieldFormat() {
                                {
                                    dateFormat = format;
                                }
                            };
                        }
                    };
                }
            }
        };
    }

    /**
     * Create time field format 
     */
    @Override
    public Field create(final TimeFormat format) {
        return new Field() {
            {
                name = proto.getName();
                storage = proto.getStorage();
                measure = proto.getMeasure();
                role = proto.getRole();
                if (format != null) {
                    baseFieldContent = new BaseFieldContent() {
                        {
                            fieldFormat = new FieldFormat() {
                                {
                                    timeFormat = format;
                                }
                            };
                        }
                    };   
                }
            }
        };
    }

    /**
     * Create string field 
     */
    @Override
    public Field create(final StringFormat format) {
        return new Field() {
            {
                name = proto.getName();
                storage = proto.getStorage();
                measure = proto.getMeasure();
                role = proto.getRole();
                if (format != null) {
                    baseFieldContent = new BaseFieldContent() {
                        {
                            fieldFormat = new FieldFormat() {
                                {
                                    stringFormat = format;
                                }
                            };
                        }
                    };
                }
            }
        };
    }

    /**
     * This overload is reached only from create(CellContext) for a null or unrecognised format. It
     * returns the shared prototype instance, not a copy, so every such caller gets the same
     * object.
     */
    private Field create(@SuppressWarnings("unused") Object format) {
        return proto;
    }
    
    @Override
    public Field create(CellContext cellContext) {
        // The format is resolved from the cell context, so the same column can give differently
        // formatted fields for different cells.
        Object format = FormatFactory.getFormat(cellContext);
        // The checks run in a fixed order, and the first type that matches picks the overload. For
        // example, a DateFormat result skips the number and decorated checks and goes to
        // create(DateFormat).
        if (format instanceof NumberFormat) { 
            return create((NumberFormat)format);
        }
        else if (format instanceof DecoratedFormat) {
            return create((DecoratedFormat)format);
        }
        else if (format instanceof DateFormat) {
            return create((DateFormat)format);
        }
        else if (format instanceof TimeFormat) {
            return create((TimeFormat)format);
        }
        else if (format instanceof StringFormat) {
            return create((StringFormat)format);
        }
        else {
            // Since format has the static type Object here, Java resolves this call to the private
            // Object overload, which returns the prototype unchanged.
            return create(format);
        }
    }
}
