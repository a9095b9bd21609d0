/*
 * Runs a Jetty server on the given host and port with one servlet mapped to every path. For each
 * request the servlet looks up the RuleDispatcher in the ServiceRegistrar at that moment, wraps
 * the request in an HTTPRequest and writes back the HTTPResponse the dispatcher returns. Nothing
 * listens until start is called.
 */
package com.qualara.ae.http;

import com.qualara.ae.rest.RuleDispatcher;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * The HTTP listener (Jetty): every request goes to the registered {@link RuleDispatcher}; 503 while
 * none is registered.
 */
public class HttpServer {
    private final Server server = new Server();
    private final ServerConnector connector = new ServerConnector(server);

    public HttpServer(String host, int port) {
        connector.setHost(host);
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        context.addServlet(new ServletHolder(new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // The lookup happens on each request rather than once, so the server can start
                // before a dispatcher is registered, and a later registration takes effect on the
                // next request.
                RuleDispatcher dispatcher = ServiceRegistrar.get().getServiceOrNull(RuleDispatcher.class);
                if (dispatcher == null) {
                    resp.sendError(503);
                    return;
                }
                dispatcher.dispatch(new HTTPRequest(req)).write(resp);
            }
        }), "/*");
        server.setHandler(context);
    }

    public void start() throws Exception {
        server.start();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** The port listened on (the one chosen when 0 was asked for). */
    public int getPort() {
        // Only meaningful after start, once the connector is bound.
        return connector.getLocalPort();
    }
}
