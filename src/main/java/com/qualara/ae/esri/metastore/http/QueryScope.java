package com.qualara.ae.esri.metastore.http;

/**
 * The scope of the calls a thread makes: it holds the connection (an HttpCon) they share, made on
 * first use.
 */
public class QueryScope {
    private static final ThreadLocal<QueryScope> SCOPE = ThreadLocal.withInitial(QueryScope::new);

    private Object value;

    public static QueryScope get() {
        return SCOPE.get();
    }

    public Object getValue() {
        if (value == null)
            value = new HttpCon();
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
