/*
 * Serves a client's long poll: it opens or reuses the session's listener channel for the requested
 * path, then either answers at once or waits for queued messages and returns them as one JSON
 * array. The request comes from RequestState and the channel from the registered CometService.
 * Because the executor needs a login, the dispatcher has bound a session before execute runs.
 */
package com.qualara.ae.rest.executors;

import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.JsonResponse;
import com.qualara.ae.rest.CometService;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.comet.CometMessage;
import com.qualara.ae.rest.comet.CometServiceImpl;
import com.qualara.ae.rest.executor.DefaultRequestExecutor;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.List;

/**
 * POST /services/listen/{path}: the long poll of a session's listener on a path (e.g.
 * /analytic/status). With the header {@code nowait} it only opens the listener and answers 201.
 * Otherwise it waits up to {@code comet.timeout} milliseconds (default 30000) for messages: 204
 * when none came, else 200 with {@code {"messages":[...]}}.
 */
public class Comet implements DefaultRequestExecutor {

    @Override
    public RequestExecutor newInstance() {
        // The same object serves every request, so it keeps no per-request state in fields.
        return this;
    }

    @Override
    public HTTPResponse execute() {
        HTTPRequest request = RequestState.get().getValue();
        CometService comet = ServiceRegistrar.get().getService(CometService.class);
        // Drops the first two path parts (services and listen). The cast expects the registered
        // CometService to hand back a CometServiceImpl channel.
        CometServiceImpl.Channel channel =
                (CometServiceImpl.Channel) comet.listen(request.getSession(), request.getUriAsPath().subPath(2));
        // Only the text true, in any case, counts; a missing header means the request waits.
        if (Boolean.parseBoolean(request.getHeader("nowait"))) {
            return new HTTPResponse(201, null, (byte[]) null);
        }
        List<CometMessage> messages;
        try {
            messages = channel.take(Config.getLong("comet.timeout", 30000L));
        } catch (InterruptedException e) {
            // Keeps the thread's interrupt flag set and answers as if no message came.
            Thread.currentThread().interrupt();
            return new HTTPResponse(204, null, (byte[]) null);
        }
        if (messages.isEmpty()) {
            return new HTTPResponse(204, null, (byte[]) null);
        }
        // The toJson texts of the messages are joined with commas: two messages a and b give
        // {"messages":[a,b]}.
        StringBuilder sb = new StringBuilder("{\"messages\":[");
        for (int i = 0; i < messages.size(); i++) {
            sb.append(i > 0 ? "," : "").append(messages.get(i).toJson());
        }
        return new JsonResponse(200, sb.append("]}").toString());
    }

    @Override
    public DispatchRule[] getDispatchRules() {
        return new DispatchRule[] { DispatchRule.rule("/services/listen/*", HTTPMethod.POST) };
    }
}
