/*
 * Converts a value of any type to an integer: numbers are narrowed to long, strings are parsed
 * with a DecimalFormat, and null, empty strings, unparsable strings and all other types give null.
 */
package com.qualara.ae.aslfunctions.conversion;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.exception.EvaluationException;

import java.text.DecimalFormat;
import java.text.ParseException;

public class ToInt extends FunctionDef  implements Polymorphic{
    private final static String FUNCTIONNAME = "toInt";
    /**
     * The formatter uses the default locale's decimal and grouping symbols.
     */
    private final DecimalFormat formatter = new DecimalFormat();

    private TypeParam t = new TypeParam("T");
    private FunctionType functionType = new FunctionType(t, IntType.get());

    public FunctionType getType() {
        return functionType;
    }

    public String getName() {
        return FUNCTIONNAME;
    }

    @Override
    public Object apply(Object value) throws EvaluationException {

        Object obj = value;
        String str;

        // real types will simply truncate subdigits
        if (obj == null) {
            return null;
        } else if (obj instanceof Number) {
            Number convertedNumber = (Number) obj;
            // longValue drops any fraction, so a Double 3.9 gives 3 and -3.9 gives -3.
            long convertedNumberToLong = convertedNumber.longValue();
            return convertedNumberToLong;
        } else if (obj instanceof String) {
            str = (String) obj;
            if (str.length() != 0) {

                Number num;

                try {
                    // parse reads from the start of the string and may stop early, so "42abc"
                    // gives 42, and a fractional result is truncated the same way; text that does
                    // not begin with a number raises ParseException and yields null.
                    num = formatter.parse(str);
                    Long converted = num.longValue();
                    return converted;
                } catch (ParseException ex) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public FunctionDef buildWithArgTypes(Type... argTypes) {
        // Argument types are ignored; a fresh instance serves every instantiation.
        return new ToInt();
    }
}
