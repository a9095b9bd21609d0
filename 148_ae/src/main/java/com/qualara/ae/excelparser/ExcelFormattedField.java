/*
 * Builds a Field for one cell by copying a prototype field's name, storage, measure and role, and
 * attaching the format that FormatFactory derives from the cell context. create(CellContext) picks
 * an overload by the runtime type of that format. Each typed overload wraps the format in a
 * FieldFormat inside a BaseFieldContent on a new anonymous Field set up in an instance
 * initializer. Any other result, including null, returns the prototype itself.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.excelparser.formats.CellContext;
import com.qualara.ae.excelparser.formats.FormatFactory;
import com.qualara.ae.excelparser.formats.FormattedField;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DateFormat;
import com.qualara.datamodel.DecoratedFormat;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.FieldFormat;
import com.qualara.datamodel.NumberFormat;
import com.qualara.datamodel.StringFormat;
import com.qualara.datamodel.TimeFormat;

class ExcelFormattedField implements FormattedField {
	private Field proto = null;

	ExcelFormattedField(final Field proto) {
		this.proto = proto;
	}

	@Override
	public Field create(final NumberFormat format) {
		// The copies are taken when the Field is built, so later changes to the prototype's
		// attributes are not seen by it.
		return new Field() {
			{
				name = proto.getName();
				storage = proto.getStorage();
				measure = proto.getMeasure();
				role = proto.getRole();
				// A null format adds no content, so the field carries only the copied attributes.
				// The same holds in every overload below.
				if (format != null) {
					baseFieldContent = new BaseFieldContent() {
						{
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

	// Fallback for an unknown or missing format: the prototype field is used as is.
	private Field create(final Object format) {
		// This is the shared prototype instance, not a copy, so changing the returned field
		// changes the prototype for all later cells.
		return proto;
	}

	@Override
	public Field create(final CellContext cellContext) {
		// The result is held as Object so the instanceof chain below can choose the typed
		// overload.
		Object format = FormatFactory.getFormat(cellContext);
		if (format instanceof NumberFormat) {
			return this.create((NumberFormat) format);
		} else if (format instanceof DecoratedFormat) {
			return this.create((DecoratedFormat) format);
		} else if (format instanceof DateFormat) {
			return this.create((DateFormat) format);
		} else if (format instanceof TimeFormat) {
			return this.create((TimeFormat) format);
		} else if (format instanceof StringFormat) {
			return this.create((StringFormat) format);
		} else {
			// The static type here is Object, so this resolves to the private fallback. That also
			// covers a null format, since null matches none of the instanceof checks.
			return this.create(format);
		}
	}
}
