package com.qualara.ae.persistence.data;

/**
 * Selects principals in a store search.
 */
public interface PrincipalFilter {

	boolean accept(Principal principal);
}
