package com.qualara.ae.validation.impl;

import com.qualara.ae.validationdef.ValidatorProvider;

/**
 * The validation service the validation module registers.
 */
public class ValidatorProviderImpl implements ValidatorProvider {
}
