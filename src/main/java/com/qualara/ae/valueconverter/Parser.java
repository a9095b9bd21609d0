package com.qualara.ae.valueconverter;

import java.text.ParseException;

/**
 * Reads a date/time text whose format is not known beforehand.
 */
public interface Parser {

    ParseResult parse(String value) throws ParseException;
}
