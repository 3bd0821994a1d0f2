/*
 * Exposes the bearer token fetched during construction and takes explicit reporting and SSO server
 * URIs instead of reading system properties.
 */
package com.norriria.reportium.client.internal;

import com.norriria.reportium.client.ReportiumClientImpl;
import com.norriria.reportium.connection.Connection;
import com.norriria.reportium.model.ExecutionContext;

import java.net.URI;

public class InternalReportiumClient extends ReportiumClientImpl {

	public InternalReportiumClient(Connection connection, ExecutionContext executionContext,
			URI reportingServer, URI ssoServer) {
		super(connection, executionContext, reportingServer, ssoServer);
	
	}
	
	public String getSSOToken() {
		return this.ssoToken;
	}

}
