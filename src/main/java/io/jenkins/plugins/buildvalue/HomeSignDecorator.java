package io.jenkins.plugins.buildvalue;

import hudson.Extension;
import hudson.model.Item;
import hudson.model.Job;
import hudson.model.PageDecorator;
import hudson.model.Run;
import hudson.model.View;

import io.jenkins.plugins.buildvalue.logic.StatusSign;
import io.jenkins.plugins.buildvalue.logic.Texts;

import jenkins.model.Jenkins;

import org.kohsuke.stapler.Stapler;
import org.kohsuke.stapler.StaplerRequest2;

/**
 * Decides whether the floating Build Stats sign should appear, and what it shows.
 *
 * <ul>
 *   <li>On a job page: only that job's latest build.</li>
 *   <li>On the Jenkins home page: the newest readable build; when there is none, a
 *       dev feed instead.</li>
 *   <li>Everywhere else: nothing.</li>
 * </ul>
 *
 * <p>{@code getSign()} inspects the current request (job ancestor + home view).
 */
@Extension
public class HomeSignDecorator extends PageDecorator {

    /** The status sign for the current render, or {@link StatusSign#none()} to hide the sign. */
    public StatusSign getSign() {
        try {
            BuildValueConfiguration config = BuildValueConfiguration.get();
            // A missing configuration still shows the sign; only an explicit setting to hide the
            // home card suppresses it.
            if (config != null && !config.isShowHomeCard()) return StatusSign.none();
            Jenkins jenkins = Jenkins.get();
            // Users without overall read see nothing, and this is checked before the request or
            // any job is inspected.
            if (!jenkins.hasPermission(Jenkins.READ)) return StatusSign.none();
            StaplerRequest2 req = Stapler.getCurrentRequest2();
            if (req == null) return StatusSign.none();

            // Inside a job page: show that job's most recent build, nothing else.
            Job<?, ?> job = req.findAncestorObject(Job.class);
            // A job page never falls through to the home feed. A job with no builds, or one the
            // user cannot read, shows no sign at all.
            if (job != null) return signOf(job);

            // Not a job page: only shown on the Jenkins home page.
            if (!isHome()) return StatusSign.none();

            // Home page: the most recent build anywhere the user may read, a running
            // build taking priority over the newest finished one.
            Run<?, ?> latest = newest(jenkins);
            // When no readable build exists, the dev feed replaces the sign instead of hiding it.
            if (latest == null || latest.getParent() == null) return DevFeed.sign();
            return signOf(latest);
        } catch (RuntimeException ex) {
            // Never let the sign break the page chrome.
            return StatusSign.none();
        }
    }

    /** Where the sign appeared: {@code job} on a job page, {@code home} otherwise. */
    public String getPlace() {
        try {
            StaplerRequest2 req = Stapler.getCurrentRequest2();
            // Any failure while inspecting the request reports "home".
            return (req != null && req.findAncestorObject(Job.class) != null) ? "job" : "home";
        } catch (RuntimeException ex) {
            return "home";
        }
    }

    /** Context-path-prefixed URL of the stats page the sign drills into. */
    public String getStatsUrl() {
        StaplerRequest2 req = Stapler.getCurrentRequest2();
        // At a root deployment the context path is empty, so this yields "/build-stats".
        String ctx = (req != null && req.getContextPath() != null) ? req.getContextPath() : "";
        return ctx + "/build-stats";
    }

    // Localized labels for the sign's controls.
    public String getDockLabel() {
        return Texts.message("sign.dock");
    }

    public String getCloseLabel() {
        return Texts.message("sign.close");
    }

    /** Display name of the stats page. */
    public String getPageTitle() {
        return Messages.BuildValueRootAction_DisplayName();
    }

    /** Most recent build across all jobs the current user can read, running builds first. */
    private static Run<?, ?> newest(Jenkins jenkins) {
        Run<?, ?> latestRunning = null;
        Run<?, ?> latestFinished = null;
        for (Job<?, ?> job : jenkins.getAllItems(Job.class)) {
            if (!job.hasPermission(Item.READ)) continue;
            Run<?, ?> last = lastBuild(job);
            if (last == null) continue;
            long start = last.getStartTimeInMillis();
            // A null result counts as running, the same rule signOf uses. With ">=", the later job
            // in iteration order wins a tie on start time.
            if ((last.isBuilding() || last.getResult() == null) && (latestRunning == null || start >= latestRunning.getStartTimeInMillis())) {
                latestRunning = last;
            }
            // Every last build competes here, running or not. This value is only returned when no
            // build is running.
            if (latestFinished == null || start >= latestFinished.getStartTimeInMillis()) {
                latestFinished = last;
            }
        }
        // A running build always wins, even an older one. A running build started at 1000 beats a
        // finished one started at 2000.
        return latestRunning != null ? latestRunning : latestFinished;
    }

    /** Sign of a job's most recent build, or a blank sign when the job has no builds or is not readable. */
    private static StatusSign signOf(Job<?, ?> job) {
        if (!job.hasPermission(Item.READ)) return StatusSign.none();
        return signOf(lastBuild(job));
    }

    private static StatusSign signOf(Run<?, ?> run) {
        if (run == null || run.getParent() == null) return StatusSign.none();
        // A run with no result yet is shown as RUNNING.
        String result = (run.isBuilding() || run.getResult() == null) ? "RUNNING" : String.valueOf(run.getResult());
        return StatusSign.of(result, run.getParent().getFullName(), run.getNumber(), buildHref(run));
    }

    /** The most recent run, or {@code null} when the job has none. */
    private static Run<?, ?> lastBuild(Job<?, ?> job) {
        try {
            // Any runtime failure reading one job counts as "no builds", so the scan goes on to
            // the other jobs.
            return job.getLastBuild();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static boolean isHome() {
        StaplerRequest2 req = Stapler.getCurrentRequest2();
        if (req == null) return false;
        View current = req.findAncestorObject(View.class);
        View primary = Jenkins.get().getPrimaryView();
        // This compares identity: only the primary view object itself counts as home, not another
        // view of the same name.
        return current != null && primary != null && current == primary;
    }

    /**
     * Context-path-prefixed link to the build, so it survives a non-root Jenkins URL.
     *
     * <p>{@link Run#getUrl()} is already percent-encoded, so it is appended verbatim.</p>
     */
    private static String buildHref(Run<?, ?> run) {
        String url = run.getUrl();
        if (url == null || url.isBlank()) return "";
        StaplerRequest2 req = Stapler.getCurrentRequest2();
        String ctx = (req != null && req.getContextPath() != null) ? req.getContextPath() : "";
        // With context "/jenkins" and url "job/a/3/", the result is "/jenkins/job/a/3/". A blank
        // url gives an empty href.
        if (!url.startsWith("/")) url = "/" + url;
        return ctx + url;
    }
}
