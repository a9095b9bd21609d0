/*
 * Adapts a single row iterator to an Iterable so that it can be combined with other row sources.
 */
package com.qualara.ae.excelparser2;

import java.util.Iterator;

class IterableAdapter implements Iterable<SSRow> {
    private Iterator<SSRow> original = null;
    
    IterableAdapter(Iterator<SSRow> iterator) {
        original = iterator;
    }

    @Override
    public Iterator<SSRow> iterator() {
        // Every call wraps the same underlying iterator, so all returned iterators share one
        // position and the rows can be read only once in total.
        return new Iterator<SSRow>() {

            @Override
            public boolean hasNext() {
                return original.hasNext();
            }

            @Override
            public SSRow next() {
                return original.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }  
        };
    }
}
