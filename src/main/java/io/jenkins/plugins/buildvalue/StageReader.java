package io.jenkins.plugins.buildvalue;

import hudson.model.Run;

import io.jenkins.plugins.buildvalue.logic.StageSample;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Returns per-stage durations for a Pipeline build.
 *
 * <p>Reads them from the Pipeline: Stage View plugin through reflection, so that
 * plugin stays an optional dependency. Any failure degrades to an empty list, and
 * the exception that caused it is logged once.</p>
 */
final class StageReader {

    private static final Logger LOG = Logger.getLogger(StageReader.class.getName());

    /** Reported once per JVM — one install misconfiguration must not flood the log. */
    private static final AtomicBoolean REPORTED = new AtomicBoolean();

    private StageReader() {
    }

    /**
     * Stages of {@code run}.
     *
     * @return empty for non-Pipeline runs and when the stage plugin is absent
     */
    static List<StageSample> read(Run<?, ?> run) {
        try {
            Class<?> workflowRunClass = Class.forName("org.jenkinsci.plugins.workflow.job.WorkflowRun");
            // Non-Pipeline runs return empty without logging anything.
            if (!workflowRunClass.isInstance(run)) return List.of();
            Class<?> runExtClass = Class.forName("com.cloudbees.workflow.rest.external.RunExt");
            // create is static, so it is invoked below with a null receiver.
            Method create = runExtClass.getMethod("create", workflowRunClass);
            Object runExt = create.invoke(null, run);
            if (runExt == null) return List.of();

            Object stagesObj = runExt.getClass().getMethod("getStages").invoke(runExt);
            if (!(stagesObj instanceof List<?> stagesList)) return List.of();

            List<StageSample> samples = new ArrayList<>();
            for (Object stageObj : stagesList) {
                if (stageObj == null) continue;
                // A null name becomes the text "null" through String.valueOf.
                String name = String.valueOf(stageObj.getClass().getMethod("getName").invoke(stageObj));
                Object durObj = stageObj.getClass().getMethod("getDurationMillis").invoke(stageObj);
                Object statusObj = stageObj.getClass().getMethod("getStatus").invoke(stageObj);

                // A missing or non-numeric duration is recorded as 0.
                long durationMillis = durObj instanceof Number n ? n.longValue() : 0L;
                // A missing status is recorded as "OTHER".
                String status = statusObj == null ? "OTHER" : statusObj.toString();
                samples.add(new StageSample(name, durationMillis, status));
            }
            // Callers get an unmodifiable list, whichever path returns.
            return List.copyOf(samples);
        } catch (ClassNotFoundException ex) {
            report("Stage durations were not read: Pipeline: Stage View is not installed", ex);
            return List.of();
        } catch (ReflectiveOperationException | RuntimeException ex) {
            report("Stage durations were not read", ex);
            return List.of();
        }
    }

    private static void report(String message, Exception cause) {
        // compareAndSet lets only the first failure in the JVM log, even across threads. Later
        // failures are silent, whatever their cause.
        if (REPORTED.compareAndSet(false, true)) LOG.log(Level.INFO, message, cause);
    }
}
