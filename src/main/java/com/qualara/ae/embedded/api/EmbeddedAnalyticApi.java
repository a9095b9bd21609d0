/*
 * Adapts LocalAnalyticApi for embedded use. Listing execution statuses is passed straight to the
 * parent. Submitting an execution is wrapped in a ContextClassLoaderManager scope that is opened
 * before the parent call and closed after it.
 */
package com.qualara.ae.embedded.api;

import com.qualara.ae.client.Page;
import com.qualara.ae.client.PagedResult;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.local.LocalAnalyticApi;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExecutionListener;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.client.meta.ExtendedExecutionStatus;
import com.qualara.ae.embedded.impl.ContextClassLoaderManager;
import com.qualara.ae.security.User;

import java.util.Collection;
import java.util.Locale;

public class EmbeddedAnalyticApi extends LocalAnalyticApi
{
	public EmbeddedAnalyticApi(User user, Locale locale)
	{
		super(user, locale);
	}
	
	@Override
	public PagedResult<Collection<ExtendedExecutionStatus>> getAllExecutionStatuses(Page page, String consumerName) throws ApiException
	{
		return super.getAllExecutionStatuses(page, consumerName);
	}
	
	@Override
	public ExecutionStatus submitExecution(ExecutionInfo execution, ExecutionListener executionListener) throws ApiException
	{
		// Submit the execution inside a managed context class loader scope.
		ContextClassLoaderManager mgr = new ContextClassLoaderManager();
		
		mgr.open();
		
		// The finally block closes the manager whether the parent submission returns or throws, so
		// an exception never leaves the scope open. open() runs before the try, so if open()
		// itself throws, close() is not called.
		try
		{
			return super.submitExecution(execution, executionListener);
		}
		finally
		{
			mgr.close();
		}
	}
}
