package com.qualara.ae.validationdef;

/**
 * An interface for validating names.
 *
 */
public interface NameValidator {
    boolean validateName(String name);

    boolean validateName(String name, char[] invalidChars);
}
