/*
 * Tests the job index's search and paging and the heatmap's periods, levels and weekday average,
 * using bare samples that differ only in job and start.
 */
package io.jenkins.plugins.buildvalue.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PagingAndHeatmapTest {

    private static BuildSample on(String job, long start) {
        return new BuildSample(job, "", "", "", 1, start, 0, 0, "SUCCESS", "scm", "", List.of());
    }

    @Test
    void jobPagesAreClampedAndSearchIsTrimmedAndCaseInsensitive() {
        List<BuildSample> samples = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Thirty Team/job-NN jobs and an alpha job with two builds, which the index counts as
            // one job with builds 2.
            samples.add(on(String.format("Team/job-%02d", i), 1));
        }
        samples.add(on("alpha", 1));
        samples.add(on("alpha", 2));
        JobIndex index = JobIndex.of(samples);
        assertEquals("alpha", index.all().get(0).fullName);
        assertEquals(2, index.all().get(0).builds);
        // The query is trimmed and matched regardless of case. Page 9 is clamped to the last of 2
        // pages, which shows matches 26 to 30 of 30, so 25 are shown per page.
        JobPage last = index.page("  TEAM/JOB ", 9);
        assertEquals(List.of(2, 2, 26, 30, 30), List.of(last.page, last.pages, last.firstShown, last.lastShown, last.matches));
        assertEquals(1, index.page("team", 0).page);
        // Unfiltered, alpha comes first, putting job-24 26th and on page 2; "job-2" matches job-20
        // to job-29 only. A job not in the index gives page 1.
        assertEquals(2, index.pageOf("Team/job-24", ""));
        assertEquals(1, index.pageOf("Team/job-24", "job-2"));
        assertEquals(1, index.pageOf("missing", ""));
    }

    @Test
    void heatLevelsScaleToTheBusiestDayAndTheWeekdayAverageSkipsWeekendsAndTheFuture() {
        // 2024-01-01 is a Monday. Ten builds fall that day, one on Saturday, and now is Wednesday.
        long monday = LocalDate.of(2024, 1, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        List<BuildSample> samples = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            samples.add(on("a", monday + 3_600_000L));
        }
        samples.add(on("a", monday + 5 * 86_400_000L));
        long wednesday = monday + 2 * 86_400_000L;
        Heatmap heatmap = Heatmap.of(samples, wednesday, ZoneOffset.UTC);
        Heatmap.Grid grid = heatmap.grid(heatmap.period("2024"));
        // Levels scale against the busiest day, 10 builds: 1, 3, 6 and 10 give 1 to 4, and 12
        // stays at 4.
        assertEquals(List.of(0, 1, 2, 3, 4, 4), List.of(grid.level(0), grid.level(1), grid.level(3), grid.level(6), grid.level(10), grid.level(12)));
        // Weekdays up to now are Mon 10, Tue 0 and Wed 0, so 10 / 3 = 3.33; Saturday and the later
        // weekdays are skipped.
        assertEquals("3.33", grid.weekdayAverage());
        // 2024 is a leap year.
        assertEquals(366, grid.getDays().size());
        // A year not offered falls back to "last", which runs from 2023-01-04 to the Wednesday
        // now.
        assertEquals("last", heatmap.period("2023").id);
        assertEquals("2023-01-04", heatmap.getDefaultPeriod().getStart());
        Heatmap single = Heatmap.of(List.of(on("a", monday)), monday, ZoneOffset.UTC);
        // With one build, that day is the busiest, so its count of 1 gives the top level.
        assertEquals(4, single.grid(single.getDefaultPeriod()).level(1));
    }
}
