/*
 * Root term pairing an AslDef's declared values with the main Stream; toString prints every
 * declared value, then a blank line, then the stream.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.codegen.AslDef;

public class Asl extends Term {
    private Stream stream;
    private AslDef aslDef;

    public Asl(AslDef aslDef, Stream stream) {
        this.stream = stream;
        this.aslDef = aslDef;
    }

    @Override
    public String getName() {
        return "asl";
    }

    public Stream getStream() {
        return stream;
    }

    public AslDef getAslDef() {
        return aslDef;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Values are appended with no separator, so with none declared the output starts with the
        // two newlines.
        for (ValueDecl v : aslDef.getDeclaredValues()) {
            sb.append(v.toString());
        }
        sb.append("\n\n").append(stream.toString());
        return sb.toString();
    }
}
