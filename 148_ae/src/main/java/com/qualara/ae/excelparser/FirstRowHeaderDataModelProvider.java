/*
 * Builds a data model from the header row of a sheet range, making one string-typed, discrete
 * input field per column in the range. The constructor copies the range, sheet, formatter and
 * evaluator from the context, and getDataModel reads them on each call. Each column's name is
 * taken from its header cell, stripped of control characters, given a column-letter fallback when
 * empty, and made unique before the fields are wrapped in a data model. The result is null when
 * there is no range, no header row, or no columns to read.
 */
package com.qualara.ae.excelparser;

import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.utilities.strings.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;

class FirstRowHeaderDataModelProvider extends DataModelProviderSupport
{
    private Range range = null;
    private Sheet sheet = null;
    private DataFormatter formatter = null;
    private FormulaEvaluator evaluator = null;

    FirstRowHeaderDataModelProvider(final DataModelContext context)
    {
        range = context.getRange();
        sheet = context.getSheet();
        formatter = context.getFormatter();
        evaluator = context.getEvaluator();
    }

    @Override
    public DataModel getDataModel()
    {
        if (range != null)
        {
            final List<Field> fieldList = new ArrayList<Field>();
            Row headerRow = sheet.getRow(range.getStartRow());
            if(headerRow != null)
            {
                // POI's getLastCellNum is one past the last cell, so both limits are exclusive;
                // with an end column of 4 and a last cell num of 3, columns stop at index 2, and a
                // row with no cells (-1) reads no columns.
                int lastCellNum = Math.min(headerRow.getLastCellNum(), range.getEndColumn() + 1);
                Set<String> names = new HashSet<String>();
                // One counter serves every duplicate in the row and is never reset, so headers A,
                // A, B, B become A, A2, B, B3.
                int duplicateNameIndex = 2;
                for(int cellIndex = range.getStartColumn(); cellIndex < lastCellNum; cellIndex++)
                {
                    Cell headerCell = headerRow.getCell(cellIndex);

                    String fieldName = null;
                    // A missing or error cell gets its column letter as its name, e.g. index 0
                    // gives "A" and index 27 gives "AB".
                    if(headerCell != null && headerCell.getCellType() != CellType.ERROR)
                    {
                        if(headerCell.getCellType() != CellType.FORMULA)
                        {
                            fieldName = formatter.formatCellValue(headerCell);
                        }
                        else
                        {
                            // Formula cells go through the evaluator so that the name is the
                            // computed value, not the formula text.
                            fieldName = formatter.formatCellValue(headerCell, evaluator);
                        }
                    }
                    else
                    {
                        fieldName = CellReference.convertNumToColString(cellIndex);
                    }

                    // no anticipation of how this name might be utilised - rule out control characters
                    if(fieldName != null && StringUtils.containsCtrlChar(fieldName))
                    {
                        fieldName = StringUtils.removeCtrlChars(fieldName);
                    }

                    // Covers blank cells and names that were only control characters; a letter
                    // chosen here can still clash with a real header and is then renamed below.
                    if(fieldName == null || fieldName.length() == 0)
                    {
                        fieldName = CellReference.convertNumToColString(cellIndex);
                    }

                    if(names.contains(fieldName))
                    {
                        final String baseName = fieldName;
                        // The loop repeats because the suffixed name may already exist, e.g. a
                        // header that is literally "Name2".
                        do
                        {
                            fieldName = baseName + duplicateNameIndex++;
                        }
                        while(names.contains(fieldName));
                        names.add(fieldName);
                    }
                    else
                    {
                        names.add(fieldName);
                    }

                    final String finalName = fieldName;

                    // Every field gets the same string, discrete, input typing whatever the cells
                    // below hold.
                    fieldList.add(new Field()
                    {
                        {
                            name = finalName;
                            storage = Storage.STRING;
                            measure = Measure.DISCRETE;
                            role = Role.INPUT;
                        }
                    });
                }
            }

            // No columns means no model, so callers get null rather than an empty model.
            if(fieldList.size() > 0)
            {
                return new DataModel()
                {
                    {
                        fields = new Fields()
                        {
                            {
                                for(Field field : fieldList)
                                {
                                    addField(field);
                                }
                            }
                        };
                    }
                };
            }
        }

        return null;
    }
}
