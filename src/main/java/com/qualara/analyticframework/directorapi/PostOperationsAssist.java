package com.qualara.analyticframework.directorapi;

/**
 * A director that tells whether the operations after it may run inside each iteration's plan.
 */
public interface PostOperationsAssist {

	boolean canPiggyback();
}
