/*
 * Checks the rules beneath the features, each at its own entry point: how query parameters and
 * version strings are read, which runs the collector keeps, how causes map to a trigger and actor,
 * and how pipeline stages are read. It also covers which language tags are accepted, which names
 * and downloads the activity feed drops, how saved settings are brought back into range, and which
 * exported lines the development feed keeps.
 */
package io.jenkins.plugins.buildvalue;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hudson.model.Cause;
import hudson.model.Job;
import hudson.triggers.SCMTrigger;
import hudson.triggers.TimerTrigger;

import io.jenkins.plugins.buildvalue.logic.BuildSample;
import io.jenkins.plugins.buildvalue.logic.StageSample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jenkinsci.plugins.workflow.job.WorkflowRun;
import org.junit.jupiter.api.Test;
import org.springframework.security.access.AccessDeniedException;

/** The rules the jobs rest on: request parameters, what is collected, stages, languages, activity, settings. */
class RulesTest extends HostedTest {

    @Test
    void rangePageAndVersionParametersAreReadByTheirRules() throws Exception {
        // days=5 and p=abc are dropped while q stays. p=999999 is capped at 250000, and days=90 is
        // kept.
        assertEquals("/build-stats/job/a/?q=x", render("GET /build-stats/?days=5&p=abc&q=x", node -> root().jobUrl("a")));
        assertEquals("/build-stats/job/a/?p=250000&days=90", render("GET /build-stats/?p=999999&days=90", node -> root().jobUrl("a")));
        // The input comes back whole as the first string, the second is empty, and null gives two
        // empty strings.
        assertArrayEquals(new String[] {" (abc)", ""}, BuildValueRootAction.versionLines(" (abc)"));
        assertArrayEquals(new String[] {"1.2", ""}, BuildValueRootAction.versionLines("1.2"));
        assertArrayEquals(new String[] {"", ""}, BuildValueRootAction.versionLines(null));
    }

    @Test
    void collectorSkipsUnreadableJobsAndFutureRunsAndReadsQueueAndTrigger() throws Exception {
        // Build 2 of seen starts an hour after now and is skipped. hidden is made unreadable to
        // the caller below, so only seen #1 is collected.
        load(build("seen", 1, now - HOUR, 1000, "SUCCESS", "manual", "alice"),
                build("seen", 2, now + HOUR, 1000, "SUCCESS", "scm", ""),
                build("hidden", 1, now - HOUR, 1000, "SUCCESS", "scm", ""));
        ((Job<?, ?>) host.jenkins().getJob("hidden")).setReaders(Set.of("nobody"));
        List<BuildSample> samples = BuildValueCollector.collect(now, 0);
        assertEquals(1, samples.size());
        BuildSample sample = samples.get(0);
        assertEquals(List.of("seen", "/job/seen/1/", "manual", "alice"), List.of(sample.jobFullName, sample.buildUrl, sample.trigger, sample.actor));
        // This is the 30000 queue field that build writes into every line.
        assertEquals(30_000, sample.queueMs);
        host.jenkins().grant("anonymous");
        assertThrows(AccessDeniedException.class, () -> BuildValueCollector.collect(now, 0));
    }

    @Test
    void triggerPrecedenceIsManualThenScmThenTimerThenUpstream() {
        Cause upstream = new Cause.UpstreamCause();
        Cause timer = new TimerTrigger.TimerTriggerCause();
        Cause scm = new SCMTrigger.SCMTriggerCause();
        // Precedence ignores list order: the user cause wins although it comes last.
        assertEquals("manual", BuildValueCollector.triggerOf(List.of(upstream, scm, new Cause.UserIdCause("a"))));
        assertEquals("scm", BuildValueCollector.triggerOf(List.of(upstream, timer, scm)));
        assertEquals("timer", BuildValueCollector.triggerOf(List.of(upstream, timer)));
        assertEquals("upstream", BuildValueCollector.triggerOf(List.of(upstream)));
        // A null cause list still gives "other".
        assertEquals("other", BuildValueCollector.triggerOf(null));
        // A blank user id gives an empty actor.
        assertEquals("", BuildValueCollector.actorOf(List.of(new Cause.UserIdCause(" "))));
    }

    @Test
    void pipelineStagesWithoutStatusOrDurationAreReadAsOtherAndZero() {
        Job<?, ?> job = host.jenkins().add(new Job<>("ladm-core"));
        WorkflowRun pipeline = new WorkflowRun(job, 1, now);
        pipeline.addStage("Build", 5_000, "SUCCESS");
        // No name, a negative duration and no status read as the text "null", OTHER and 0.
        pipeline.addStage(null, -1, null);
        List<StageSample> stages = StageReader.read(pipeline);
        assertEquals(List.of("Build", "null"), stages.stream().map(stage -> stage.name).toList());
        assertEquals(List.of("SUCCESS", "OTHER"), stages.stream().map(stage -> stage.status).toList());
        assertEquals(0, stages.get(1).durationMs);
    }

    @Test
    void languageTagsMatchExactly() {
        // "zh" maps to simplified Chinese. Only exact underscore tags match, so the hyphen form,
        // upper case and the empty string give null.
        assertEquals(Locale.SIMPLIFIED_CHINESE, LanguageFilter.localeOf("zh"));
        assertEquals(Locale.of("pt", "BR"), LanguageFilter.localeOf("pt_BR"));
        assertNull(LanguageFilter.localeOf("zh-CN"));
        assertNull(LanguageFilter.localeOf("EN"));
        assertNull(LanguageFilter.localeOf(""));
    }

    @Test
    void activityIgnoresSystemNamesAndEscapesJsonStrings() throws Exception {
        // The job name holds a quote and a backslash, so the lastRun entry must show them escaped
        // as \" and \\.
        load(build("say \"hi\"\\now", 1, now - HOUR, 1000, "SUCCESS", "scm", ""));
        // anonymous, SYSTEM and a blank name are never listed as users, and a download by
        // anonymous is not recorded.
        JenkinsActivity.login("anonymous");
        JenkinsActivity.login("SYSTEM");
        JenkinsActivity.login(" ");
        JenkinsActivity.noteDownload("anonymous", "/job/x/1/artifact/skipped.zip");
        String json = JenkinsActivity.json();
        assertFalse(json.contains("\"anonymous\"") || json.contains("\"SYSTEM\"") || json.contains("\" \"") || json.contains("skipped.zip"), json);
        assertTrue(json.contains("\"lastRun\":{\"job\":\"say \\\"hi\\\"\\\\now\""), json);
    }

    @Test
    void savedSettingsOutOfRangeAreReadWithinRange() throws Exception {
        // Settings are read from temp/<class name>.xml.
        Path saved = temp.resolve(BuildValueConfiguration.class.getName() + ".xml");
        String xml = "<" + BuildValueConfiguration.class.getName() + "><minutesPerFailure>%d</minutesPerFailure></"
                + BuildValueConfiguration.class.getName() + ">";
        Files.writeString(saved, String.format(xml, -5));
        // A negative value reads as 15, not 0.
        assertEquals(15, new BuildValueConfiguration().getMinutesPerFailure());
        Files.writeString(saved, String.format(xml, 900));
        // 900 reads as the 480 cap.
        assertEquals(480, new BuildValueConfiguration().getMinutesPerFailure());
    }

    @Test
    void exportedSamplesNeedFullBuildLinesAndStagesFollowTheirBuild() throws Exception {
        Path samples = Files.createDirectories(temp.resolve("preview/out")).resolve("samples-159.tsv");
        // The stage before any build, the three-field build line and the blank line are all
        // dropped. The nine-field build line is kept with an empty actor, and the stage after it
        // attaches to it.
        Files.write(samples, List.of("S\tOrphan\t5\tSUCCESS", "B\tshort\t1", "",
                String.join("\t", "B", "team/app", "4", "#4", "1000", "2000", "0", "FAILURE", "scm"),
                "S\tBuild\t5\tFAILED"));
        System.setProperty("JENKINS_HOME", temp.resolve("home").toString());
        System.setProperty("hudson.Main.development", "true");
        try {
            List<BuildSample> read = DevFeed.samples();
            assertEquals(1, read.size());
            assertEquals("", read.get(0).actor);
            assertEquals(List.of("Build"), read.get(0).stages.stream().map(stage -> stage.name).toList());
        } finally {
            System.clearProperty("hudson.Main.development");
            System.clearProperty("JENKINS_HOME");
        }
    }
}
