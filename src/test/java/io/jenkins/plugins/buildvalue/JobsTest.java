/*
 * Drives each user-facing feature end to end: the stats overview and its job picker, one job's
 * page, stage charts, the yearly heatmap, the host machine page, the activity feed, the about page
 * and languages, the home sign, global settings and the development sample feed. Each test loads
 * sample lines and sends specs of the form "[user@]METHOD path [language]". Values that depend on
 * the query are read from the root action or the sign decorator inside the render callback, while
 * that request is being served.
 */
package io.jenkins.plugins.buildvalue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hudson.model.Job;
import hudson.util.FormValidation;

import io.jenkins.plugins.buildvalue.logic.Dashboard;
import io.jenkins.plugins.buildvalue.logic.Heatmap;
import io.jenkins.plugins.buildvalue.logic.JobPage;
import io.jenkins.plugins.buildvalue.logic.Panel;
import io.jenkins.plugins.buildvalue.logic.StatsView;
import io.jenkins.plugins.buildvalue.logic.StatusSign;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jenkins.model.Jenkins;

import org.junit.jupiter.api.Test;
import org.springframework.security.access.AccessDeniedException;

/** One test a job of the plugin, each through the classes as Jenkins joins them. */
class JobsTest extends HostedTest {

    /**
     * Keeps chart order and fails on the first chart whose SVG does not start with "<svg", using
     * that chart's title as the message.
     */
    private static List<String> titles(StatsView view) {
        List<String> titles = new ArrayList<>();
        for (Panel.Chart chart : view.getCharts()) {
            assertTrue(chart.getSvg().startsWith("<svg"), chart.getTitle());
            titles.add(chart.getTitle());
        }
        return titles;
    }

    private HomeSignDecorator decorator() {
        return host.jenkins().getExtensionList(HomeSignDecorator.class).get(0);
    }

    @Test
    void statsOverviewComparesTheRangeWithThePeriodBefore() throws Exception {
        // With days=7 only builds 2 and 3 (2 days and 1 day back) are in range, and build 1 (10
        // days back) falls in the previous 7 days. That gives 2 builds, "1 more" than 1, 1 success
        // of 2 (50.0%) and 2m + 1m = 3m. old/job, 40 days back, is in neither window.
        load(build("team/app", 1, now - 10 * DAY, 60_000, "SUCCESS", "scm", ""),
                build("team/app", 2, now - 2 * DAY, 120_000, "FAILURE", "manual", "alice"),
                build("team/app", 3, now - DAY, 60_000, "SUCCESS", "manual", "bob"),
                build("old/job", 1, now - 40 * DAY, 60_000, "SUCCESS", "timer", ""));
        StatsView view = render("alice@GET /build-stats/?days=7", node -> root().getView());
        List<Panel.Metric> metrics = view.getMetrics();
        assertEquals("Builds", metrics.get(0).getLabel());
        assertEquals("2", metrics.get(0).getValue());
        assertEquals("1 more than the previous 7 days", metrics.get(0).getNote());
        assertEquals("50.0%", metrics.get(1).getValue());
        assertEquals("3m", metrics.get(2).getValue());
        assertEquals("1", metrics.get(3).getValue());
        assertEquals(List.of("Machine hours", "Cumulative time", "Builds per day", "Time of day", "Success rate",
                "Results", "Machine time by job", "Triggers"), titles(view));
        Dashboard dashboard = view.getDashboard();
        assertTrue(dashboard.headline.startsWith("Last 7 days: 2 runs"), dashboard.headline);
        // Compared as sets, so row order is not checked; the actorless scm build lies in the
        // previous window, so no trigger row joins the two actors.
        assertEquals(Set.of("alice", "bob"), Set.copyOf(dashboard.getPeople().stream().map(Dashboard.PersonRow::getName).toList()));
        // old/job has no build in either window and is left out of the job rows.
        assertEquals(List.of("team/app"), dashboard.getOthers().stream().map(Dashboard.JobRow::getName).toList());
        assertFalse(dashboard.getCumRows().isEmpty());
        // The sign takes build 3, the newest in the range, not build 2, which failed.
        assertEquals("SUCCESS", view.getSign().result);
        assertEquals(3, view.getSign().number);
    }

    @Test
    void jobPickerPagesAndItsLinksKeepTheQueryPageAndRange() throws Exception {
        // Thirty job-NN names and one "other". The query "JOB " (the + decodes to a space) matches
        // the 30 job names regardless of case, and page 2 starting at job-25 shows that a page
        // holds 25 entries.
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            lines.add(build(String.format("job-%02d", i), 1, now - HOUR, 1000, "SUCCESS", "scm", ""));
        }
        lines.add(build("other", 1, now - HOUR, 1000, "SUCCESS", "scm", ""));
        host.load(lines, 0);
        render("GET /build-stats/?q=JOB+&p=2&days=30", node -> {
            assertEquals("job-25", root().getView().getJobPage().getEntries().get(0).getFullName());
            // A job link carries the query, page and range unchanged, so going back lands on the
            // same picker page.
            assertEquals("/build-stats/job/job-27/?q=JOB+&p=2&days=30", root().jobUrl("job-27"));
            // Asking for page 1 drops p rather than writing p=1, and keeps q and days.
            assertEquals("/build-stats/?q=JOB+&days=30", root().pagerUrl(1));
            // Clearing the search drops both q and p, because the page number belongs to the old
            // match list.
            assertEquals("/build-stats/?days=30", root().getClearSearchUrl());
            // Range 0 leaves days out entirely and resets the page, keeping only the query.
            assertEquals("/build-stats/?q=JOB+", root().rangeUrl(0));
            return null;
        });
        // Even with zero matches the picker reports one page, so the pager never shows "of 0".
        JobPage none = render("GET /build-stats/?q=nothing", node -> root().getView().getJobPage());
        assertTrue(none.isNoMatches());
        assertEquals(1, none.getPages());
    }

    @Test
    void oneJobsStatsShowItsMetricsRecentBuildsAndPeople() throws Exception {
        load(build("team/app", 1, now - 3 * HOUR, 60_000, "SUCCESS", "manual", "alice"),
                build("team/app", 2, now - 2 * HOUR, 30_000, "FAILURE", "manual", "bob"),
                build("team/lib", 1, now - HOUR, 10_000, "SUCCESS", "scm", ""));
        // A job inside a folder is reached by repeating job/ for each segment, and the search form
        // posts back to that same path.
        StatsView view = render("GET /build-stats/job/team/job/app/", node -> {
            assertEquals("/build-stats/job/team/job/app/", root().getSearchAction());
            return root().getView();
        });
        assertEquals("team/app", view.getSelectedName());
        assertEquals(List.of("Machine time", "Builds", "Success rate", "Failures"),
                view.getMetrics().stream().map(Panel.Metric::getLabel).toList());
        // Two different actors, alice and bob, started the job's builds.
        assertEquals("2 accounts", view.getMetrics().get(1).getNote());
        // Newest first: #2 started an hour after #1.
        assertEquals(List.of("#2", "#1"), view.getSelected().getRecent().stream().map(Dashboard.BuildRow::getLabel).toList());
        assertEquals(List.of("Duration", "Builds per day", "Time of day", "Success rate"), titles(view));
        assertEquals("FAILURE", view.getSign().result);
        // An unknown job gives no selection rather than an error page.
        assertNull(render("GET /build-stats/job/team/job/none/", node -> root().getView()).getSelected());
    }

    @Test
    void pipelineStagesGiveStageChartsForPackageAndTestJobsOnly() throws Exception {
        // Stage lines follow the build line they belong to. docs also has a Build stage yet keeps
        // only the four base charts, so stages alone do not add the stage charts.
        load(build("team/ladm-core", 1, now - 2 * HOUR, 90_000, "FAILURE", "scm", ""),
                stage("Build", 60_000, "SUCCESS"), stage("Test", 30_000, "FAILED"), stage("Deploy", 0, "NOT_EXECUTED"),
                build("team/docs", 1, now - HOUR, 90_000, "SUCCESS", "scm", ""),
                stage("Build", 90_000, "SUCCESS"));
        StatsView ladm = render("GET /build-stats/job/team/job/ladm-core/", node -> root().getView());
        assertEquals(List.of("Duration", "Builds per day", "Time of day", "Success rate", "Stage status",
                "Stage name changes", "Average stage time", "Failed stage"), titles(ladm));
        // Index 6 is "Average stage time", and it names the Build stage as an SVG text node.
        assertTrue(ladm.getCharts().get(6).getSvg().contains(">Build<"));
        assertEquals(4, titles(render("GET /build-stats/job/team/job/docs/", node -> root().getView())).size());
    }

    @Test
    void heatmapCountsTheBuildsOfEachDayOfTheChosenYear() throws Exception {
        // A year already over, so it is listed as its own period beside "last". Starting at noon
        // keeps the +1 h and +2 h builds on the same calendar day, and the fourth build falls on
        // Thursday: 4 builds on 2 days, with at most 3 on one day.
        int year = LocalDate.now().getYear() - 1;
        long wednesday = LocalDate.of(year, 3, 1).with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY)).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        load(build("a", 1, wednesday, 1000, "SUCCESS", "scm", ""),
                build("a", 2, wednesday + HOUR, 1000, "SUCCESS", "scm", ""),
                build("a", 3, wednesday + 2 * HOUR, 1000, "SUCCESS", "scm", ""),
                build("a", 4, wednesday + DAY, 1000, "FAILURE", "scm", ""));
        StatsView view = render("GET /build-stats/?period=" + year, node -> {
            assertEquals("/build-stats/?period=last", root().periodUrl("last"));
            return root().getView();
        });
        Heatmap.Grid heat = view.getHeat();
        assertEquals(Integer.toString(year), heat.getPeriod().getId());
        // "last" is always listed before the year periods.
        assertEquals(List.of("last", Integer.toString(year)), view.getHeatmap().getPeriods().stream().map(Heatmap.Period::getId).toList());
        assertEquals(4, heat.getTotal());
        assertEquals(2, heat.getWithBuilds());
        assertEquals(3, heat.getMax());
        // Rows run from Monday, so Wednesday's is the third.
        assertEquals(3, heat.rows().get(2).getCells().stream().filter(day -> day != null && day.getCount() > 0).mapToInt(Heatmap.Day::getCount).sum());
    }

    @Test
    void hostPageGivesLiveMachineMetricsOnlyWhereOffered() throws Exception {
        // Under the runner's own os.name the machine reading reports unsupported and the computer
        // page is missing; setting a Windows name below turns both on.
        assertEquals("{\"ok\":false,\"supported\":false}", serve("POST /build-stats/machine").getContentAsString());
        assertEquals(404, serve("GET /build-stats/computer/").getStatus());
        String os = System.getProperty("os.name");
        // The property is process-wide, so the finally block restores it for the tests that
        // follow.
        System.setProperty("os.name", "Windows 11");
        try {
            // The machine reading answers only POST.
            assertEquals(405, serve("GET /build-stats/machine").getStatus());
            // The per-core values come only from the PowerShell reading, stubs/powershell in the tests.
            String live = "\\{\"ok\":true,\"cpu\":.*\"cores\":\\[[0-9.]+(,[0-9.]+)*\\],.*";
            String json = serve("POST /build-stats/machine").getContentAsString();
            // The cores array appears only once sampling has produced readings, so the test polls
            // every 100 ms for up to about 10 s; each POST also counts as a poll, which keeps
            // sampling running.
            for (int i = 0; i < 100 && !json.matches(live); i++) {
                Thread.sleep(100);
                json = serve("POST /build-stats/machine").getContentAsString();
            }
            assertTrue(json.matches(live), json);
            assertTrue(json.matches(".*\"memoryTotal\":[0-9]+,.*\"disks\":\\[\\{\"name\".*"), json);
            assertEquals("computer", render("GET /build-stats/computer/", node -> root().getPage()));
            // Switching the setting off makes the reading unsupported again, even under a Windows
            // name.
            BuildValueConfiguration.get().setHostStats(false);
            assertEquals("{\"ok\":false,\"supported\":false}", serve("POST /build-stats/machine").getContentAsString());
        } finally {
            System.setProperty("os.name", os);
        }
    }

    @Test
    void activityListsSignedInUsersRunningBuildsAndTheLastRun() throws Exception {
        load(build("team/app", 1, now - 2 * HOUR, 60_000, "SUCCESS", "scm", ""),
                build("team/app", 2, now - HOUR, 0, "RUNNING", "manual", "carol"),
                build("team/lib", 1, now - 3 * HOUR, 60_000, "SUCCESS", "scm", ""));
        // Posting as erin is enough to list her as signed in, 0s ago.
        String json = serve("erin@POST /build-stats/activity").getContentAsString();
        assertTrue(json.startsWith("{\"ok\":true,\"preview\":false,\"uptime\":\""), json);
        assertTrue(json.contains("{\"name\":\"erin\",\"since\":\"0s\"}"), json);
        // Folder segments are shown joined with " » ". Only the running build is listed, with the
        // actor who started it.
        assertTrue(json.contains("\"builds\":[{\"job\":\"team » app\",\"number\":2,\"user\":\"carol\"}]"), json);
        assertTrue(json.contains("\"lastRun\":{\"job\":\"team » app\",\"number\":2,\"building\":true,\"ago\":\"0s\"}"), json);
        assertEquals(405, serve("erin@GET /build-stats/activity").getStatus());
    }

    @Test
    void signInAndSignOutComeAndGoFromTheActivityUsers() throws Exception {
        // Any request as frank signs him in and "frank@logout" removes him; the anonymous POSTs
        // only read the list.
        serve("frank@GET /");
        assertTrue(serve("POST /build-stats/activity").getContentAsString().contains("\"name\":\"frank\""));
        serve("frank@logout");
        assertFalse(serve("POST /build-stats/activity").getContentAsString().contains("\"name\":\"frank\""));
    }

    @Test
    void artifactDownloadsOfSignedInUsersAppearInTheActivity() throws Exception {
        load(build("team/app", 1, now - HOUR, 60_000, "SUCCESS", "scm", ""));
        // Only the GET of an artifact is recorded with its path; the POST to an artifact path
        // leaves no trace.
        serve("grace@GET /job/team/job/app/1/artifact/out.zip");
        serve("grace@POST /job/team/job/app/1/artifact/posted.zip");
        String json = serve("grace@POST /build-stats/activity").getContentAsString();
        assertTrue(json.contains("{\"user\":\"grace\",\"path\":\"/job/team/job/app/1/artifact/out.zip\",\"ago\":\"0s\"}"), json);
        assertFalse(json.contains("posted.zip"), json);
    }

    @Test
    void aboutPageShowsThePluginVersionAndTheLanguage() throws Exception {
        // The trailing " ja" sets the request's language; without it the code reads "en".
        render("GET /build-stats/about/ ja", node -> {
            assertEquals("about", root().getPage());
            assertEquals("1.2", root().getPluginVersionName());
            assertEquals("abc", root().getPluginVersionBuild());
            assertEquals("ja", root().getCurrentLanguageCode());
            return null;
        });
        assertEquals("en", render("GET /build-stats/about/", node -> root().getCurrentLanguageCode()));
    }

    @Test
    void languageCookieAnswersTheRequestInThatLanguage() throws Exception {
        load(build("team/app", 1, now - HOUR, 60_000, "SUCCESS", "scm", ""));
        render("GET /build-stats/ zh_CN", node -> {
            StatsView view = root().getView();
            assertTrue(root().isChinese());
            assertEquals("zh_CN", root().getCurrentLanguageCode());
            // The stored headline is turned into the request's language by text, so here it begins
            // with the Chinese wording.
            assertTrue(root().text(view.getDashboard().headline).startsWith("全部可见构建"));
            assertEquals("hybrid-ganwanle.jpg", view.getSign().localizedImage());
            return null;
        });
    }

    @Test
    void homeSignShowsTheNewestBuildRunningFirstAndJobPagesTheirOwn() throws Exception {
        // app's build started two hours before lib's but is still running, so the home sign shows
        // app first.
        load(build("team/app", 1, now - 3 * HOUR, 0, "RUNNING", "scm", ""),
                build("team/lib", 1, now - HOUR, 60_000, "UNSTABLE", "scm", ""));
        StatusSign home = render("GET /", node -> decorator().getSign());
        assertEquals("team/app", home.jobFullName);
        assertEquals("RUNNING", home.result);
        assertEquals("/job/team/job/app/1/", home.buildUrl);
        // The same decorator gives "home" on the root page and "job" on a job page.
        assertEquals("home", render("GET /", node -> decorator().getPlace()));
        StatusSign job = render("GET /job/team/job/lib/", node -> decorator().getSign());
        assertEquals("hybrid-ganbuwan.jpg", job.image);
        assertEquals("job", render("GET /job/team/job/lib/", node -> decorator().getPlace()));
        // The stats pages get no sign from the decorator.
        assertFalse(render("GET /build-stats/", node -> decorator().getSign()).present());

        ((Job<?, ?>) host.jenkins().getAllItems(Job.class).get(0)).setReaders(Set.of("henry"));
        // ivan cannot read team/app, so the newest readable build, team/lib's, takes the sign.
        assertEquals("team/lib", render("ivan@GET /", node -> decorator().getSign()).jobFullName);
        host.jenkins().grant("ivan");
        assertFalse(render("ivan@GET /", node -> decorator().getSign()).present());
        BuildValueConfiguration.get().setShowHomeCard(false);
        // With the home card off there is no sign even for henry, who can read team/app.
        assertFalse(render("henry@GET /", node -> decorator().getSign()).present());
    }

    @Test
    void globalSettingsAreCheckedSavedAndReadBack() throws Exception {
        BuildValueConfiguration config = BuildValueConfiguration.get();
        // Without Jenkins.ADMINISTER the form check itself is refused.
        assertThrows(AccessDeniedException.class, () -> config.doCheckMinutesPerFailure("30"));
        host.jenkins().grant("anonymous", Jenkins.ADMINISTER);
        // 480 is the top of the accepted range, 481 is out of range, and text is an error.
        assertEquals(FormValidation.Kind.OK, config.doCheckMinutesPerFailure("480").kind);
        assertEquals("Enter a number of minutes from 0 to 480", config.doCheckMinutesPerFailure("481").getMessage());
        assertEquals(FormValidation.Kind.ERROR, config.doCheckMinutesPerFailure("ten").kind);
        config.setMinutesPerFailure(600);
        config.setShowHomeCard(false);
        // A new instance reads the saved settings back, showing that 600 was stored as the 480
        // cap.
        BuildValueConfiguration reread = new BuildValueConfiguration();
        assertEquals(480, reread.getMinutesPerFailure());
        assertFalse(reread.isShowHomeCard());
    }

    @Test
    void exportedSamplesStandInWhenJenkinsHasNoBuildsInDevelopment() throws Exception {
        // JENKINS_HOME points at temp/home, and the exported file sits in temp/preview/out.
        Path samples = Files.createDirectories(temp.resolve("preview/out")).resolve("samples-159.tsv");
        Files.write(samples, List.of(build("team/app", 7, now - HOUR, 60_000, "SUCCESS", "scm", ""),
                build("team/app", 8, now - 10 * DAY, 60_000, "FAILURE", "scm", "")));
        System.setProperty("JENKINS_HOME", temp.resolve("home").toString());
        try {
            // Without the development flag the file is ignored and the page reports no builds.
            assertTrue(render("GET /build-stats/", node -> root().getView()).isNoBuilds());
            System.setProperty("hudson.Main.development", "true");
            StatsView view = render("GET /build-stats/", node -> root().getView());
            assertEquals("Build records exported for local development.", view.getDashboard().banner);
            // Both exported builds count, the one 10 days back included.
            assertEquals("2", view.getMetrics().get(0).getValue());
            StatusSign sign = render("GET /", node -> decorator().getSign());
            // The home sign comes from the newer sample, #7.
            assertEquals(7, sign.number);
            assertEquals("/job/team/job/app/7/", sign.buildUrl);
        } finally {
            // Both are system properties, so they are cleared for later tests.
            System.clearProperty("hudson.Main.development");
            System.clearProperty("JENKINS_HOME");
        }
    }
}
