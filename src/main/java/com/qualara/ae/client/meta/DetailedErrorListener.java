package com.qualara.ae.client.meta;

/**
 * A listener that receives errors with their sub-codes, in place of onError.
 */
public interface DetailedErrorListener extends ExecutionListener {

	void onDetailedError(String code, String subCode, String message, String explain);
}
