package com.qualara.utilities.functional;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An immutable singly linked list: a head and the list after it. Subclasses build their own kind
 * of node through {@link #build} and {@link #buildEmpty}.
 */
public class SinglyLinkedList<T> implements Iterable<T> {

	protected T head;
	protected SinglyLinkedList<T> tail;
	protected int size;

	/** The empty list. */
	public SinglyLinkedList() {
	}

	public SinglyLinkedList(T head, SinglyLinkedList<T> tail) {
		this.head = head;
		this.tail = tail;
		this.size = tail.size + 1;
	}

	@SafeVarargs
	public SinglyLinkedList(T... values) {
		if (values.length > 0) {
			SinglyLinkedList<T> rest = buildEmpty();
			for (int i = values.length - 1; i > 0; i--) {
				rest = build(values[i], rest);
			}
			this.head = values[0];
			this.tail = rest;
			this.size = values.length;
		}
	}

	@SuppressWarnings("unchecked")
	public SinglyLinkedList(java.util.List<T> values) {
		this((T[]) values.toArray());
	}

	/** The first element that occurs again later in the list, or null. */
	public T hasDuplicates() {
		java.util.Set<T> seen = new java.util.HashSet<T>();
		for (T v : this) {
			if (!seen.add(v)) {
				return v;
			}
		}
		return null;
	}

	protected SinglyLinkedList<T> build(T head, SinglyLinkedList<T> tail) {
		return new SinglyLinkedList<T>(head, tail);
	}

	protected SinglyLinkedList<T> buildEmpty() {
		return new SinglyLinkedList<T>();
	}

	/** The first element; null for the empty list. */
	public T head() {
		return head;
	}

	/** The list after the first element; the empty list stays empty. */
	public SinglyLinkedList<T> tail() {
		return size == 0 ? this : tail;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public int size() {
		return size;
	}

	public Iterator<T> iterator() {
		return new Iterator<T>() {
			SinglyLinkedList<T> cur = SinglyLinkedList.this;

			public boolean hasNext() {
				return !cur.isEmpty();
			}

			public T next() {
				if (cur.isEmpty()) {
					throw new NoSuchElementException();
				}
				T v = cur.head;
				cur = cur.tail;
				return v;
			}
		};
	}
}
