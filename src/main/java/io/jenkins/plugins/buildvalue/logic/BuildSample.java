package io.jenkins.plugins.buildvalue.logic;

import java.util.List;
import java.util.Locale;

/** One finished (or still-running) build. */
public final class BuildSample {

    /** Full Jenkins path of the job, for example {@code team/ladm/ModelValidation}. */
    public final String jobFullName;
    public final String jobUrl;
    public final String buildUrl;
    /** Display name, for example {@code #26 Robustness Testing}. */
    public final String displayName;
    public final int number;
    public final long startMs;
    public final long durationMs;
    public final long queueMs;
    /** Result name, or {@code RUNNING} while the build has none yet. */
    public final String result;
    /** How the build was started, {@code other} when unknown. */
    public final String trigger;
    public final String actor;
    public final List<StageSample> stages;

    public BuildSample(String jobFullName, String jobUrl, String buildUrl, String displayName, int number,
                       long startMs, long durationMs, long queueMs, String result, String trigger, String actor,
                       List<StageSample> stages) {
        // Null text fields become empty strings, so callers can use isEmpty, startsWith and equals
        // without null checks.
        this.jobFullName = jobFullName == null ? "" : jobFullName;
        this.jobUrl = jobUrl == null ? "" : jobUrl;
        this.buildUrl = buildUrl == null ? "" : buildUrl;
        this.displayName = displayName == null ? "" : displayName;
        this.number = number;
        this.startMs = startMs;
        // Negative durations and queue times are stored as zero, so sums and averages never go
        // below zero.
        this.durationMs = Math.max(0L, durationMs);
        this.queueMs = Math.max(0L, queueMs);
        // A null result turns into the exact "RUNNING" value that running() compares against.
        this.result = result == null ? "RUNNING" : result;
        this.trigger = trigger == null ? "other" : trigger;
        this.actor = actor == null ? "" : actor;
        // This is an unmodifiable copy, and List.copyOf throws NullPointerException if any stage
        // is null.
        this.stages = stages == null ? List.of() : List.copyOf(stages);
    }

    public boolean running() {
        return "RUNNING".equals(result);
    }

    /** A readable task label: the build number, and the descriptive part when Jenkins has one. */
    public String label() {
        String number = "#" + this.number;
        // With number 26, a blank name or "#26" gives just "#26".
        if (displayName.isBlank() || displayName.equals(number)) {
            return number;
        }
        // A name that already starts with "#" is kept as it is; "Robustness Testing" becomes "#26
        // Robustness Testing".
        return displayName.startsWith("#") ? displayName : number + " " + displayName;
    }

    /** The last path segment of a full job name. */
    public static String shortName(String fullName) {
        if (fullName == null || fullName.isEmpty()) {
            return "";
        }
        int slash = fullName.lastIndexOf('/');
        // With no slash the whole name is the segment; a trailing slash gives an empty string.
        return slash < 0 ? fullName : fullName.substring(slash + 1);
    }

    /**
     * Buckets a job by its last name segment.
     * <p>
     * Jobs with {@code ladm} and {@code test} are tests, jobs with {@code ladm} only are packages,
     * and everything else is other.
     */
    public static String group(String fullName) {
        // Only the last segment counts, so "team/ladm/ModelValidation" checks "modelvalidation"
        // and falls into other.
        String name = shortName(fullName).toLowerCase(Locale.ROOT);
        boolean ladm = name.contains("ladm");
        boolean test = name.contains("test");
        if (ladm && test) {
            return "test";
        }
        return ladm ? "package" : "other";
    }
}
