package io.jenkins.plugins.buildvalue;

import hudson.model.Cause;
import hudson.model.Item;
import hudson.model.Job;
import hudson.model.Result;
import hudson.model.Run;
import hudson.triggers.SCMTrigger;
import hudson.triggers.TimerTrigger;

import io.jenkins.plugins.buildvalue.logic.BuildSample;
import io.jenkins.plugins.buildvalue.logic.StageSample;

import java.util.ArrayList;
import java.util.List;

import jenkins.model.Jenkins;

import org.kohsuke.stapler.Stapler;
import org.kohsuke.stapler.StaplerRequest2;

/**
 * Reads each job's build records into plain samples; everything after this is pure math.
 */
final class BuildValueCollector {

    private BuildValueCollector() {
    }

    /**
     * Needs Jenkins.READ. A days value of 0 or less reads every build. Example: days 7 starts the
     * window 14 days before now. The returned list is unmodifiable.
     */
    static List<BuildSample> collect(long now, int days) {
        Jenkins jenkins = Jenkins.get();
        jenkins.checkPermission(Jenkins.READ);
        String prefix = contextPath();
        // Twice the range, so the period before it can be compared
        long windowStart = days > 0 ? now - 2L * days * 86_400_000L : 0L;
        List<BuildSample> samples = new ArrayList<>();
        for (Job<?, ?> job : jenkins.getAllItems(Job.class)) {
            // Jobs the caller can not read are skipped silently, so totals only cover visible
            // jobs.
            if (!job.hasPermission(Item.READ)) {
                continue;
            }
            try {
                collectJob(job, prefix, windowStart, now, samples);
            } catch (RuntimeException skipped) {
                // A job whose records can not be read never poisons the overall read
            }
        }
        return List.copyOf(samples);
    }

    private static void collectJob(Job<?, ?> job, String prefix, long windowStart, long now, List<BuildSample> out) {
        // Stages are read only for jobs whose group is not "other".
        boolean withStages = !"other".equals(BuildSample.group(job.getFullName()));
        String jobUrl = prefix + "/" + job.getUrl();
        // Every build is read, as a build scheduled before the window may start inside it; the
        // window is checked below on both times.
        Iterable<? extends Run<?, ?>> runs = job.getBuilds();
        for (Run<?, ?> run : runs) {
            long scheduled = run.getTimeInMillis();
            long started = run.getStartTimeInMillis();
            // A run with no recorded start time falls back to its scheduled time.
            long startMs = started > 0 ? started : scheduled;
            // Runs with no usable time, or stamped after now, are dropped.
            if (startMs <= 0 || startMs > now) {
                continue;
            }
            // A run is kept when either its scheduled time or its start time reaches the window.
            if (windowStart > 0 && (scheduled < windowStart && startMs < windowStart)) {
                continue;
            }
            Result result = run.getResult();
            // A null result is treated as still running, even if the run is no longer building.
            boolean inFlight = run.isBuilding() || result == null;
            // Example: scheduled at 10:00:00 and started at 10:00:30 gives 30000 ms of queue. It
            // is 0 when either stamp is missing or out of order.
            long queueMs = started > scheduled && scheduled > 0 ? started - scheduled : 0;
            // Running builds report 0 elapsed; negative durations are clamped to 0.
            long elapsedMs = inFlight ? 0 : Math.max(0L, run.getDuration());
            List<StageSample> stages = withStages ? StageReader.read(run) : List.of();
            out.add(new BuildSample(
                    job.getFullName(),
                    jobUrl,
                    prefix + "/" + run.getUrl(),
                    run.getDisplayName(),
                    run.getNumber(),
                    startMs,
                    elapsedMs,
                    queueMs,
                    inFlight ? "RUNNING" : result.toString(),
                    triggerOf(run.getCauses()),
                    actorOf(run.getCauses()),
                    stages));
        }
    }

    /**
     * Precedence is manual, then scm, then timer, then upstream, then "other". A null or empty
     * cause list gives "other".
     */
    static String triggerOf(List<Cause> causes) {
        boolean scm = false;
        boolean timer = false;
        boolean upstream = false;
        if (causes != null) {
            for (Cause cause : causes) {
                if (cause instanceof Cause.UserIdCause) {
                    // A human in the cause list wins over everything else
                    return "manual";
                }
                if (cause instanceof SCMTrigger.SCMTriggerCause) {
                    scm = true;
                } else if (cause instanceof TimerTrigger.TimerTriggerCause) {
                    timer = true;
                } else if (cause instanceof Cause.UpstreamCause) {
                    upstream = true;
                }
            }
        }
        if (scm) {
            return "scm";
        }
        if (timer) {
            return "timer";
        }
        if (upstream) {
            return "upstream";
        }
        return "other";
    }

    /**
     * The person who started a manual build, or "" when nobody did. Only a UserIdCause
     * with a non-blank user id names a human, so automated builds return "".
     */
    static String actorOf(List<Cause> causes) {
        if (causes == null) {
            return "";
        }
        for (Cause cause : causes) {
            if (cause instanceof Cause.UserIdCause user) {
                String id = user.getUserId();
                if (id != null && !id.isBlank()) {
                    return id;
                }
            }
        }
        return "";
    }

    /**
     * This is "" outside a request, for example on a background thread, so the links start at the
     * root.
     */
    private static String contextPath() {
        StaplerRequest2 request = Stapler.getCurrentRequest2();
        return request == null || request.getContextPath() == null ? "" : request.getContextPath();
    }
}
