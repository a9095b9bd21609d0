package com.qualara.datarecord;

import java.util.List;

/** Helpers over record values. */
public final class RecordUtils {

    private RecordUtils() {
    }

    /**
     * A text key of the values: equal lists of values (same types, same values) give equal keys and
     * different lists different keys. Each value is written as its type, the length of its text and
     * the text.
     */
    public static String fastEncodeDataVals(List<DataVal> vals) {
        StringBuilder sb = new StringBuilder();
        for (DataVal v : vals) {
            String s = v.isNull() ? "" : v.toString();
            sb.append(v.getDataType().ordinal()).append(v.isNull() ? '!' : ':').append(s.length()).append(':').append(s);
        }
        return sb.toString();
    }
}
