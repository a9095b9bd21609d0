/*
 * A name-keyed stack held in an ArrayList whose last element is the top. Lookups by name scan from
 * the top down, so a later push with the same name shadows an earlier one until it is popped. pop
 * and peek throw EmptyStackException on an empty stack instead of returning null.
 */
package com.qualara.ae.asl.compiler;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;

/**
 * Is a stack data structure of named elements; lookups by name find the most recently pushed element.
 * @param <T> The type of the values associated with the keys
 */
public class FStack<T> implements Iterable<FStack.Elem<T>> {
    
	private List<Elem<T>> elems;
	
	public FStack() {
	    elems = new ArrayList<Elem<T>>(10);
	}

	public FStack(FStack<T> stack) {
	    elems = new ArrayList<Elem<T>>(10);
	    // The copy gets its own list holding the same Elem objects, so pushes and pops on either
	    // stack leave the other's list unchanged.
	    elems.addAll(stack.elems);
    }

    public boolean isEmpty() {
		return elems.isEmpty();
	}
	
	public int getSize() {
		return elems.size();
	}
	
	public void push(Elem<T> elem) {
		elems.add(elem);	
	}
	
	public void pushAll(FStack<T> stack) {
	    elems.addAll(stack.elems);
	}
	
	public Elem<T> pop() {
		if (!isEmpty()) {
			int last = elems.size() - 1;
		    return elems.remove(last);
		} else { 
			throw new EmptyStackException();
		}
	}
	
	public Elem<T> peek() {
		if (!isEmpty()) {
	        int last = elems.size() - 1;
			return elems.get(last);
		}  else { 
			throw new EmptyStackException();
		}
	}
	
	/**
	 * Scanning from the top means that after pushing ("x",1) and then ("x",2), a lookup of "x"
	 * returns the ("x",2) element; an absent name yields null.
	 */
	public Elem<T> getByName(String name) {
        int last = elems.size() - 1;
        for (int i = last; i >= 0; i--) {
            Elem<T> elem = elems.get(i);
            if (elem.getName().equals(name)) {
                return elem;
            }
        }
	    return null;
	}	

	/**
	 * Iteration runs bottom to top, in push order, which is the reverse of the order getByName
	 * searches.
	 */
	public Iterator<Elem<T>> iterator() {
		return elems.iterator();
	}
	
	public static class Elem<K> {
	    
		private String name;
		private K value;
		
		public Elem(String name, K value) {
			this.name = name;
			this.value = value;
		}
		
		public String getName() {
			return name;
		}
		
		public K getValue() {
			return value;
		}
		
		@Override
		public String toString() {
			return "( " + name + " : " + value + " )";
		}
	}	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		sb.append("[ ");
		for (Elem<T> elem : elems) {
		    if (i > 0) sb.append(", ");
		    sb.append(elem);
		    i++;
		}
		sb.append(" ]");
		return sb.toString();
	}

}
