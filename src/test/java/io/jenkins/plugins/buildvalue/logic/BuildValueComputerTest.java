/*
 * Runs BuildValueComputer.compute on fixed samples at a fixed NOW in UTC, so windows, comparisons,
 * signs, stage blame and per-person rows can be traced exactly by hand.
 */
package io.jenkins.plugins.buildvalue.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.ZoneOffset;
import java.util.List;

import org.junit.jupiter.api.Test;

class BuildValueComputerTest {

    private static final long NOW = 1_700_000_000_000L;
    private static final long DAY = 86_400_000L;

    /**
     * Every sample lasts 60 s, waited 0 ms in the queue and is build #1, so only the start,
     * result, trigger, actor and stages differ.
     */
    private static BuildSample sample(String job, long start, String result, String trigger, String actor, StageSample... stages) {
        return new BuildSample(job, "/job/" + job + "/", "/job/" + job + "/1/", "#1", 1, start, 60_000, 0, result,
                trigger, actor, List.of(stages));
    }

    private static Dashboard compute(int days, BuildSample... samples) {
        return BuildValueComputer.compute(List.of(samples), NOW, days, ZoneOffset.UTC, 15, null);
    }

    @Test
    void currentWindowIsComparedWithThePreviousOneAndRunningBuildsAreNotFinished() {
        // In the 7 days before NOW are the SUCCESS and the RUNNING build, and the build at NOW + 1
        // day is ahead of NOW and not counted. The previous window holds 3 builds (days 8 and 9),
        // hence "1 fewer". RUNNING is not finished, so success is 1/1 = 100.0% against 2/3 =
        // 66.7%, 33.3 points higher, and the build 30 days back is in neither window.
        Dashboard dashboard = compute(7,
                sample("a", NOW - DAY, "SUCCESS", "scm", ""),
                sample("a", NOW - 2 * DAY, "RUNNING", "scm", ""),
                sample("a", NOW + DAY, "FAILURE", "scm", ""),
                sample("a", NOW - 8 * DAY, "SUCCESS", "scm", ""),
                sample("a", NOW - 9 * DAY, "SUCCESS", "scm", ""),
                sample("a", NOW - 9 * DAY, "FAILURE", "scm", ""),
                sample("a", NOW - 30 * DAY, "FAILURE", "scm", ""));
        assertEquals("2", dashboard.kpi.builds);
        assertEquals("1 fewer than the previous 7 days", Texts.english(dashboard.kpi.buildsDelta));
        assertEquals("100.0%", dashboard.kpi.success);
        assertEquals(Texts.both("Success rate is 33.3 points above the previous 7 days.", "成功率比前 7 天高 33.3 个百分点。"),
                dashboard.kpi.successDelta);
        assertEquals("is-ok", dashboard.kpi.successClass);
        // The running build holds the sign although the SUCCESS build started a day later.
        assertEquals("RUNNING", dashboard.sign.result);
        // The page's sign reads the window only; the home sign reads every sample.
        Dashboard finished = compute(7, sample("a", NOW - DAY, "SUCCESS", "scm", ""), sample("a", NOW + DAY, "FAILURE", "scm", ""));
        assertEquals("SUCCESS", finished.sign.result);
        assertEquals("FAILURE", finished.home.result);
    }

    @Test
    void comparisonSentencesCoverEmptyAndOpenEndedWindows() {
        // One build in range and none before gives the "No builds" sentence; days 0 means all time
        // and no comparison.
        assertEquals("No builds in the previous 7 days", Texts.english(compute(7, sample("a", NOW - DAY, "SUCCESS", "scm", "")).kpi.buildsDelta));
        assertEquals("Not compared with the previous window", Texts.english(compute(0, sample("a", NOW - 99 * DAY, "SUCCESS", "scm", "")).kpi.buildsDelta));
        assertEquals(Texts.both("All time. Not compared with the previous window.", "全部时间，不和上一窗口对比。"),
                compute(0, sample("a", NOW - DAY, "SUCCESS", "scm", "")).tabs.get(0).compare);
        // No samples at all marks the dashboard empty.
        assertEquals(true, compute(7).empty);
    }

    @Test
    void failedBuildsAreAttributedToTheirFirstFailedStage() {
        // Newest first: the UNSTABLE build gets "—" despite its FAILED Test stage. The failure
        // with only a passing stage is "Unassigned stage", and the oldest failure is blamed on
        // Test, its first FAILED stage, skipping NOT_EXECUTED Lint and the later Deploy.
        Dashboard dashboard = compute(0,
                sample("ladm-core", NOW - 3 * DAY, "FAILURE", "scm", "",
                        new StageSample("Build", 1000, "SUCCESS"), new StageSample("Lint", 0, "NOT_EXECUTED"),
                        new StageSample("Test", 1000, "FAILED"), new StageSample("Deploy", 1000, "FAILED")),
                sample("ladm-core", NOW - 2 * DAY, "FAILURE", "scm", "", new StageSample("Build", 1000, "SUCCESS")),
                sample("ladm-core", NOW - DAY, "UNSTABLE", "scm", "", new StageSample("Test", 1000, "FAILED")));
        List<Dashboard.BuildRow> recent = dashboard.tabs.get(0).recent;
        assertEquals(List.of("—", "Unassigned stage", "Test"), recent.stream().map(row -> row.failStage).toList());
        assertEquals(true, dashboard.tabs.get(0).hasStages);
    }

    @Test
    void buildsWithoutAnActorAreCountedUnderTheirTrigger() {
        // The two actorless timer builds form a "Timer" row at 1/2 = 50.0%. alice's only build is
        // UNSTABLE, which gives "—". Job a has only the trigger row, so its top person is "—".
        Dashboard dashboard = compute(0,
                sample("a", NOW - DAY, "SUCCESS", "timer", ""),
                sample("a", NOW - DAY, "FAILURE", "timer", ""),
                sample("b", NOW - DAY, "UNSTABLE", "manual", "alice"));
        assertEquals(List.of("Timer", "alice"), dashboard.people.stream().map(Dashboard.PersonRow::getName).toList());
        assertEquals("50.0%", dashboard.people.get(0).successRate);
        assertEquals("—", dashboard.people.get(1).successRate);
        assertEquals("alice", dashboard.others.get(1).topPerson);
        assertEquals("—", dashboard.others.get(0).topPerson);
    }
}
