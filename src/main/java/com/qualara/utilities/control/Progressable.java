package com.qualara.utilities.control;

/** Work that can tell how far it has come, from 0 to 1. */
public interface Progressable {

	float getProgress();
}
