/*
 * Records one pipeline stage's name, duration and status, and classifies the status string as
 * skipped or failed.
 */
package io.jenkins.plugins.buildvalue.logic;

/**
 * One stage observation: name, duration and status.
 */
public final class StageSample {
    public final String name;
    public final long durationMs;
    public final String status;

    public StageSample(final String name, final long durationMs, final String status) {
        // Null or blank names become a fixed placeholder, and negative durations are clamped to 0.
        this.name = name == null || name.isBlank() ? "Unnamed stage" : name;
        this.durationMs = Math.max(0L, durationMs);
        this.status = status == null ? "OTHER" : status;
    }

    public boolean skipped() {
        // Three status spellings count as skipped; any status outside the skipped and failed sets,
        // including "OTHER", is neither.
        return "NOT_EXECUTED".equals(status) || "SKIPPED".equals(status) || "NOT_BUILT".equals(status);
    }

    public boolean failed() {
        return "FAILED".equals(status) || "FAILURE".equals(status);
    }
}
