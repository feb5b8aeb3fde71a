package io.jenkins.plugins.buildvalue.logic;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * The Stats page model, computed once per request and simply queried by the template.
 *
 * <p>Every section of the page - the scoreboard, the job search box and paged table, the
 * heatmap and the metric cards - is a pure function of the build samples, the clock and the
 * request parameters.
 */
public final class StatsView {

  /**
   * Everything the page shows is fixed at construction, so the template only reads these fields.
   */
  private final Dashboard dashboard;
  private final JobIndex index;
  private final JobPage jobPage;
  private final Heatmap heatmap;
  private final Heatmap.Grid heatGrid;
  private final Dashboard.JobPanel selected;
  private final String selectedName;
  private final int days;
  private final String query;
  private final ZoneId zone;

  StatsView(
      Dashboard dashboard,
      JobIndex index,
      JobPage jobPage,
      Heatmap heatmap,
      Heatmap.Grid heatGrid,
      Dashboard.JobPanel selected,
      String selectedName,
      int days,
      String query,
      ZoneId zone) {
    this.dashboard = dashboard;
    this.index = index;
    this.jobPage = jobPage;
    this.heatmap = heatmap;
    this.heatGrid = heatGrid;
    this.selected = selected;
    // Null selection and query become empty strings, so the template never sees null from these
    // getters.
    this.selectedName = selectedName == null ? "" : selectedName;
    this.days = days;
    this.query = query == null ? "" : query;
    this.zone = zone;
  }

  /** Builds the whole page model from samples, the controls and the clock. */
  public static StatsView of(
      List<BuildSample> samples,
      long now,
      int days,
      ZoneId zone,
      int minutesPerFailure,
      String banner,
      String jobName,
      String query,
      int page,
      String periodId) {
    Dashboard dashboard =
        BuildValueComputer.compute(samples, now, days, zone, minutesPerFailure, banner);
    JobIndex index = JobIndex.of(samples);

    // The first tab whose name matches exactly, including case, becomes the selection. An unknown
    // or missing name leaves no selection and the page falls back to the whole-instance view.
    String wanted = jobName == null ? "" : jobName;
    Dashboard.JobPanel selected = null;
    for (Dashboard.JobPanel tab : dashboard.tabs) {
      if (tab.jobName.equals(wanted)) {
        selected = tab;
        break;
      }
    }
    // The name is taken from the matched tab, so it is empty exactly when nothing is selected.
    String selectedName = selected == null ? "" : selected.jobName;

    // Show the page the selected Job sits on. page <= 0 means "unspecified" and follows the Job.
    int wantedPage = selected != null && page <= 0 ? index.pageOf(selectedName, query) : Math.max(1, page);
    JobPage jobPage = index.page(query, wantedPage);

    // The heatmap always covers all samples, whatever Job is selected.
    Heatmap heatmap = Heatmap.of(samples, now, zone);
    Heatmap.Grid heatGrid = heatmap.grid(heatmap.period(periodId));

    return new StatsView(
        dashboard, index, jobPage, heatmap, heatGrid, selected, selectedName, days, query, zone);
  }

  public Dashboard getDashboard() {
    return dashboard;
  }

  /** The search box and its table; it searches the whole set, whatever the selection. */
  public JobPage getJobPage() {
    return jobPage;
  }

  public int getJobCount() {
    return index.size();
  }

  public Heatmap getHeatmap() {
    return heatmap;
  }

  public Heatmap.Grid getHeat() {
    return heatGrid;
  }

  public Dashboard.JobPanel getSelected() {
    return selected;
  }

  public boolean isJobSelected() {
    return selected != null;
  }

  public String getSelectedName() {
    return selectedName;
  }

  public int getDays() {
    return days;
  }

  public String getQuery() {
    return query;
  }

  public String getZoneId() {
    return zone.getId();
  }

  public boolean isNoBuilds() {
    return dashboard.empty;
  }

  /**
   * The scoreboard's one sign: the whole-instance default until a {@link Dashboard.JobPanel
   * selected Job} brings its own.
   */
  public StatusSign getSign() {
    return selected == null ? dashboard.sign : selected.sign;
  }

  public List<Panel.Metric> getMetrics() {
    // Both branches add exactly four metrics.
    List<Panel.Metric> out = new ArrayList<>(4);
    if (selected != null) {
      // Narrowed to the selected Job.
      out.add(new Panel.Metric(
          Texts.message("kpi.time"), Texts.localized(selected.machineTime), ""));
      out.add(new Panel.Metric(
          Texts.message("kpi.count"),
          selected.builds,
          Texts.message("kpi.accounts", selected.people.size())));
      out.add(new Panel.Metric(
          Texts.message("kpi.rate"),
          selected.success,
          Texts.message("kpi.average", Texts.localized(selected.average))));
      out.add(new Panel.Metric(Texts.message("kpi.fail"), selected.failures, ""));
      // List.copyOf hands the template an unmodifiable list.
      return List.copyOf(out);
    }
    // The whole-instance cards put the period deltas where the selected Job's cards put their
    // notes.
    Dashboard.Kpi kpi = dashboard.kpi;
    out.add(new Panel.Metric(Texts.message("kpi.count"), kpi.builds, Texts.localized(kpi.buildsDelta)));
    out.add(new Panel.Metric(Texts.message("kpi.rate"), kpi.success, ""));
    out.add(new Panel.Metric(
        Texts.message("kpi.time"),
        Texts.localized(kpi.duration),
        Texts.localized(kpi.durationDelta)));
    out.add(new Panel.Metric(Texts.message("kpi.ok"), dashboard.deliveryText, ""));
    return List.copyOf(out);
  }

  /**
   * The chart panel: the selected Job's charts (with the stage charts when it has stages), or
   * the whole-instance charts when no Job is selected.
   */
  public List<Panel.Chart> getCharts() {
    List<Panel.Chart> out = new ArrayList<>(9);
    if (selected != null) {
      out.add(chart("chart.trend", selected.durationChart));
      out.add(chart("chart.count", selected.dailyCountsChart));
      out.add(chart("chart.hour", selected.hourChart));
      out.add(chart("chart.rate", selected.rateChart));
      if (selected.hasStages) {
        // Only the two stage charts carry a note; every other chart gets an empty one.
        out.add(new Panel.Chart(Texts.message("chart.stage"), selected.stageDots, Texts.message("chart.stageNote")));
        out.add(new Panel.Chart(Texts.message("chart.names"), selected.scriptChart, Texts.message("chart.namesNote")));
        out.add(chart("chart.stageTime", selected.stageBars));
        out.add(chart("chart.failStage", selected.failPie));
      }
      return List.copyOf(out);
    }
    out.add(chart("chart.hours", dashboard.hoursChart));
    out.add(chart("chart.split", dashboard.cumSplitChart));
    out.add(chart("chart.count", dashboard.deliveryChart));
    out.add(chart("chart.hour", dashboard.hourChart));
    out.add(chart("chart.rate", dashboard.rateChart));
    out.add(chart("chart.result", dashboard.resultPie));
    out.add(chart("chart.mtime", dashboard.timePie));
    out.add(chart("chart.trigger", dashboard.triggerPie));
    return List.copyOf(out);
  }

  private static Panel.Chart chart(String titleKey, String svg) {
    return new Panel.Chart(Texts.message(titleKey), svg, "");
  }

  /**
   * This follows getSign, so with a Job selected it reports that Job's sign rather than the
   * instance default.
   */
  public boolean hasSign() {
    return getSign().present();
  }
}
