/*
 * Runs the same test through four clients, one after another: the factory's default client, an
 * internal client given both server URIs directly, a client that sends commands over a
 * RemoteWebDriver session, and the logging client. Every network client points at the first
 * argument's address. The second and third arguments build the shared Connection, and one
 * ExecutionContext serves the first two clients.
 */
import com.norriria.reportium.client.ReportiumClient;
import com.norriria.reportium.client.ReportiumClientFactory;
import com.norriria.reportium.client.internal.InternalReportiumClient;
import com.norriria.reportium.client.internal.InternalReportiumClientFactory;
import com.norriria.reportium.connection.Connection;
import com.norriria.reportium.model.ExecutionContext;
import com.norriria.reportium.model.PerfectoExecutionContext;
import com.norriria.reportium.model.PlatformType;
import com.norriria.reportium.test.TestContext;
import com.norriria.reportium.test.result.TestResult;

import java.net.URI;
import java.net.URL;
import java.util.List;

import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Runs one test with each kind of client. Arguments: the stand-in's URL, an API key and a tenant.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String server = args[0];
        Connection connection = new Connection(args[1], args[2]);
        ExecutionContext context = new ExecutionContext("build-1", List.of(PlatformType.WEB), "nightly", "shop", "example");
        ReportiumClientFactory factory = new ReportiumClientFactory();

        // Both properties are set before createReportiumClient is called, so anything it reads
        // from them at creation already points at the given server.
        System.setProperty("reportium.reportingServer", server);
        System.setProperty("reportium.ssoServer", server);
        run(factory.createReportiumClient(connection, context));

        InternalReportiumClient internal = new InternalReportiumClientFactory()
                .createInternalReportiumClient(connection, context, URI.create(server), URI.create(server));
        System.out.println("SSO token: " + internal.getSSOToken());
        run(internal);

        // Building a RemoteWebDriver opens a session on the server. quit comes after run, so every
        // command, including getReportUrl, still has a live session.
        RemoteWebDriver driver = new RemoteWebDriver(new URL(server), new MutableCapabilities());
        run(factory.createPerfectoReportiumClient(new PerfectoExecutionContext(
                driver, "build-1", List.of(PlatformType.MOBILE), "nightly", "shop", "example")));
        driver.quit();

        run(factory.createLoggerClient());
    }

    /**
     * testStart must come first: the factory test shows that a step sent before it is rejected. A
     * failed result is used so that the failure reason is passed on. For the logger client,
     * getReportUrl prints null.
     */
    private static void run(ReportiumClient client) {
        client.testStart("login", new TestContext("smoke"));
        client.testStep("open the login page");
        client.testStep("sign in");
        client.testStop(TestResult.failed("the home page did not load"));
        System.out.println("Report URL: " + client.getReportUrl());
    }
}
