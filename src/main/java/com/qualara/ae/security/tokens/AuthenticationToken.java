package com.qualara.ae.security.tokens;

import java.io.Serializable;

/**
 * Proof of a login that other parts can hand on (to a database, to a worker).
 */
public interface AuthenticationToken extends Serializable {
}
