/*
 * Gives each hosted test a fresh JenkinsHost rooted in a JUnit temporary directory, and clears the
 * Spring Security context afterwards so a user signed in by one test's requests is gone in the
 * next. Tests turn build records into tab-separated lines with build and stage and hand them to
 * the host through load. They then send request specs either through serve, for the raw response,
 * or through render, to read values from the object the request reaches.
 */
package io.jenkins.plugins.buildvalue;

import static org.junit.jupiter.api.Assertions.assertFalse;

import example.JenkinsHost;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.context.SecurityContextHolder;

/** Starts the stand-in Jenkins with the plugin, as Jenkins loads it, for each test. */
abstract class HostedTest {

    /**
     * Durations are in milliseconds, the unit of the start and duration fields; DAY comes to
     * 86,400,000.
     */
    static final long HOUR = 3_600_000L;
    static final long DAY = 24 * HOUR;

    @TempDir
    Path temp;
    JenkinsHost host;
    /**
     * Read once when JUnit creates the instance for a test, so every line that test builds is
     * placed against the same instant.
     */
    final long now = System.currentTimeMillis();

    @BeforeEach
    void startJenkins() throws Exception {
        host = new JenkinsHost(temp);
    }

    @AfterEach
    void signOut() {
        SecurityContextHolder.clearContext();
    }

    /** A "B" line of the samples format, queued 30 s before it started. */
    static String build(String job, int number, long start, long duration, String result, String trigger, String actor) {
        // The fields are marker, job full name, number, label, start, duration, queue time,
        // result, trigger and actor, so an empty actor leaves the line ending in a tab.
        return String.join("\t", "B", job, Integer.toString(number), "#" + number, Long.toString(start),
                Long.toString(duration), "30000", result, trigger, actor);
    }

    static String stage(String name, long duration, String status) {
        return String.join("\t", "S", name, Long.toString(duration), status);
    }

    void load(String... lines) {
        host.load(List.of(lines), 0);
    }

    BuildValueRootAction root() {
        return host.jenkins().getExtensionList(BuildValueRootAction.class).get(0);
    }

    /**
     * Serves the request and returns what view reads of the object it lands on, while it is served;
     * fails when the request reaches no view.
     */
    <T> T render(String spec, Function<Object, T> view) throws Exception {
        List<T> seen = new ArrayList<>();
        // The view may be applied more than once, but only its first value is returned; the status
        // is read only for the failure message.
        int status = host.serve(spec, node -> seen.add(view.apply(node))).getStatus();
        assertFalse(seen.isEmpty(), spec + " rendered nothing: " + status);
        return seen.get(0);
    }

    MockHttpServletResponse serve(String spec) throws Exception {
        return host.serve(spec, node -> { });
    }
}
