/*
 * Builds an InternalReportiumClient from explicit server URIs; the token request runs inside this
 * call, so SSO failures surface here.
 */
package com.norriria.reportium.client.internal;

import com.norriria.reportium.connection.Connection;
import com.norriria.reportium.model.ExecutionContext;

import java.net.URI;

public class InternalReportiumClientFactory {
	
	public InternalReportiumClient createInternalReportiumClient(Connection connection, ExecutionContext executionContext,
			URI reportingServer, URI ssoServer) {
		return new InternalReportiumClient(connection, executionContext, reportingServer, ssoServer);
	}

}
