package com.qualara.ae.restdatadisplayapi;

import com.qualara.ae.rest.RuleDispatcher;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.restdatadisplayapi.executors.GetDocumentTextForCategories;
import com.qualara.ae.restdatadisplayapi.executors.GetDocumentTextForDescriptors;
import com.qualara.ae.restdatadisplayapi.executors.GetDocumentTextForTLTerms;
import com.qualara.ae.restdatadisplayapi.executors.GetDocumentTextForTLTypes;
import com.qualara.ae.restdatadisplayapi.executors.GetDocumentTextForTerms;
import com.qualara.ae.restdatadisplayapi.executors.GetDocumentTextForTypes;
import com.qualara.ae.restdatadisplayapi.executors.GetMatchingDocInfoForCategories;
import com.qualara.ae.restdatadisplayapi.executors.GetMatchingDocInfoForDescriptors;
import com.qualara.ae.restdatadisplayapi.executors.GetMatchingDocInfoForTLTerms;
import com.qualara.ae.restdatadisplayapi.executors.GetMatchingDocInfoForTLTypes;
import com.qualara.ae.restdatadisplayapi.executors.GetMatchingDocInfoForTerms;
import com.qualara.ae.restdatadisplayapi.executors.GetMatchingDocInfoForTypes;

import java.util.Arrays;
import java.util.List;

/**
 * Manual "register" of RequestExecutor infos...
 */
public class RestDataDisplayApiExecutors {
    /**
     * Static-only holder; it is never instantiated.
     */
    private RestDataDisplayApiExecutors() {}

    /**
     * One shared instance per executor. The same array backs getExecutors, registerExecutors and
     * unregisterAll, so unregistering passes the dispatcher exactly the objects registration gave
     * it.
     */
    private static RequestExecutor[] executors = {new GetDocumentTextForCategories(), new GetDocumentTextForDescriptors(),
                    new GetMatchingDocInfoForCategories(), new GetMatchingDocInfoForDescriptors(), new GetMatchingDocInfoForTerms(), new GetMatchingDocInfoForTLTerms(), new GetMatchingDocInfoForTypes(), new GetMatchingDocInfoForTLTypes(),
                    new GetDocumentTextForTerms(), new GetDocumentTextForTypes(), new GetDocumentTextForTLTerms(), new GetDocumentTextForTLTypes()
    };

    /**
     * @return the list of available RequestExecutors of this plugin, if you need to register the plugin on a dispatcher.
     */
    public static List<RequestExecutor> getExecutors(){
        // Arrays.asList wraps the array without copying it. The list is fixed-size, so add or
        // remove throws, and set writes through to the array that registration and unregistration
        // later use.
        return Arrays.asList(executors);
    }


    /**
     * Register all the RequestExecutors of this plugin against a given rule dispatcher.
     * 
     * @param dispatcher The dispatcher that handles command.
     */
    public static void registerExecutors(RuleDispatcher dispatcher) {
        dispatcher.addExecutors(executors);                
    }

    /**
     * This method can unregister all the requestExecutor of your plugin against a given dispatcher.
     *
     * @param dispatcher The dispatcher that handles command.
     */
    public static void unregisterAll(RuleDispatcher dispatcher){
        dispatcher.removeExecutors(executors);
    }
}
