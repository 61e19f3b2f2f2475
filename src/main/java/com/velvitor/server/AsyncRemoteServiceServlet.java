package com.velvitor.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.mortbay.jetty.RetryRequest;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

/**
 * GWT's RemoteServiceServlet made to work with Jetty 6 continuations: the RetryRequest that
 * Continuation.suspend() throws leaves the servlet, so that Jetty parks the request; when Jetty
 * dispatches it again, the call is decoded again from the payload of the first reading.
 */
public class AsyncRemoteServiceServlet extends RemoteServiceServlet {
	private static final String PAYLOAD = AsyncRemoteServiceServlet.class.getName() + ".payload";

	@Override
	protected String readContent(HttpServletRequest request) throws ServletException, IOException {
		String payload = (String) request.getAttribute(PAYLOAD);
		if (payload == null) {
			payload = super.readContent(request);
			request.setAttribute(PAYLOAD, payload);
		}
		return payload;
	}

	@Override
	protected void doUnexpectedFailure(Throwable e) {
		for (Throwable cause = e; cause != null; cause = cause.getCause()) {
			if (cause instanceof RetryRequest) throw (RetryRequest) cause;
		}
		super.doUnexpectedFailure(e);
	}
}
