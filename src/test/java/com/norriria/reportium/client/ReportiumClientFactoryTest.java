/*
 * Gives each test a fresh ReportiumStub and points both server properties at it. It then checks
 * what the stub recorded: bodies stored under the id the stub assigns, issued tokens and WebDriver
 * commands. The properties must be set before any client is created. The nested tests cover a
 * wrong API key, a step with no start, and a stopped server.
 */
package com.norriria.reportium.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norriria.reportium.client.internal.InternalReportiumClient;
import com.norriria.reportium.client.internal.InternalReportiumClientFactory;
import com.norriria.reportium.connection.Connection;
import com.norriria.reportium.exception.BadRequestException;
import com.norriria.reportium.exception.ReportiumException;
import com.norriria.reportium.model.ExecutionContext;
import com.norriria.reportium.model.PerfectoExecutionContext;
import com.norriria.reportium.model.PlatformType;
import com.norriria.reportium.test.TestContext;
import com.norriria.reportium.test.result.TestResult;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

import stubs.ReportiumStub;

class ReportiumClientFactoryTest {

    private final ReportiumClientFactory factory = new ReportiumClientFactory();
    /**
     * "key" must equal the API key the stub is started with, and "acme" appears as TENANTID in the
     * expected report URL.
     */
    private final Connection connection = new Connection("key", "acme");
    /**
     * "ctx" is the context tag, so it comes before each test's own tags in the bodies and is the
     * only tag in the report URL.
     */
    private final ExecutionContext context =
            new ExecutionContext("ext-1", List.of(PlatformType.WEB), "nightly", "shop", "ctx");
    private ReportiumStub stub;

    @BeforeEach
    void startStub() throws IOException {
        // Port 0 lets the system pick a free port, and url() reports the one actually bound. A new
        // stub per test restarts ids at 1, which the assertions on key "1" rely on.
        stub = new ReportiumStub(0, "key");
        // These system properties are global to the JVM, so each test overwrites them with its own
        // stub's port.
        System.setProperty("reportium.reportingServer", stub.url());
        System.setProperty("reportium.ssoServer", stub.url());
    }

    @AfterEach
    void stopStub() {
        stub.stop();
    }

    @Test
    void reportsTestToReportingServer() {
        ReportiumClient client = factory.createReportiumClient(connection, context);
        client.testStart("login", new TestContext("smoke"));
        client.testStep("open page");
        client.testStep("sign in");
        client.testStop(TestResult.failed("timeout"));
        // Compared as one exact string, so key order matters. Tags list the context's ctx before
        // the test's smoke.
        assertEquals("{\"name\":\"login\",\"externalId\":\"ext-1\",\"platforms\":[\"WEB\"],"
                + "\"job\":\"nightly\",\"project\":\"shop\",\"tags\":[\"ctx\",\"smoke\"]}", stub.executions.get("1"));
        // Steps are stored in arrival order under the execution's id.
        assertEquals(List.of("{\"description\":\"open page\"}", "{\"description\":\"sign in\"}"), stub.steps.get("1"));
        assertEquals("{\"success\":false,\"failureReason\":\"timeout\"}", stub.results.get("1"));
        // Worked example: the tenant comes first, then externalId and each context tag as indexed
        // keys, with [ and ] encoded as %5B and %5D. The test tag smoke is not included.
        assertEquals(stub.url() + "?TENANTID=acme&externalId%5B0%5D=ext-1&tags%5B0%5D=ctx", client.getReportUrl());
    }

    @Test
    void reportUrlSkipsMissingExternalIdAndNullTags() {
        // A null externalId and a null tag between a and b. The expected URL drops externalId and
        // renumbers the tags, so b becomes tags[1], not tags[2].
        ExecutionContext untagged = new ExecutionContext(null, List.of(), null, null, "a", null, "b");
        assertEquals(stub.url() + "?TENANTID=acme&tags%5B0%5D=a&tags%5B1%5D=b",
                factory.createReportiumClient(connection, untagged).getReportUrl());
    }

    @Test
    void internalClientUsesIssuedToken() {
        InternalReportiumClient client = new InternalReportiumClientFactory().createInternalReportiumClient(
                connection, context, URI.create(stub.url()), URI.create(stub.url()));
        // The stub keys tokens by their value, so this equality shows exactly one token was issued
        // and that the client holds it.
        assertEquals(Set.of(client.getSSOToken()), stub.tokens.keySet());
        client.testStart("login", new TestContext());
        // Key "1" exists only if the POST carried this token and the acme TENANTID header, because
        // the stub rejects any other pair with 401.
        assertTrue(stub.executions.containsKey("1"));
    }

    @Test
    void perfectoClientSendsCommandsThroughSession() throws Exception {
        // Constructing the driver opens a session on the stub; the expected report URL ends with
        // that session's id.
        RemoteWebDriver driver = new RemoteWebDriver(new URL(stub.url()), new MutableCapabilities());
        ReportiumClient client = factory.createPerfectoReportiumClient(new PerfectoExecutionContext(
                driver, "ext-1", List.of(PlatformType.MOBILE), "nightly", "shop", "ctx"));
        client.testStart("login", new TestContext("smoke"));
        client.testStep("open page");
        client.testStop(TestResult.failed("timeout"));
        assertEquals(stub.url() + "/report/" + driver.getSessionId(), client.getReportUrl());
        // quit ends the session with a DELETE, which the stub does not record as a command.
        driver.quit();
        // Parts are matched rather than whole bodies because the parameter maps are HashMaps, so
        // their JSON key order is not fixed.
        String[][] expected = {
            {"reportium:testStart", "\"name\":\"login\"", "\"externalId\":\"ext-1\"", "\"platforms\":[\"MOBILE\"]",
                "\"job\":\"nightly\"", "\"project\":\"shop\"", "\"tags\":[\"ctx\",\"smoke\"]"},
            {"reportium:testStep", "\"description\":\"open page\""},
            {"reportium:testStop", "\"success\":false", "\"failureReason\":\"timeout\""},
            {"reportium:getReportUrl"}};
        // Four commands, because getReportUrl also goes through execute/sync.
        assertEquals(expected.length, stub.commands.size());
        for (int i = 0; i < expected.length; i++) {
            // Removing the space after each colon lets the parts match whether or not the driver's
            // JSON writer puts one there.
            String command = stub.commands.get(i).replace(": ", ":");
            for (String part : expected[i]) {
                assertTrue(command.contains(part), command);
            }
        }
    }

    @Nested
    class ErrorPaths {

        @Test
        void wrongApiKeyFailsCreation() {
            // The stub answers 401 with "Invalid API key". The test requires that text in the
            // message but accepts any ReportiumException.
            ReportiumException e = assertThrows(ReportiumException.class,
                    () -> factory.createReportiumClient(new Connection("wrong", "acme"), context));
            assertTrue(e.getMessage().contains("Invalid API key"), e.getMessage());
        }

        @Test
        void stepBeforeStartIsBadRequest() {
            ReportiumClient client = factory.createReportiumClient(connection, context);
            // No testStart created an execution on the stub, so it answers the step with 404. The
            // client must turn that 4xx into BadRequestException.
            assertThrows(BadRequestException.class, () -> client.testStep("open page"));
        }

        @Test
        void serverNotListeningFails() {
            // With the server stopped, the connection fails, and the test expects the IOException
            // to be kept as the cause.
            stub.stop();
            ReportiumException e = assertThrows(ReportiumException.class,
                    () -> factory.createReportiumClient(connection, context));
            assertInstanceOf(IOException.class, e.getCause());
        }
    }
}
