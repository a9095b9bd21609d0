/*
 * Finds every position in a list whose mapped value is smallest, curried: the list comes first,
 * then a function from element to integer, giving the positions in ascending order. Null mapped
 * values are skipped but still counted as positions.
 */
package com.qualara.ae.aslfunctions.list;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;

import java.util.ArrayList;
import java.util.List;

public class ArgMin extends FunctionDef implements Polymorphic {
    private TypeParam t = new TypeParam("T");
    /**
     * Type of the inner function: mapping T to Int in, list of Int positions out.
     */
    private FunctionType returnType = new FunctionType(new FunctionType(t, IntType.get()), new ListType(IntType.get()));
    private final FunctionType DEFAULT_FUNCTION_TYPE = new FunctionType(new ListType(t), returnType);

    public FunctionType getType() {
        return DEFAULT_FUNCTION_TYPE;
    }

    @Override
    public Object apply(Object value) throws EvaluationException {
        final VList list = (VList) value;
        return new FunctionDef() {
            public FunctionType getType() {
                return returnType;
            }
            @Override
            public Object apply(Object value) throws EvaluationException {
                FunctionDef f = (FunctionDef)value;
                // If the list or the mapping function is null the result is null.
                if(list != null && value != null) {
                    List<Object> retList = new ArrayList<Object>();
                    for(Object o:list) {
                        retList.add(f.apply(o));
                    }
                    VList v = new VList(retList);
                    List<Long> returnedList = new ArrayList<Long>();
                    // maxVal holds the smallest value seen so far and starts from the first mapped
                    // value, so that position is recorded when its value is not null; if it is
                    // null, the first non-null value becomes the seed below.
                    Long maxVal = (Long) v.head();
                    long pos = 0;
                    for (Object obj:retList) {
                        Long current = (Long) obj;
                        if(current == null) {
                            //do nothing, we continue
                        }
                        else {
                            if(maxVal == null) {
                                maxVal = current;
                            }
                            // A strictly smaller value discards earlier positions, while an equal
                            // one is appended, so ties keep every position; mapped values [3,
                            // null, 1, 1] give [0] then [2] then [2, 3].
                            if(current < maxVal) {
                                returnedList.clear();
                                returnedList.add(pos);
                                maxVal = current;
                            }
                            else if(current.equals(maxVal)) {
                                returnedList.add(pos);
                            }
                        }
                        // pos advances for null values too, so positions index the original list.
                        pos++;
                    }
                    return new VList(returnedList.toArray());
                }
                return null;
            }
        };
    }

    public String getName() {
        return "argMin";
    }

    @Override
    public FunctionDef buildWithArgTypes(Type... argTypes) {
        return new ArgMin();
    }
}
