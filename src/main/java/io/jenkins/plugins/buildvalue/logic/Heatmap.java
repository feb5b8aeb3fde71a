package io.jenkins.plugins.buildvalue.logic;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Build activity laid out as a contribution graph, one cell per day.
 * <p>
 * The graph has 7 rows (weekday) and one column per calendar week, so each row is always
 * the same weekday.
 * <p>
 * Only days that fit inside the requested period are filled in, so the month line still
 * lines up with its columns.
 */
public final class Heatmap {

    /** One period: the last twelve months, or one calendar year. */
    public static final class Period {
        public final String id;
        public final LocalDate start;
        public final LocalDate end;
        public final boolean rolling;

        private Period(String id, LocalDate start, LocalDate end, boolean rolling) {
            this.id = id;
            this.start = start;
            this.end = end;
            this.rolling = rolling;
        }

        static Period lastTwelveMonths(LocalDate today) {
            // Runs from the day after the same date a year earlier through today, which is 365 or
            // 366 days.
            return new Period("last", today.minusMonths(12).plusDays(1), today, true);
        }

        static Period calendarYear(int year) {
            // Covers the whole year, including days after today in the current year.
            return new Period(Integer.toString(year), LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31), false);
        }

        public String getId() {
            return id;
        }

        public boolean isRolling() {
            return rolling;
        }

        public String getStart() {
            return start.toString();
        }

        public String getEnd() {
            return end.toString();
        }

        public long getDays() {
            // Both ends are included, so a calendar year gives 365 or 366.
            return ChronoUnit.DAYS.between(start, end) + 1;
        }
    }

    /** One cell. */
    public static final class Day {
        public final LocalDate date;
        public final int count;

        Day(LocalDate date, int count) {
            this.date = date;
            this.count = count;
        }

        public String getDate() {
            return date.toString();
        }

        public int getCount() {
            return count;
        }
    }

    /** One weekday row, {@code cells} holds one entry per week, {@code null} pads days outside the period. */
    public static final class Row {
        public final String label;
        public final List<Day> cells;

        Row(String label, List<Day> cells) {
            this.label = label;
            this.cells = cells;
        }

        public String getLabel() {
            return label;
        }

        public List<Day> getCells() {
            return cells;
        }
    }

    /** Text and how many weeks it spans, enough to keep a month name over its columns. */
    public static final class MonthLabel {
        public final String text;
        public final int weeks;

        MonthLabel(String text, int weeks) {
            this.text = text;
            this.weeks = weeks;
        }

        public String getText() {
            return text;
        }

        public int getWeeks() {
            return weeks;
        }
    }

    private final Map<LocalDate, Integer> counts;
    private final LocalDate today;
    private final List<Period> periods;

    private Heatmap(Map<LocalDate, Integer> counts, LocalDate today, List<Period> periods) {
        this.counts = counts;
        this.today = today;
        this.periods = periods;
    }

    public static Heatmap of(List<BuildSample> samples, long now, ZoneId zone) {
        Map<LocalDate, Integer> counts = new TreeMap<>();
        for (BuildSample sample : samples) {
            // Builds without a positive start time are skipped, so they add no count and no year.
            if (sample.startMs <= 0) {
                continue;
            }
            // Days are taken in the given zone, so a build near midnight can land on a different
            // date in another zone.
            counts.merge(Instant.ofEpochMilli(sample.startMs).atZone(zone).toLocalDate(), 1, Integer::sum);
        }
        LocalDate today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();

        List<Period> periods = new ArrayList<>();
        periods.add(Period.lastTwelveMonths(today));
        // Distinct years from the data, newest first.
        List<Integer> years = new ArrayList<>();
        for (LocalDate day : counts.keySet()) {
            // TreeMap keys come in date order, so years arrive oldest first and the sort below
            // reverses them.
            if (!years.contains(day.getYear())) {
                years.add(day.getYear());
            }
        }
        years.sort((left, right) -> Integer.compare(right, left));
        for (int year : years) {
            periods.add(Period.calendarYear(year));
        }
        // The twelve-month period is always first, so getDefaultPeriod never fails, even with no
        // samples.
        return new Heatmap(counts, today, List.copyOf(periods));
    }

    public List<Period> getPeriods() {
        return periods;
    }

    public Period getDefaultPeriod() {
        return periods.get(0);
    }

    /** Looks up a period by id, an unknown or empty id falls back to the last twelve months. */
    public Period period(String id) {
        if (id == null || id.isBlank()) {
            return getDefaultPeriod();
        }
        for (Period candidate : periods) {
            // Ids are "last" or a year string; a year without builds is not listed and falls back
            // to the default.
            if (candidate.id.equals(id)) {
                return candidate;
            }
        }
        return getDefaultPeriod();
    }

    public int countOn(LocalDate day) {
        Integer value = counts.get(day);
        return value == null ? 0 : value;
    }

    public LocalDate getToday() {
        return today;
    }

    /** Builds the grid for one period. */
    public Grid grid(Period period) {
        List<Day> days = new ArrayList<>();
        int max = 0;
        int total = 0;
        int blank = 0;
        // Both period ends are included. A calendar year also counts days after today, which are
        // zero.
        for (LocalDate day = period.start; !day.isAfter(period.end); day = day.plusDays(1)) {
            int count = countOn(day);
            days.add(new Day(day, count));
            total += count;
            if (count == 0) {
                blank++;
            }
            if (count > max) {
                max = count;
            }
        }
        // The grid shares the counts map with this heatmap instead of copying it.
        return new Grid(period, List.copyOf(days), max, total, blank, counts, today);
    }

    public static final class Grid {
        public final Period period;
        public final List<Day> days;
        public final int max;
        public final int total;
        public final int blank;
        private final Map<LocalDate, Integer> counts;
        private final LocalDate today;

        Grid(Period period, List<Day> days, int max, int total, int blank,
                     Map<LocalDate, Integer> counts, LocalDate today) {
            this.period = period;
            this.days = days;
            this.max = max;
            this.total = total;
            this.blank = blank;
            this.counts = counts;
            this.today = today;
        }

        public Period getPeriod() {
            return period;
        }

        public List<Day> getDays() {
            return days;
        }

        public int getMax() {
            return max;
        }

        public int getTotal() {
            return total;
        }

        public int getBlank() {
            return blank;
        }

        public int getWithBuilds() {
            return days.size() - blank;
        }

        /** Intensity level 0..4 for a day's count, scaled to this period's own maximum. */
        public int level(int count) {
            if (count <= 0) {
                return 0;
            }
            // When the busiest day has one build, every day with builds is equally busy and gets
            // the top level.
            if (max <= 1) {
                return 4;
            }
            // With max 10: count 1 gives 1, 3 gives 2, 6 gives 3 and 10 gives 4. Counts above max
            // are capped at 4.
            return Math.min(4, Math.max(1, (int) Math.ceil(count * 4.0 / max)));
        }

        /** Seven rows, one per weekday, Monday first. */
        public List<Row> rows() {
            // Start the grid on the Monday of the week the period starts in, so every row is one weekday.
            LocalDate first = period.start;
            // getValue is 1 for Monday and 7 for Sunday, so a period that starts on a Wednesday
            // steps back 2 days.
            LocalDate gridStart = first.minusDays(first.getDayOfWeek().getValue() - 1);
            // Counts whole weeks, last partial week included. From a Monday to the Monday after is
            // 7 / 7 + 1 = 2 columns.
            int weeks = (int) (ChronoUnit.DAYS.between(gridStart, period.end) / 7) + 1;

            List<Row> rows = new ArrayList<>(7);
            String[] names = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
            for (int weekday = 0; weekday < 7; weekday++) {
                List<Day> cells = new ArrayList<>(weeks);
                for (int week = 0; week < weeks; week++) {
                    LocalDate date = gridStart.plusDays(week * 7L + weekday);
                    // Cells before the start and after the end of the period are null, so the
                    // first and last columns can be partly empty.
                    cells.add(date.isBefore(period.start) || date.isAfter(period.end)
                            ? null
                            : new Day(date, counts.getOrDefault(date, 0)));
                }
                // Label every other weekday.
                rows.add(new Row(weekday % 2 == 0 ? names[weekday] : "", cells));
            }
            return List.copyOf(rows);
        }

        /** Month names with the number of week columns each one spans. */
        public List<MonthLabel> months() {
            LocalDate first = period.start;
            // This must match rows() exactly, so the label widths add up to the number of columns.
            LocalDate gridStart = first.minusDays(first.getDayOfWeek().getValue() - 1);
            int weeks = (int) (ChronoUnit.DAYS.between(gridStart, period.end) / 7) + 1;

            List<MonthLabel> labels = new ArrayList<>();
            int current = -1;
            for (int week = 0; week < weeks; week++) {
                // The Thursday of each week decides the month that week belongs to.
                LocalDate marker = gridStart.plusDays(week * 7L + 3);
                int month = marker.getMonthValue();
                if (month != current) {
                    current = month;
                    // Month names follow the JVM default locale. current starts at -1, so the
                    // first week always opens a label.
                    labels.add(new MonthLabel(marker.getMonth().getDisplayName(TextStyle.SHORT, Locale.getDefault()), 1));
                } else if (!labels.isEmpty()) {
                    // Widen this month by one week.
                    MonthLabel last = labels.get(labels.size() - 1);
                    labels.set(labels.size() - 1, new MonthLabel(last.text, last.weeks + 1));
                }
            }
            return List.copyOf(labels);
        }

        /** Average builds per day over Monday to Friday, up to today. */
        public String weekdayAverage() {
            int counted = 0;
            int sum = 0;
            for (Day day : days) {
                // Days after today are left out, so the unfinished part of a period does not lower
                // the average.
                if (day.date.isAfter(today)) {
                    continue;
                }
                int dow = day.date.getDayOfWeek().getValue();
                // 6 and 7 are Saturday and Sunday.
                if (dow >= 6) {
                    continue;
                }
                counted++;
                sum += day.count;
            }
            // With no weekday up to today, for example a period that is entirely in the future,
            // this avoids dividing by zero.
            if (counted == 0) {
                return "0";
            }
            // Locale.ROOT always gives a dot as the decimal separator: 7 builds over 3 days gives
            // "2.33".
            return String.format(Locale.ROOT, "%.2f", (double) sum / counted);
        }
    }
}
