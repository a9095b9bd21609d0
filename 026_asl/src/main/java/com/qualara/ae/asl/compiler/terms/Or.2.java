package com.qualara.ae.asl.compiler.terms;

import java.util.ArrayList;
import java.util.List;

public  class Or extends BoolTerm
{
    public Or(Term left, Term right)
    {
    	super("or", new TList( left, right ), null);
    }

    private Or(List<Term> args)
    {
    	super("or", new TList( args.toArray( new Term[0] ) ), null);
    }
    
    /**
     * Returns a new Or holding the current operands plus item, so a chain of ors stays one flat
     * node. This term is left unchanged.
     */
    public Or add(Term item)
    {
    	Term[] terms = ((TList) getLeft()).getMembers();
    	List<Term> list = new ArrayList<Term>();
    	for ( Term i : terms )
    		list.add( i );
    	list.add( item );
    	return new Or( list );
    }
    
    @Override
    public String toString ()
    {
    	String app = ( func instanceof Name ) ? ((Name) func).getValue() : "(" + func + ")";
        return args == null ? app + "( )" : app + "( " + args + " )";
    }
}
