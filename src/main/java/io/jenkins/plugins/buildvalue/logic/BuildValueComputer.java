/*
 * Aggregates a list of build samples into one Dashboard. compute splits the samples into a current
 * window and the equally long window just before it, then tallies each with totals. It passes
 * those tallies and the sorted current list to helpers that build SvgCharts markup, table rows and
 * bilingual sentences. Per-job panels repeat the same tallies and charts for each job, pairing its
 * current builds with its own builds from the previous window. The helpers are static and share no
 * mutable state, but fillTrend and pipelineRows rely on compute sorting the current list by start
 * time first.
 */
package io.jenkins.plugins.buildvalue.logic;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 把若干 {@link BuildSample} 聚合成一份 {@link Dashboard}。
 */
public final class BuildValueComputer {

  /** 失败构建找不到失败阶段时使用的标签。 */
  private static final String NO_STAGE = "Unassigned stage";

  /**
   * Palette cycled by index modulo its length: by panel for stage slices, and by colorFor for jobs
   * outside the package and test groups.
   */
  private static final String[] JOB_COLORS =
      {"#50A040", "#3479B0", "#F08048", "#3C74A3", "#A2C7E4", "#9DA0A5"};

  /**
   * Holds only static methods, so no instance is ever created.
   */
  private BuildValueComputer() {}

  /**
   * Builds the whole dashboard. now is epoch milliseconds, days is the window length with zero or
   * less meaning all time, and zone decides calendar days and hours of day. The result mixes
   * totals, trend lines, pies, per-job rows and panels, per-account rows and status signs.
   */
  public static Dashboard compute(List<BuildSample> samples, long now, int days, ZoneId zone,
                                  int minutesPerFailure, String banner) {

    // Clamped to the range 0..480 minutes: -5 becomes 0 and 600 becomes 480.
    int perFail = Math.max(0, Math.min(480, minutesPerFailure));

    // days <= 0 表示「全部时间」；此时不切当前窗口，也不切上一窗口，
    // 全部样本都算作当前窗口，不做环比。
    boolean openEnded = days <= 0;
    // With days = 7 and now = 1_000_000_000, curStart is 395_200_000 and prevStart is another
    // 604_800_000 earlier, at -209_600_000. The long literal makes the product long, so large day
    // counts do not overflow int.
    long curStart = openEnded ? 0L : now - days * 86_400_000L;
    long prevStart = openEnded ? 0L : curStart - days * 86_400_000L;

    // 对比基线取紧挨着的上一个同长度窗口。
    List<BuildSample> current = new ArrayList<>();
    List<BuildSample> previous = new ArrayList<>();
    // Current holds starts in [curStart, now] and previous holds starts in [prevStart, curStart);
    // anything earlier is dropped. In all-time mode curStart is 0, so every non-negative start up
    // to now goes to current and previous stays empty.
    for (BuildSample s : samples) {
      if (s.startMs > now) {
        continue; // 未来时间戳不计入任何窗口。
      }
      if (s.startMs >= curStart) {
        current.add(s);
      } else if (!openEnded && s.startMs >= prevStart) {
        previous.add(s);
      }
    }
    // Ascending start order is required later. fillTrend reads the earliest day from index 0, and
    // byJob lists inherit this order, so pipelineRows can treat each list's last element as the
    // latest build.
    current.sort(Comparator.comparingLong(s -> s.startMs));

    Totals total = totals(current);
    Totals prevTotal = totals(previous);
    // The three group tallies only count jobs for which BuildSample.group returns exactly
    // "package", "test" or "other". A job with any other group value is left out of all three.
    Totals libPack = totals(filter(current, "package"));
    Totals testPack = totals(filter(current, "test"));
    Totals other = totals(filter(current, "other"));

    boolean empty = current.isEmpty();

    String durationNote = wasteNote(total, perFail);

    // Comparison with the previous window is enabled only when the window is bounded, because an
    // all-time window has no previous window.
    Dashboard.Kpi kpi = kpis(days, total, prevTotal, !openEnded);

    // 趋势：按自然日分桶。跨度超过 120 天时改成按周。
    List<String> dayLabels = new ArrayList<>();
    List<Double> dayCounts = new ArrayList<>();
    List<Double> dayHours = new ArrayList<>();
    List<Double> daySuccessRate = new ArrayList<>();
    List<Double> dayDelivered = new ArrayList<>();
    // fillTrend appends one entry per day or week bucket to each of the five lists, so they stay
    // parallel and equal in length.
    fillTrend(current, now, zone, dayLabels, dayCounts, dayHours, daySuccessRate, dayDelivered);

    // 任务分组：按 job 全名合并。
    Map<String, List<BuildSample>> byJob = new LinkedHashMap<>();
    // LinkedHashMap keeps jobs in order of their earliest build, and each job's list stays in
    // ascending start order.
    for (BuildSample s : current) {
      byJob.computeIfAbsent(s.jobFullName, k -> new ArrayList<>()).add(s);
    }

    List<Dashboard.JobPanel> allPanels = allPanels(byJob, previous, now, days, zone, !openEnded);

    List<Dashboard.JobRow> jobRows = pipelineRows(byJob, zone);

    Ledger ledger = timeLedger(current, now, zone);

    String dailyCountChart = dailyCountsChart(current, now, zone);
    String dailyTimeChart = dailyHoursChart(current, now, zone);
    // Start hour of every build in the current window, across all jobs.
    String hourChart = SvgCharts.columns("Time of day",
        hourLabels(current, zone), hourValues(current, zone), "#3479B0");

    String successCount = Integer.toString(total.success);
    String wasteTime = Texts.durations(total.failedDuration + total.abortedDuration);
    List<Dashboard.PersonRow> people = peopleOf(current, zone, true);

    // people.size() counts distinct keys from peopleOf. A blank actor is replaced by its trigger
    // label, so each such label also counts as one account.
    String headline = headline(days, total, libPack, testPack, prevTotal, false)
        + " Triggered by " + people.size() + " accounts.";
    String headlineZh = headline(days, total, libPack, testPack, prevTotal, true)
        + "这些构建由 " + people.size() + " 个账号触发。";

    // windowSign looks only at the current window, while headSign scans every sample passed in,
    // including future and out-of-window ones.
    StatusSign windowSign = signOf(current);
    StatusSign headSign = signOf(samples);

    // The constructor is positional, so the argument order must match its parameters exactly. The
    // two List.of() arguments fill slots with empty lists.
    return new Dashboard(days, banner,
        Texts.both(headline, headlineZh),
        durationNote, kpi,
        // 概览：累计次数、累计机器小时与成功率的折线。
        SvgCharts.line("Cumulative builds", dayLabels, dayCounts, "#3479B0", true, ""),
        SvgCharts.line("Machine hours", dayLabels, dayHours, "#3C74A3", true, "h"),
        SvgCharts.line("Success rate", dayLabels, daySuccessRate, "#50A040", false, "%"),
        resultPie(total), timePie(current), triggerPie(total),
        List.of(),
        List.of(),
        otherSummary(other, byJob),
        jobRows, dailyCountChart, dailyTimeChart, hourChart,
        successCount, wasteTime, people,
        allPanels, ledger.chart, ledger.rows,
        methodHint(days, perFail), windowSign, headSign, empty);
  }

  /** 状态标记：优先取正在跑的构建，否则取最晚开始的一次；没有样本时用空标记。 */
  private static StatusSign signOf(List<BuildSample> samples) {
    // 优先显示正在跑的那一次，否则取最晚的一次。
    BuildSample pick = null;
    // pick tracks the newest running build and latest tracks the newest build of any state.
    BuildSample latest = null;
    for (BuildSample s : samples) {
      // Because the test is >=, a later sample in list order wins ties on equal start times.
      if (s.running() && (pick == null || s.startMs >= pick.startMs)) {
        pick = s;
      }
      if (latest == null || s.startMs >= latest.startMs) {
        latest = s;
      }
    }
    // A running build takes precedence even if a finished build started after it. Example: running
    // build at 100 and finished build at 200 gives the running one.
    BuildSample chosen = pick != null ? pick : latest;
    // Happens only when samples is empty.
    if (chosen == null) {
      return StatusSign.none();
    }
    // 正在跑时标成 RUNNING。
    String key = chosen.running() ? "RUNNING" : chosen.result;
    return StatusSign.of(key, chosen.jobFullName, chosen.number, chosen.buildUrl);
  }

  // 按天（跨度超过 120 天时按周）生成累计次数、累计机器小时、每桶成功率与成功次数。
  private static void fillTrend(List<BuildSample> current, long now, ZoneId zone,
                                List<String> labels, List<Double> counts, List<Double> hours,
                                List<Double> rate, List<Double> delivered) {
    // An empty window leaves all five output lists empty.
    if (current.isEmpty()) {
      return;
    }
    // Index 0 is the earliest start only because compute sorted current beforehand.
    LocalDate first = Instant.ofEpochMilli(current.get(0).startMs).atZone(zone).toLocalDate();
    LocalDate last = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
    // Inclusive day count: both ends on the same day give 1, and 121 calendar days give 121, which
    // switches the step to 7.
    long span = ChronoUnit.DAYS.between(first, last) + 1;
    int step = span > 120 ? 7 : 1;

    // Each bucket covers [d, d + step) in local time. With weekly steps the last bucket can reach
    // past today's date.
    for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(step)) {
      long from = d.atStartOfDay(zone).toInstant().toEpochMilli();
      long to = d.plusDays(step).atStartOfDay(zone).toInstant().toEpochMilli();
      // 累计：截至本桶末为止。
      int cumCount = 0;
      long cumMs = 0;
      int dayBuilds = 0;
      int daySuccess = 0;
      for (BuildSample s : current) {
        // Cumulative values count every sample that started before the bucket ends. Running builds
        // add to the count but not to the hours, because their duration is not final.
        if (s.startMs < to) {
          cumCount++;
          if (!s.running()) {
            cumMs += s.durationMs;
          }
        }
        // Per-bucket success rate uses only finished builds that started inside this bucket.
        if (s.startMs >= from && s.startMs < to && !s.running()) {
          dayBuilds++;
          if ("SUCCESS".equals(s.result)) {
            daySuccess++;
          }
        }
      }
      labels.add(Texts.day(d));
      counts.add((double) cumCount);
      hours.add(cumMs / 3_600_000.0);
      // A bucket with no finished builds gets null, not 0. Example: 3 finished and 2 successes
      // give 100.0 * 2 / 3 = 66.67.
      rate.add(dayBuilds == 0 ? null : 100.0 * daySuccess / dayBuilds);
      delivered.add((double) daySuccess);
    }
  }

  /**
   * Carries the two results of timeLedger together: the chart markup and the table rows.
   */
  private static final class Ledger {
    String chart;
    List<Dashboard.CumRow> rows;
  }

  /**
   * 生成累计耗时：每个周期一行（最新在前），搭配总耗时、成功耗时、失败及中止耗时三条累计折线。
   * 跨度超过 120 天时按周。
   */
  private static Ledger timeLedger(List<BuildSample> current, long now, ZoneId zone) {
    // An empty window still gets a chart built from empty lists, plus no rows.
    Ledger ledger = new Ledger();
    if (current.isEmpty()) {
      ledger.chart = SvgCharts.lines("Cumulative time", List.of(),
          List.of(), "h");
      ledger.rows = List.of();
      return ledger;
    }

    // The earliest start is found by scanning, so this method does not depend on input order.
    long first = Long.MAX_VALUE;
    for (BuildSample s : current) {
      first = Math.min(first, s.startMs);
    }
    LocalDate start = Instant.ofEpochMilli(first).atZone(zone).toLocalDate();
    LocalDate last = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
    long span = ChronoUnit.DAYS.between(start, last) + 1;
    int step = span > 120 ? 7 : 1;

    List<String> labels = new ArrayList<>();
    List<Double> cum = new ArrayList<>();
    List<Double> successCum = new ArrayList<>();
    List<Double> failureCum = new ArrayList<>();
    List<Dashboard.CumRow> rows = new ArrayList<>();

    long allMs = 0;
    long successMs = 0;
    long failureMs = 0;
    // Uses the same day or week stepping rule as fillTrend, so both cumulative views bucket alike
    // for the same span.
    for (LocalDate d = start; !d.isAfter(last); d = d.plusDays(step)) {
      long from = d.atStartOfDay(zone).toInstant().toEpochMilli();
      long to = d.plusDays(step).atStartOfDay(zone).toInstant().toEpochMilli();

      long dayDuration = 0;
      long daySuccess = 0;
      long dayFailure = 0;
      for (BuildSample s : current) {
        if (s.running()) {
          continue; // 构建中不计入累计
        }
        // A sample belongs to a period only if its start lies in [from, to) and not after now.
        if (s.startMs < from || s.startMs >= to || s.startMs > now) {
          continue; // 起始时刻不在本周期内不计入；未来戳不计
        }
        dayDuration += s.durationMs;
        // Results other than SUCCESS, FAILURE and ABORTED, such as UNSTABLE, add only to the
        // period total.
        if ("SUCCESS".equals(s.result)) {
          daySuccess += s.durationMs;
        } else if ("FAILURE".equals(s.result) || "ABORTED".equals(s.result)) {
          // 失败耗时 = 失败与中止的构建耗时之和。
          dayFailure += s.durationMs;
        }
      }

      // Running sums carry across periods, so each row shows totals up to the end of its period.
      allMs += dayDuration;
      successMs += daySuccess;
      failureMs += dayFailure;

      String day = Texts.day(d);
      labels.add(day);
      // Milliseconds to hours: 5_400_000 ms plots as 1.5.
      cum.add(allMs / 3_600_000.0);
      successCum.add(successMs / 3_600_000.0);
      failureCum.add(failureMs / 3_600_000.0);
      rows.add(new Dashboard.CumRow(day,
          Texts.durations(dayDuration),
          Texts.durations(allMs),
          Texts.durations(successMs),
          Texts.durations(failureMs)));
    }

    // Only the table rows are reversed to newest first; the chart series stay oldest first.
    Collections.reverse(rows);
    ledger.rows = List.copyOf(rows);
    ledger.chart = SvgCharts.lines("Cumulative time", labels, List.of(
        new SvgCharts.Series("Total", "#3C74A3", cum),
        new SvgCharts.Series("Success", "#50A040", successCum),
        new SvgCharts.Series("Failure and abort", "#F08048", failureCum)), "h");
    return ledger;
  }

  /**
   * 一个任务分组的视图。
   *
   * @param group 任务分组（package / test / other）
   * @param title 视图标题
   * @param tag 样式标记
   */
  private static List<Dashboard.JobPanel> panels(String group, String title, String tag,
                                                Map<String, List<BuildSample>> byJob,
                                                List<BuildSample> previous,
                                                long nowMillis, int days, ZoneId zone,
                                                boolean compare) {
    // Keeps only jobs in the requested group, keeping byJob's first-appearance order until the
    // sort.
    List<String> names = new ArrayList<>();
    for (String name : byJob.keySet()) {
      if (group.equals(BuildSample.group(name))) {
        names.add(name);
      }
    }
    // 机器执行耗时大的排前面。
    names.sort(Comparator.comparingLong(
        (String n) -> totals(byJob.get(n)).duration).reversed());

    List<Dashboard.JobPanel> out = new ArrayList<>();
    for (String name : names) {
      List<BuildSample> list = byJob.get(name);

      // 每个任务单独取自己在上一窗口的构建。
      List<BuildSample> prevList = new ArrayList<>();
      for (BuildSample s : previous) {
        if (name.equals(s.jobFullName)) {
          prevList.add(s);
        }
      }

      out.add(panel(title, tag, name, list, prevList, nowMillis, days, zone, compare));
    }
    return List.copyOf(out);
  }

  /**
   * Builds one job's panel. The headline numbers come from totals over list, and comparison text
   * comes from the same totals over prevList. The charts cover duration trend, stage averages,
   * stage time share, failed stages, hour of day, daily counts, success rate, stage status grid
   * and stage name changes. It also includes a table of the 12 most recent builds.
   */
  private static Dashboard.JobPanel panel(String title, String tag, String jobName,
                                          List<BuildSample> list, List<BuildSample> prevList,
                                          long nowMillis, int days, ZoneId zone, boolean compare) {
    Totals t = totals(list);
    Totals tPrev = totals(prevList);

    // 执行耗时趋势；最近构建表按开始时间从新到旧。
    List<String> durLabels = new ArrayList<>();
    List<Double> durMinutes = new ArrayList<>();
    // Copy sorted newest first, used only for the recent-builds table.
    List<BuildSample> recent = new ArrayList<>(list);
    recent.sort(Comparator.comparingLong((BuildSample s) -> s.startMs).reversed());

    // Running builds are left out of duration and success-rate trends because they have no final
    // duration or result.
    List<BuildSample> finished = new ArrayList<>();
    for (BuildSample s : list) {
      if (!s.running()) {
        finished.add(s);
      }
    }

    // 耗时趋势：每构建一个点，超过 48 次就改按周取平均。
    String durTitle = BuildSample.shortName(jobName) + " duration";
    // Above 48 finished builds, per-build points give way to weekly averages. Weeks keep the order
    // in which they first appear in finished.
    if (finished.size() > 48) {
      durTitle = BuildSample.shortName(jobName) + " weekly average";
      Map<LocalDate, long[]> wk = new LinkedHashMap<>();
      for (BuildSample s : finished) {
        LocalDate d = Instant.ofEpochMilli(s.startMs).atZone(zone).toLocalDate();
        // Week key is the Monday on or before d. ISO day values run 1 for Monday to 7 for Sunday,
        // so a Wednesday (3) moves back 2 days.
        LocalDate mon = d.minusDays(d.getDayOfWeek().getValue() - 1L);
        long[] bin = wk.computeIfAbsent(mon, k -> new long[2]);
        bin[0] += s.durationMs;
        bin[1]++;
      }
      for (Map.Entry<LocalDate, long[]> en : wk.entrySet()) {
        durLabels.add(Texts.day(en.getKey()));
        // bin[0] is summed ms and bin[1] the count. Two builds totalling 600_000 ms give 300_000 /
        // 60_000 = 5.0 minutes. The double cast comes first, so no integer truncation happens.
        durMinutes.add((double) en.getValue()[0] / en.getValue()[1] / 60_000);
      }
    } else {
      for (BuildSample s : finished) {
        durLabels.add("#" + s.number);
        durMinutes.add(s.durationMs / 60_000.0);
      }
    }

    // stageDur maps stage name to {sum ms, occurrences}, and failStage maps stage name to a
    // failure count. Both keep first-seen order.
    boolean hasStages = false;
    Map<String, long[]> stageDur = new LinkedHashMap<>();
    Map<String, Integer> failStage = new LinkedHashMap<>();
    for (BuildSample s : list) {
      String firstBad = null;
      // 跳过的阶段不计。
      for (StageSample stage : s.stages) {
        if (stage.skipped()) {
          continue;
        }
        // Only stages with positive duration count toward averages and set hasStages. A
        // zero-duration stage can still be the first failed one.
        if (stage.durationMs > 0) {
          hasStages = true;
          long[] bin = stageDur.computeIfAbsent(stage.name, k -> new long[2]);
          bin[0] += stage.durationMs;
          bin[1]++;
        }
        if (firstBad == null && stage.failed()) {
          firstBad = stage.name;
        }
      }
      // Only FAILURE builds add to failStage. If no non-skipped stage failed, the failure goes
      // under NO_STAGE.
      if ("FAILURE".equals(s.result)) {
        String key = firstBad == null ? NO_STAGE : firstBad;
        failStage.merge(key, 1, Integer::sum);
      }
    }

    // 阶段耗时按总和降序。
    List<SvgCharts.Bar> barStages = new ArrayList<>();
    List<SvgCharts.Slice> sliceStages = new ArrayList<>();
    List<Map.Entry<String, long[]>> stageOrder = new ArrayList<>(stageDur.entrySet());
    // Sorted by summed time, largest first. The bar and slice loops both rely on this order to
    // keep the heaviest stages.
    stageOrder.sort(Comparator.comparingLong(
        (Map.Entry<String, long[]> e) -> e.getValue()[0]).reversed());
    int color = 0;
    long totalStageMs = 0;
    for (Map.Entry<String, long[]> en : stageOrder) {
      totalStageMs += en.getValue()[0];
    }
    for (Map.Entry<String, long[]> en : stageOrder) {
      // At most 10 bars. Example: 3 occurrences summing 540_000 ms average 180_000 ms, plotted as
      // 3.0 minutes.
      if (barStages.size() == 10) {
        break;
      }
      long avg = en.getValue()[0] / Math.max(1, en.getValue()[1]);
      barStages.add(new SvgCharts.Bar(en.getKey(), en.getKey(),
          avg / 60_000.0, "avg " + Texts.duration(avg) + " · " + en.getValue()[1]));
    }
    // 取前 8 个阶段各成一块，余下的并成一块；总计作中心耗时。
    long otherMs = 0;
    int shown = 0;
    // The first 8 stages by summed time get their own slice with palette colors. The remaining
    // stages are summed into one slice that is added only when its total is positive.
    for (Map.Entry<String, long[]> en : stageOrder) {
      if (shown < 8) {
        sliceStages.add(new SvgCharts.Slice(en.getKey(), en.getValue()[0],
            JOB_COLORS[color % JOB_COLORS.length], Texts.duration(en.getValue()[0])));
        color++;
        shown++;
      } else {
        otherMs += en.getValue()[0];
      }
    }
    if (otherMs > 0) {
      sliceStages.add(new SvgCharts.Slice("Other stages", otherMs, "#9DA0A5", Texts.duration(otherMs)));
    }

    List<SvgCharts.Slice> failSlices = new ArrayList<>();
    String[] failColors = {"#F08048", "#D07848", "#3479B0", "#3C74A3", "#9DA0A5"};
    int failIdx = 0;
    // Failed-stage slices follow failStage's first-seen order. Colors cycle through the five
    // entries by index.
    for (Map.Entry<String, Integer> en : failStage.entrySet()) {
      failSlices.add(new SvgCharts.Slice(en.getKey(), en.getValue(),
          failColors[failIdx % failColors.length], en.getValue() + " runs"));
      failIdx++;
    }

    // 最近 12 次构建；失败的构建标出第一个失败阶段。
    List<Dashboard.BuildRow> trendRows = new ArrayList<>();
    // Up to 12 newest builds; fewer if the job has fewer.
    int limit = Math.min(12, recent.size());
    for (int i = 0; i < limit; i++) {
      BuildSample s = recent.get(i);
      String stage = "—";
      // This scan checks every stage in order, skipped or not, and takes the first failed one.
      // Failures without a failed stage show NO_STAGE, and other results show a dash.
      if ("FAILURE".equals(s.result)) {
        stage = NO_STAGE;
        for (StageSample st : s.stages) {
          if (st.failed()) {
            stage = st.name;
            break;
          }
        }
      }
      trendRows.add(new Dashboard.BuildRow(s.buildUrl, s.label(),
          Texts.resultLabel(s.result), Texts.resultClass(s.result),
          s.running() ? Texts.both("Running", "进行中") : Texts.durations(s.durationMs),
          stage, Texts.when(s.startMs, zone), s.actor));
    }

    String appName = BuildSample.shortName(jobName);
    // The constructor is positional. The job URL comes from the first build in list, and the
    // average uses integer ms division by completed builds. The stage-time donut center shows
    // summed stage time in hours.
    return new Dashboard.JobPanel(title, tag, jobName,
        list.isEmpty() ? "" : list.get(0).jobUrl,
        String.valueOf(t.builds),
        t.completed == 0 ? "—" : Texts.durations(t.duration / t.completed),
        Texts.percent(t.success, t.completed),
        String.valueOf(t.failure),
        Texts.durations(t.duration),
        jobCompare(days, t, tPrev, compare),
        SvgCharts.line(durTitle, durLabels, durMinutes, "#3479B0", false, "m"),
        SvgCharts.bars(appName + " stage average", barStages),
        SvgCharts.donut("Stage time", totalStageMs == 0 ? "0" : Texts.num(totalStageMs / 3_600_000.0), "h", sliceStages),
        SvgCharts.donut("Failed stage", String.valueOf(t.failure), "failed", failSlices),
        hasStages, List.copyOf(trendRows),
        SvgCharts.columns("Time of day", hourLabels(list, zone), hourValues(list, zone), "#3479B0"),
        dailyCountsChart(list, nowMillis, zone),
        rateSeries(finished, zone),
        stageDots(list),
        scriptChanges(list, zone),
        peopleOf(list, zone, false), signOf(list));
  }

  /** 成功率走势：每次构建一个点（成功 100，否则 0）；超过 48 次时改为按周的成功率。 */
  private static String rateSeries(List<BuildSample> finished, ZoneId zone) {
    // Uses the same 48-build threshold and Monday week keys as the duration trend in panel, so
    // both charts switch together.
    List<String> labels = new ArrayList<>();
    List<Double> values = new ArrayList<>();
    if (finished.size() > 48) {
      Map<LocalDate, int[]> bins = new LinkedHashMap<>();
      for (BuildSample s : finished) {
        LocalDate d = Instant.ofEpochMilli(s.startMs).atZone(zone).toLocalDate();
        LocalDate mon = d.minusDays(d.getDayOfWeek().getValue() - 1L);
        int[] bin = bins.computeIfAbsent(mon, k -> new int[2]);
        bin[1]++;
        if ("SUCCESS".equals(s.result)) {
          bin[0]++;
        }
      }
      for (Map.Entry<LocalDate, int[]> en : bins.entrySet()) {
        labels.add(Texts.day(en.getKey()));
        // Weekly rate as a percentage: 5 finished builds with 4 successes give 80.0.
        values.add(100.0 * en.getValue()[0] / en.getValue()[1]);
      }
    } else {
      for (BuildSample s : finished) {
        labels.add("#" + s.number);
        values.add("SUCCESS".equals(s.result) ? 100.0 : 0.0);
      }
    }
    return SvgCharts.line("Success rate", labels, values, "#50A040", false, "%");
  }

  // 每次构建一列、每个阶段一行，填成该阶段的状态；最近的构建在右侧。
  private static String stageDots(List<BuildSample> list) {
    // Only builds that report stages become columns.
    List<BuildSample> withStages = new ArrayList<>();
    for (BuildSample s : list) {
      if (!s.stages.isEmpty()) {
        withStages.add(s);
      }
    }
    withStages.sort(Comparator.comparingLong(s -> s.startMs));
    if (withStages.isEmpty()) {
      return SvgCharts.empty("Stage status");
    }
    // 列太多就只画最近的 36 次。
    if (withStages.size() > 36) {
      // Keeps the 36 most recent columns; because the list is ascending, they are the last 36
      // entries.
      withStages = new ArrayList<>(withStages.subList(withStages.size() - 36, withStages.size()));
    }

    List<String> stages = new ArrayList<>();
    for (BuildSample s : withStages) {
      for (StageSample st : s.stages) {
        // Rows are stage names in first-seen order across the kept builds, capped at 14. Names
        // past the cap are not drawn.
        if (!stages.contains(st.name) && stages.size() < 14) {
          stages.add(st.name);
        }
      }
    }
    List<String> labels = new ArrayList<>();
    // cells.get(i) is the row for stages.get(i), and gets one entry per build column, in the same
    // order as labels.
    List<List<String>> cells = new ArrayList<>();
    for (int i = 0; i < stages.size(); i++) {
      cells.add(new ArrayList<>());
    }
    for (BuildSample s : withStages) {
      labels.add("#" + s.number);
      // 同名阶段取最后一次出现的状态。
      Map<String, String> byName = new LinkedHashMap<>();
      for (StageSample st : s.stages) {
        byName.put(st.name, st.status);
      }
      for (int i = 0; i < stages.size(); i++) {
        // A build that lacks a row's stage gets an empty status string in that cell.
        cells.get(i).add(byName.getOrDefault(stages.get(i), ""));
      }
    }
    return SvgCharts.statusDots("Stage status", labels, stages, cells);
  }

  // 阶段名集合相邻两次不同，该周计数加一。以最早一次为起点。
  private static String scriptChanges(List<BuildSample> list, ZoneId zone) {
    // Compares each build's stage-name set with that of the previous build that had stages. Builds
    // with no stages are skipped and do not reset the comparison.
    List<BuildSample> sorted = new ArrayList<>(list);
    sorted.sort(Comparator.comparingLong(s -> s.startMs));
    Map<LocalDate, Integer> bins = new LinkedHashMap<>();
    Set<String> prev = null;
    for (BuildSample s : sorted) {
      if (s.stages.isEmpty()) {
        continue;
      }
      Set<String> now = new LinkedHashSet<>();
      for (StageSample st : s.stages) {
        now.add(st.name);
      }
      LocalDate d = Instant.ofEpochMilli(s.startMs).atZone(zone).toLocalDate();
      LocalDate mon = d.minusDays(d.getDayOfWeek().getValue() - 1L);
      // Every week that has a build with stages gets a bin starting at 0, so quiet weeks still
      // appear between changes.
      bins.putIfAbsent(mon, 0);
      // Set equality ignores order: {a, b} then {b, a} adds nothing, while {a, b} then {a, b, c}
      // adds 1 to that build's week. The earliest build only sets the baseline.
      if (prev != null && !prev.equals(now)) {
        bins.merge(mon, 1, Integer::sum);
      }
      prev = now;
    }
    List<String> labels = new ArrayList<>();
    List<Double> values = new ArrayList<>();
    for (Map.Entry<LocalDate, Integer> en : bins.entrySet()) {
      labels.add(Texts.day(en.getKey()));
      values.add((double) en.getValue());
    }
    // When no week has a change, an empty chart is returned instead of flat columns.
    boolean flat = values.stream().allMatch(v -> v == 0);
    if (flat) {
      return SvgCharts.empty("Stage name changes");
    }
    return SvgCharts.columns("Stage name changes", labels, values, "#F08048");
  }

  /** 每个任务一个 Panel，按机器耗时从高到低。 */
  private static List<Dashboard.JobPanel> allPanels(Map<String, List<BuildSample>> byJob,
                                                    List<BuildSample> previous,
                                                    long nowMillis, int days, ZoneId zone,
                                                    boolean compare) {
    // Sorted by total machine time, largest first. List.sort is stable, so ties keep byJob's
    // first-appearance order.
    List<String> names = new ArrayList<>(byJob.keySet());
    names.sort(Comparator.comparingLong(
        (String n) -> totals(byJob.get(n)).duration).reversed());
    List<Dashboard.JobPanel> out = new ArrayList<>();
    for (String name : names) {
      String grp = BuildSample.group(name);
      // Title and style tag are chosen from the job's group, and any group other than package or
      // test falls through to the third choice.
      String title = "package".equals(grp) ? "LADM package"
          : "test".equals(grp) ? "LADM test" : "Pipeline";
      String tag = "package".equals(grp) ? "is-pack"
          : "test".equals(grp) ? "is-test" : "is-other";
      List<BuildSample> prevList = new ArrayList<>();
      for (BuildSample s : previous) {
        if (name.equals(s.jobFullName)) {
          prevList.add(s);
        }
      }
      out.add(panel(title, tag, name, byJob.get(name), prevList, nowMillis, days, zone, compare));
    }
    return List.copyOf(out);
  }

  /** 每个任务一行，按构建次数由多到少。 */
  private static List<Dashboard.JobRow> pipelineRows(Map<String, List<BuildSample>> byJob, ZoneId zone) {
    // Lists in byJob are never empty because entries are created only when a sample is added.
    List<Dashboard.JobRow> out = new ArrayList<>();
    for (Map.Entry<String, List<BuildSample>> e : byJob.entrySet()) {
      List<BuildSample> list = e.getValue();
      Totals t = totals(list);
      // Last element is the latest build, since byJob lists follow current's ascending start
      // order.
      BuildSample last = list.get(list.size() - 1);
      out.add(new Dashboard.JobRow(last.jobUrl, e.getKey(), t.builds,
          Texts.durations(t.duration),
          t.completed == 0 ? "—" : Texts.durations(t.duration / t.completed),
          Texts.percent(t.success, t.completed), t.failure,
          Texts.resultLabel(last.result), Texts.resultClass(last.result),
          Texts.when(last.startMs, zone), t.aborted,
          Texts.durations(t.failedDuration + t.abortedDuration),
          topPerson(list)));
    }
    // Stable sort, so jobs with equal build counts keep first-appearance order.
    out.sort(Comparator.comparingInt((Dashboard.JobRow r) -> r.builds).reversed());
    return List.copyOf(out);
  }

  /**
   * 按自然日统计成功、失败、中止的构建次数；超过 45 天时按每 7 天合并成周。
   */
  private static String dailyCountsChart(List<BuildSample> samples, long nowMillis, ZoneId zone) {
    // byDay gives one bin per calendar day from the earliest start through now's date.
    DailyBins bins = byDay(samples, nowMillis, zone);

    // Above 45 day bins the chart folds into weeks; for example, 50 day bins become 8 groups.
    boolean folded = bins.labels.size() > 45;
    if (folded) {
      bins = foldWeeks(bins);
    }

    return SvgCharts.stacked(folded ? "Builds per week" : "Builds per day",
        bins.labels,
        List.of(
            new SvgCharts.Series("Success", "#50A040", bins.success),
            new SvgCharts.Series("Failure", "#F08048", bins.failure),
            new SvgCharts.Series("Aborted", "#9DA0A5", bins.aborted)), "");
  }

  /** 把日分桶每 7 个合并成周视图。 */
  private static DailyBins foldWeeks(DailyBins bins) {
    DailyBins out = new DailyBins();
    // Groups of 7 consecutive bins start at the first day, so the last group can be short. With 50
    // bins the groups are 7 full ones plus one single day, each labelled with its first day.
    for (int i = 0; i < bins.labels.size(); i += 7) {
      int end = Math.min(bins.labels.size(), i + 7);
      double all = 0;
      double pass = 0;
      double fail = 0;
      double abort = 0;
      double hours = 0;
      for (int j = i; j < end; j++) {
        all += bins.all.get(j);
        pass += bins.success.get(j);
        fail += bins.failure.get(j);
        abort += bins.aborted.get(j);
        hours += bins.hours.get(j);
      }
      out.labels.add(bins.labels.get(i));
      out.all.add(all);
      out.success.add(pass);
      out.failure.add(fail);
      out.aborted.add(abort);
      out.hours.add(hours);
    }
    return out;
  }

  /**
   * 每天的机器执行小时数。
   */
  private static String dailyHoursChart(List<BuildSample> samples, long nowMillis, ZoneId zone) {
    // One point per calendar day, including days with 0 hours, ending at now's date.
    DailyBins bins = byDay(samples, nowMillis, zone);
    return SvgCharts.line("Machine hours per day", bins.labels, bins.hours, "#3479B0", true, "h");
  }

  /**
   * Always the 24 labels "00" to "23"; the arguments do not affect the result.
   */
  private static List<String> hourLabels(List<BuildSample> samples, ZoneId zone) {
    List<String> labels = new ArrayList<>();
    for (int h = 0; h < 24; h++) {
      labels.add(String.format("%02d", h));
    }
    return labels;
  }

  private static List<Double> hourValues(List<BuildSample> samples, ZoneId zone) {
    int[] counts = new int[24];
    for (BuildSample s : samples) {
      // Start hour in the given zone, 0..23, so each sample lands in exactly one of the 24
      // counters, running or not.
      counts[Instant.ofEpochMilli(s.startMs).atZone(zone).getHour()]++;
    }
    List<Double> out = new ArrayList<>();
    for (int c : counts) {
      out.add((double) c);
    }
    return out;
  }

  private static String peopleBars(List<Dashboard.PersonRow> people) {
    List<SvgCharts.Bar> bars = new ArrayList<>();
    // At most the first 12 people, in the order given.
    int limit = Math.min(people.size(), 12);
    for (int i = 0; i < limit; i++) {
      Dashboard.PersonRow p = people.get(i);
      bars.add(new SvgCharts.Bar(p.name, p.name, p.builds, p.builds + " runs"));
    }
    return SvgCharts.bars("Triggers", bars);
  }

  /**
   * Parallel lists indexed by bin; every method that fills one appends to all six together,
   * keeping them equal in length.
   */
  private static final class DailyBins {
    final List<String> labels = new ArrayList<>();
    final List<Double> all = new ArrayList<>();
    final List<Double> success = new ArrayList<>();
    final List<Double> failure = new ArrayList<>();
    final List<Double> aborted = new ArrayList<>();
    final List<Double> hours = new ArrayList<>();
  }

  /**
   * Bins every calendar day from the earliest start through now's date, so days without builds
   * stay 0. Slots are 0 all, 1 success, 2 failure and 3 aborted.
   */
  private static DailyBins byDay(List<BuildSample> samples, long nowMillis, ZoneId zone) {
    DailyBins out = new DailyBins();
    if (samples.isEmpty()) {
      return out;
    }
    long first = Long.MAX_VALUE;
    for (BuildSample s : samples) {
      first = Math.min(first, s.startMs);
    }
    LocalDate start = Instant.ofEpochMilli(first).atZone(zone).toLocalDate();
    LocalDate end = Instant.ofEpochMilli(nowMillis).atZone(zone).toLocalDate();

    Map<LocalDate, int[]> bins = new LinkedHashMap<>();
    Map<LocalDate, Long> hourMs = new LinkedHashMap<>();
    // Pre-creating every day in the range is what makes empty days show as zeros.
    for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
      bins.put(d, new int[4]);
      hourMs.put(d, 0L);
    }
    for (BuildSample s : samples) {
      // Future starts are skipped. The null check below also drops any date outside the prepared
      // range.
      if (s.startMs > nowMillis) {
        continue;
      }
      LocalDate d = Instant.ofEpochMilli(s.startMs).atZone(zone).toLocalDate();
      int[] bin = bins.get(d);
      if (bin == null) {
        continue;
      }
      bin[0]++;
      if ("SUCCESS".equals(s.result)) {
        bin[1]++;
      } else if ("FAILURE".equals(s.result)) {
        bin[2]++;
      } else if ("ABORTED".equals(s.result)) {
        bin[3]++;
      }
      // Running builds count in the all slot but add no hours.
      if (!s.running()) {
        hourMs.put(d, hourMs.get(d) + s.durationMs);
      }
    }
    for (Map.Entry<LocalDate, int[]> en : bins.entrySet()) {
      int[] bin = en.getValue();
      out.labels.add(Texts.day(en.getKey()));
      out.all.add((double) bin[0]);
      out.success.add((double) bin[1]);
      out.failure.add((double) bin[2]);
      out.aborted.add((double) bin[3]);
      out.hours.add(hourMs.get(en.getKey()) / 3_600_000.0);
    }
    return out;
  }

  /**
   * 时间分布：按本地时刻（时）分桶统计构建启动次数。桶固定 0~23。
   */
  private static String hourChart(List<BuildSample> samples, ZoneId zone, String title) {
    // Same start-hour counting as hourLabels with hourValues, but returns the finished column
    // chart with the given title.
    int[] bins = new int[24];
    for (BuildSample s : samples) {
      bins[Instant.ofEpochMilli(s.startMs).atZone(zone).getHour()]++;
    }

    List<String> labels = new ArrayList<>();
    List<Double> counts = new ArrayList<>();
    for (int h = 0; h < 24; h++) {
      labels.add(String.format("%02d", h));
      counts.add((double) bins[h]);
    }
    return SvgCharts.columns(title, labels, counts, "#3479B0");
  }

  private static List<Dashboard.PersonRow> peopleOf(List<BuildSample> samples, ZoneId zone,
                                                    boolean jobs) {
    // slot: 0=次数 1=成功 2=失败 3=中止 4=执行耗时 5=最近。
    Map<String, long[]> agg = new LinkedHashMap<>();
    Map<String, LinkedHashSet<String>> jobsBy = new LinkedHashMap<>();
    for (BuildSample s : samples) {
      // A blank actor is grouped under the label of its trigger, so builds without an account
      // still get a row.
      String who = s.actor.isBlank() ? Texts.triggerLabel(s.trigger) : s.actor;
      long[] row = agg.computeIfAbsent(who, k -> new long[6]);
      row[0]++;
      if ("SUCCESS".equals(s.result)) {
        row[1]++;
      } else if ("FAILURE".equals(s.result)) {
        row[2]++;
      } else if ("ABORTED".equals(s.result)) {
        row[3]++;
      }
      if (!s.running()) {
        row[4] += s.durationMs;
      }
      // Slot 5 keeps the latest start time seen for this person.
      row[5] = Math.max(row[5], s.startMs);
      if (jobs) {
        jobsBy.computeIfAbsent(who, k -> new LinkedHashSet<>()).add(s.jobFullName);
      }
    }

    List<String> names = new ArrayList<>(agg.keySet());
    // 按次数从多到少。
    names.sort(Comparator.comparingLong((String n) -> agg.get(n)[0]).reversed());

    List<Dashboard.PersonRow> out = new ArrayList<>();
    for (String who : names) {
      long[] row = agg.get(who);
      // Completed here is success plus failure plus aborted only, so UNSTABLE is left out.
      // Example: 3 success, 1 failure and 1 unstable pass 3 and 4 to Texts.percent.
      int completed = (int) (row[1] + row[2] + row[3]);
      List<Dashboard.JobLink> jobLinks = new ArrayList<>();
      // Job links are collected only when jobs is true. Otherwise every row gets an empty list.
      if (jobs && jobsBy.get(who) != null) {
        for (String j : jobsBy.get(who)) {
          jobLinks.add(new Dashboard.JobLink(j));
        }
      }
      out.add(new Dashboard.PersonRow(
          who,
          (int) row[0],
          (int) row[1],
          (int) row[2],
          (int) row[3],
          Texts.durations(row[4]),
          Texts.percent((int) row[1], completed),
          Texts.when(row[5], zone), List.copyOf(jobLinks)));
    }
    return List.copyOf(out);
  }

  private static String topPerson(List<BuildSample> samples) {
    Map<String, Integer> count = new LinkedHashMap<>();
    for (BuildSample s : samples) {
      // Blank actors are ignored, so a job triggered only by non-user causes returns an empty
      // string.
      if (!s.actor.isBlank()) {
        count.merge(s.actor, 1, Integer::sum);
      }
    }
    String best = "";
    int n = 0;
    for (Map.Entry<String, Integer> en : count.entrySet()) {
      // Strict greater-than means the actor seen first wins a tie in count.
      if (en.getValue() > n) {
        n = en.getValue();
        best = en.getKey();
      }
    }
    return best;
  }

  /**
   * 结果饼：成功、失败、不稳定、中止、构建中各一块。
   */
  private static String resultPie(Totals total) {
    // Each slice is sized by its count. Finished builds with other result strings fall into no
    // slice, so the center total can exceed the slice sum.
    List<SvgCharts.Slice> slices = new ArrayList<>();
    slices.add(new SvgCharts.Slice("Success", total.success, "#50A040", total.success + " runs"));
    slices.add(new SvgCharts.Slice("Failure", total.failure, "#F08048", total.failure + " runs"));
    slices.add(new SvgCharts.Slice("Unstable", total.unstable, "#D07848", total.unstable + " runs"));
    slices.add(new SvgCharts.Slice("Aborted", total.aborted, "#9DA0A5", total.aborted + " runs"));
    slices.add(new SvgCharts.Slice("Running", total.running, "#3479B0", total.running + " runs"));
    return SvgCharts.donut("Results", String.valueOf(total.builds), "runs", slices);
  }

  /**
   * 概览饼：机器时间按任务 top6 + 余项归并，配色见 {@link #colorFor}。
   * 构建中的样本不计入。
   */
  private static String timePie(List<BuildSample> samples) {
    // Time is keyed by short name, so jobs sharing a short name merge into one slice. jobFull
    // keeps the first full name seen, which colorFor uses for the color.
    Map<String, Long> byJob = new LinkedHashMap<>();
    Map<String, String> jobFull = new LinkedHashMap<>();
    for (BuildSample s : samples) {
      if (s.running()) {
        continue;
      }
      String name = BuildSample.shortName(s.jobFullName);
      byJob.merge(name, s.durationMs, Long::sum);
      jobFull.putIfAbsent(name, s.jobFullName);
    }
    List<Map.Entry<String, Long>> order = new ArrayList<>(byJob.entrySet());
    order.sort(Comparator.comparingLong(
        (Map.Entry<String, Long> en) -> en.getValue()).reversed());

    List<SvgCharts.Slice> slices = new ArrayList<>();
    long otherMs = 0;
    int color = 0;
    long total = 0;
    for (Map.Entry<String, Long> en : order) {
      total += en.getValue();
    }
    // The six largest jobs get their own slice, and the rest are summed into one slice added only
    // when positive. The color index advances only for shown slices.
    for (int i = 0; i < order.size(); i++) {
      Map.Entry<String, Long> en = order.get(i);
      if (i < 6) {
        slices.add(new SvgCharts.Slice(en.getKey(), en.getValue(),
            colorFor(jobFull.get(en.getKey()), color++),
            Texts.duration(en.getValue())));
      } else {
        otherMs += en.getValue();
      }
    }
    if (otherMs > 0) {
      slices.add(new SvgCharts.Slice("Other jobs", otherMs, "#9DA0A5", Texts.duration(otherMs)));
    }
    // Center value in hours: 7_200_000 ms shows as 2.
    String machine = total == 0 ? "0" : Texts.num(total / 3_600_000.0);
    return SvgCharts.donut("Machine time", machine, "h", slices);
  }

  /** 触发方式饼：总次数 = 各来源之和。 */
  private static String triggerPie(Totals t) {
    // totals puts every build into exactly one trigger bucket through its default branch, so the
    // slices always add up to t.builds.
    List<SvgCharts.Slice> slices = new ArrayList<>();
    slices.add(new SvgCharts.Slice("Manual", t.manual, "#3479B0", t.manual + " runs"));
    slices.add(new SvgCharts.Slice("Commit", t.scm, "#50A040", t.scm + " runs"));
    slices.add(new SvgCharts.Slice("Timer", t.timer, "#F08048", t.timer + " runs"));
    slices.add(new SvgCharts.Slice("Upstream", t.upstream, "#3C74A3", t.upstream + " runs"));
    slices.add(new SvgCharts.Slice("Other", t.otherTrigger, "#9DA0A5", t.otherTrigger + " runs"));
    return SvgCharts.donut("Trigger", String.valueOf(t.builds), "runs", slices);
  }

  /** 任务→色：整包组蓝、测试组橙；其余按下标从基础色序列里取。 */
  private static String colorFor(String jobFull, int index) {
    // Package and test jobs get a fixed color regardless of index. Only other jobs use the palette
    // position passed in.
    String group = BuildSample.group(jobFull);
    if ("package".equals(group)) {
      return "#3C74A3";
    }
    if ("test".equals(group)) {
      return "#F08048";
    }
    return JOB_COLORS[index % JOB_COLORS.length];
  }

  /**
   * 概览顶部的自然语言总结；zh 为 true 时输出中文。有天数窗口时附上成功率环比。
   */
  private static String headline(int days, Totals total, Totals lib, Totals test,
                                 Totals previous, boolean zh) {
    // English and Chinese text are built in the same pass. Only zh chooses the wording, number
    // formatting and punctuation.
    StringBuilder sb = new StringBuilder();
    if (days <= 0) {
      sb.append(zh ? "全部可见构建" : "All visible builds");
    } else {
      sb.append(zh ? "近 " + days + " 天" : "Last " + days + " days");
    }
    sb.append(zh ? "共 " + total.builds + " 次，机器执行 " + Texts.duration(total.duration, true)
        + "，排队 " + Texts.duration(total.queue, true)
        : ": " + total.builds + " runs, machine time " + Texts.duration(total.duration)
            + ", queue " + Texts.duration(total.queue));
    sb.append(zh ? "。" : ". ");

    // The package and test sentences appear only when that group has builds. The average shows a
    // dash when every build is still running.
    if (lib.builds > 0) {
      String avg = lib.completed == 0 ? "—" : Texts.duration(lib.duration / lib.completed, zh);
      sb.append(zh ? "LADM 2.0 整包 " + lib.builds + " 次，平均 "
          + avg + "，成功率 " + Texts.percent(lib.success, lib.completed) + "。"
          : "LADM 2.0 package " + lib.builds + " runs, average " + avg
              + ", success rate " + Texts.percent(lib.success, lib.completed) + ". ");
    }
    if (test.builds > 0) {
      sb.append(zh ? "测试包 " + test.builds + " 次，成功率 "
          + Texts.percent(test.success, test.completed) + "。"
          : "Test package " + test.builds + " runs, success rate "
              + Texts.percent(test.success, test.completed) + ". ");
    }

    sb.append(zh ? "成功 " + total.success + " 次。" : "Success " + total.success + ". ");
    sb.append(zh
        ? "失败耗时 " + Texts.duration(total.failedDuration, true) + "。"
        : "Failure time " + Texts.duration(total.failedDuration) + ".");

    // rateSentence already returns an empty string for days <= 0, and this guard keeps the same
    // rule here.
    if (days > 0) {
      // 有天数窗口时补上成功率环比。
      sb.append(rateSentence(days, total, previous, zh));
    }
    return sb.toString();
  }

  /**
   * Reports the failure and abort time from the totals; the second argument does not change the
   * text.
   */
  private static String wasteNote(Totals total, int perFailMinutes) {
    return Texts.both(
        "Failure time " + Texts.duration(total.failedDuration) + ", abort time "
            + Texts.duration(total.abortedDuration) + ".",
        "失败耗时 " + Texts.duration(total.failedDuration, true)
            + "，中止耗时 " + Texts.duration(total.abortedDuration, true) + "。");
  }

  private static Dashboard.Kpi kpis(int days, Totals total, Totals previous, boolean compare) {
    String avgClass = "";
    String rateClass = "";
    // Classes are set only when comparing and both windows have finished builds. Otherwise they
    // stay empty strings.
    if (compare && total.completed > 0 && previous.completed > 0) {
      // Averages are integer ms per finished build; a lower average than before is marked is-ok.
      long avg = total.duration / total.completed;
      long prevAvg = previous.duration / previous.completed;
      if (avg < prevAvg) {
        avgClass = "is-ok";
      } else if (avg > prevAvg) {
        avgClass = "is-bad";
      }
      double rate = (double) total.success / total.completed;
      double prevRate = (double) previous.success / previous.completed;
      // The 0.0005 tolerance is 0.05 percentage points, the same level threshold rateSentence
      // uses. Example: 0.9003 against 0.9 stays neutral.
      if (rate > prevRate + 0.0005) {
        rateClass = "is-ok";
      } else if (rate < prevRate - 0.0005) {
        rateClass = "is-bad";
      }
    }

    // The Kpi constructor is positional. Leading spaces of the English comparison sentences are
    // stripped because here they start a field rather than follow a sentence.
    return new Dashboard.Kpi(
        String.valueOf(total.builds),
        countSentence(days, total.builds, previous.builds, compare),
        Texts.durations(total.duration),
        Texts.both(avgSentence(days, total, previous, compare, false).stripLeading(),
            avgSentence(days, total, previous, compare, true).stripLeading()),
        avgClass,
        Texts.duration(total.queue),
        Texts.percent(total.success, total.completed),
        Texts.both(rateSentence(days, total, previous, false).stripLeading(),
            rateSentence(days, total, previous, true).stripLeading()),
        rateClass);
  }

  private static String jobCompare(int days, Totals total, Totals previous, boolean ready) {
    // ready is false only for all-time windows, which have nothing to compare against.
    if (!ready) {
      return Texts.both("All time. Not compared with the previous window.", "全部时间，不和上一窗口对比。");
    }
    // Either window lacking finished builds gives one notice instead of two partial sentences.
    if (previous.completed == 0 || total.completed == 0) {
      return Texts.both(
          "The previous " + days + " days do not have enough finished builds to compare.",
          "前 " + days + " 天没有足够的完成记录，暂不对比。");
    }
    // The rate and average sentences are concatenated, relying on each English sentence's leading
    // space to separate them.
    String en = rateSentence(days, total, previous, false)
        + avgSentence(days, total, previous, ready, false);
    String zh = rateSentence(days, total, previous, true)
        + avgSentence(days, total, previous, ready, true);
    return Texts.both(en.stripLeading(), zh.stripLeading());
  }

  private static String countSentence(int days, int builds, int previous, boolean compare) {
    if (!compare) {
      return Texts.both("Not compared with the previous window", "不和上一窗口对比");
    }
    // An empty previous window is reported as such rather than as a difference from zero.
    if (previous == 0) {
      return Texts.both("No builds in the previous " + days + " days",
          "前 " + days + " 天没有记录");
    }
    // Example: 12 builds against 9 gives "3 more", and 9 against 12 gives "3 fewer".
    int diff = builds - previous;
    if (diff == 0) {
      return Texts.both("Same as the previous " + days + " days", "与前 " + days + " 天相同");
    }
    if (diff > 0) {
      return Texts.both(diff + " more than the previous " + days + " days",
          "比前 " + days + " 天多 " + diff + " 次");
    }
    return Texts.both((-diff) + " fewer than the previous " + days + " days",
        "比前 " + days + " 天少 " + (-diff) + " 次");
  }

  /**
   * 成功率与上一窗口的对比句。英文句子以空格开头，便于接在上一句后面。
   */
  private static String rateSentence(int days, Totals total, Totals previous, boolean zh) {
    // Chinese sentences have no leading space, because Chinese punctuation separates them.
    if (days <= 0) {
      return "";
    }
    if (total.completed == 0 || previous.completed == 0) {
      if (zh) {
        return "前 " + days + " 天没有足够的完成记录，暂不对比成功率。";
      }
      return " The previous " + days + " days do not have enough finished builds to compare success rate.";
    }
    // Both rates are percentages. Example: 90.0 against 87.5 gives diff 2.5, reported as above; a
    // difference under 0.05 counts as level.
    double rate = 100.0 * total.success / total.completed;
    double prevRate = 100.0 * previous.success / previous.completed;
    double diff = rate - prevRate;
    String delta = Texts.points(diff);
    if (Math.abs(diff) < 0.05) {
      if (zh) {
        return "成功率与前 " + days + " 天持平。";
      }
      return " Success rate is level with the previous " + days + " days.";
    }
    if (diff > 0) {
      if (zh) {
        return "成功率比前 " + days + " 天高 " + delta + " 个百分点。";
      }
      return " Success rate is " + delta + " points above the previous " + days + " days.";
    }
    if (zh) {
      return "成功率比前 " + days + " 天低 " + delta + " 个百分点。";
    }
    return " Success rate is " + delta + " points below the previous " + days + " days.";
  }

  private static String avgSentence(int days, Totals total, Totals previous, boolean ready,
                                    boolean zh) {
    // Returns nothing unless comparison is allowed and both windows have finished builds.
    if (!ready || total.completed == 0 || previous.completed == 0) {
      return "";
    }
    long avg = total.duration / total.completed;
    long prevAvg = previous.duration / previous.completed;
    long diff = Math.abs(avg - prevAvg);
    // Averages within one second of each other, for example 61_500 ms against 61_000 ms, are
    // reported as level.
    if (diff < 1_000) {
      if (zh) {
        return "平均耗时与前 " + days + " 天持平。";
      }
      return " Average duration is level with the previous " + days + " days.";
    }
    String delta = Texts.duration(diff, zh);
    if (avg < prevAvg) {
      if (zh) {
        return "平均耗时比前 " + days + " 天少 " + delta + "。";
      }
      return " Average duration is " + delta + " shorter than the previous " + days + " days.";
    }
    if (zh) {
      return "平均耗时比前 " + days + " 天多 " + delta + "。";
    }
    return " Average duration is " + delta + " longer than the previous " + days + " days.";
  }

  private static String otherSummary(Totals other, Map<String, List<BuildSample>> byJob) {
    // Counts distinct job names in the other group among the current window's jobs.
    int jobs = 0;
    for (String name : byJob.keySet()) {
      if ("other".equals(BuildSample.group(name))) {
        jobs++;
      }
    }
    // With no other-group jobs, a fixed zero sentence is returned and no rate is computed.
    if (jobs == 0) {
      return Texts.both("Outside package and test jobs: 0 jobs.", "整包、测试包以外：0 个任务。");
    }
    String rate = Texts.percent(other.success, other.completed);
    return Texts.both(
        "Other jobs: " + jobs + ", " + other.builds + " runs, machine time "
            + Texts.duration(other.duration)
            + ", success rate " + rate + ".",
        "其它任务 " + jobs + " 个，构建 " + other.builds + " 次，机器执行 "
            + Texts.duration(other.duration, true)
            + "，成功率 " + rate + "。");
  }

  private static String methodHint(int days, int perFailMinutes) {
    String windowEn = days <= 0
        ? "All time starts at the earliest visible build."
        : "The last " + days + " days use build start time.";
    String windowZh = days <= 0
        ? "选择全部时，从最早一条可见构建算起。"
        : "近 " + days + " 天按构建开始时间。";
    // Fixed explanation of how the figures are counted. The English and Chinese texts state the
    // same rules and both go through Texts.both.
    String en = windowEn + " Times use the Jenkins controller time zone. "
        + "Duration excludes queue time. Queue time is from entering the queue until the build starts. "
        + "Success rate = successes / finished builds. A running build is not finished. "
        + "Successes are builds whose result is SUCCESS. "
        + "Counts are calendar days, and a day with no builds is 0. "
        + "Aborted means result ABORTED. "
        + "When the span is longer than 120 days, cumulative charts use weeks. "
        + "Trigger account is the userId on the build cause. "
        + "A package job name contains ladm and not test. A test job name contains both. "
        + "Stage time comes from Pipeline: Stage View. Stages that did not run are omitted. "
        + "Failed stage is the first failed stage of that build.";
    String zh = windowZh
        + "时区为 Jenkins 所在时区。"
        + "执行耗时不含排队。"
        + "排队是从进入队列到开始。"
        + "成功率 = 成功 / 已完成。"
        + "构建中不计入已完成。"
        + "成功是结果为 SUCCESS 的构建。"
        + "次数按自然日，没有构建的日子记 0。"
        + "中止是结果为 ABORTED。"
        + "跨度超过 120 天时，累计图按周。"
        + "触发账号是构建原因里的 userId。"
        + "整包是任务名包含 ladm 且不含 test。"
        + "测试包是两者都包含。"
        + "阶段耗时来自 Pipeline: Stage View。"
        + "未执行的阶段不计。"
        + "失败阶段是该次第一个失败阶段。";
    return Texts.both(en, zh);
  }

  private static List<BuildSample> filter(List<BuildSample> samples, String group) {
    List<BuildSample> out = new ArrayList<>();
    for (BuildSample s : samples) {
      // Group is decided from the job full name for each sample, so filtering keeps input order.
      if (group.equals(BuildSample.group(s.jobFullName))) {
        out.add(s);
      }
    }
    return out;
  }

  private static Totals totals(List<BuildSample> samples) {
    Totals t = new Totals();
    for (BuildSample s : samples) {
      t.builds++;
      t.queue += s.queueMs;
      // Every build, running or not, counts in builds, queue time and exactly one trigger bucket.
      // A switch on a null String throws NullPointerException, so trigger must be non-null.
      switch (s.trigger) {
        case "manual" -> t.manual++;
        case "scm" -> t.scm++;
        case "timer" -> t.timer++;
        case "upstream" -> t.upstream++;
        default -> t.otherTrigger++;
      }
      // Running builds stop here and add nothing to completed, duration or result counts.
      if (s.running()) {
        t.running++;
        continue;
      }
      t.completed++;
      t.duration += s.durationMs;
      // result must be non-null for finished builds for the same switch reason. FAILURE and
      // ABORTED also add their duration to the time totals used for failure and abort time.
      switch (s.result) {
        case "SUCCESS" -> t.success++;
        case "FAILURE" -> {
          t.failure++;
          t.failedDuration += s.durationMs;
        }
        case "UNSTABLE" -> t.unstable++;
        case "ABORTED" -> {
          t.aborted++;
          t.abortedDuration += s.durationMs;
        }
        default -> {
          // 其它结果只计入已完成次数与耗时
        }
      }
    }
    return t;
  }

  /**
   * Counters filled by totals. builds equals completed plus running, and duration, failedDuration
   * and abortedDuration cover finished builds only, in milliseconds.
   */
  private static final class Totals {
    int builds;
    int completed;
    int success;
    int failure;
    int unstable;
    int aborted;
    int running;
    long duration;
    long queue;
    long failedDuration;
    long abortedDuration;
    int manual;
    int scm;
    int timer;
    int upstream;
    int otherTrigger;
  }

}
