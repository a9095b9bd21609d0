package com.qualara.utilities.control;

/** An object that can give a copy of itself that later changes to it do not reach. */
public interface Copyable<T> {

	T copy();
}
