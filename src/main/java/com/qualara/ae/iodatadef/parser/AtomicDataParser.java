package com.qualara.ae.iodatadef.parser;

/** A parser that reads a file only as a whole: its input is never split. */
public interface AtomicDataParser {
}
