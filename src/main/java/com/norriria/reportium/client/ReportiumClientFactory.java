package com.norriria.reportium.client;

import com.norriria.reportium.connection.Connection;
import com.norriria.reportium.exception.ReportiumException;
import com.norriria.reportium.model.ExecutionContext;
import com.norriria.reportium.model.PerfectoExecutionContext;

import java.net.URISyntaxException;

public class ReportiumClientFactory {


    /**
     * Creates a reportium client based on a Perfecto context.
     * 
     * @param perfectoContext
     *            the context which reporting will be added to
     * @return a Reportium client
     */
    public ReportiumClient createPerfectoReportiumClient(PerfectoExecutionContext perfectoContext) {
        // The returned client reports through the Perfecto context given here.
        return new PerfectoReportiumClient(perfectoContext);
    }


    /**
     * Creates a reportium client.
     * 
     * @param connection
     *            the API Key and tenant
     * @param context
     *            the execution to which results will be reported
     * @return a Reportium client
     */
    public ReportiumClient createReportiumClient(Connection connection, ExecutionContext context) {
        // The default constructor parses the server URIs: the system properties
        // reportium.reportingServer and reportium.ssoServer when set, else fixed ones. Its checked
        // URISyntaxException is rethrown as the unchecked ReportiumException.
        try {
            // Construction requests an SSO token over the network, so this call fails if the auth
            // server is unreachable or rejects the key.
            return new ReportiumClientImpl(connection, context);
        } catch (URISyntaxException e) {
            throw new ReportiumException("Failed to create client", e);
        }
    }


    /**
     * Creates a logger Reportium client. When called on the Reportium client, actions are logged
     * rather than being sent to the Reporting server
     * 
     * @return a logger Reportium client
     */
    public ReportiumClient createLoggerClient() {
        return new LoggerReportiumClient();
    }

}
