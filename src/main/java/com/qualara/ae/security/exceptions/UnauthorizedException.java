/*
 * Signals a missing permission with the SECURITY_PERMISSION_REQUIRED code, the same code
 * User.implies raises through SecurityApiException.
 */
package com.qualara.ae.security.exceptions;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.utilities.i18n.LocException;

/**
 * The user holds no permission at all.
 */
public class UnauthorizedException extends LocException {

	private static final long serialVersionUID = 1L;

	public UnauthorizedException() {
		super(ApplicationCode.SECURITY_PERMISSION_REQUIRED);
	}
}
