package com.qualara.ae.validationdef;

/**
 * The validation service, registered by the validation module. No caller asks it for anything yet.
 */
public interface ValidatorProvider {
}
