/*
 * Builds self-contained SVG chart markup as strings: multi-series lines, stacked columns, a single
 * line with optional filled area, a donut, plain columns, horizontal bars, a stage timeline and a
 * status-dot grid. Most chart builders find the largest value and round it up with nice() to set
 * the y scale. They then draw grid lines and marks, followed by labels and legend. Last come
 * transparent "bv-hit" shapes whose data-* attributes carry tooltip text, colors and pointer
 * coordinates. Builders that find no positive data return the fixed empty() placeholder instead.
 * Shared helpers (start, grid, xLabels, legend, crosshair, hoverBands, fmt) write into the
 * caller's StringBuilder, and nothing keeps state between calls.
 */
package io.jenkins.plugins.buildvalue.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static methods, so each returned chart depends solely on its arguments and the theme
 * constants.
 */
final class SvgCharts {

    private SvgCharts() {
    }

    /**
     * One donut segment; value sets its share of the ring, and slices with value zero or below are
     * dropped before drawing.
     */
    static final class Slice {
        final String label;
        final double value;
        final String color;
        final String detail;

        Slice(String label, double value, String color, String detail) {
            this.label = label;
            this.value = value;
            this.color = color;
            // A null detail becomes "" so donut() can test isEmpty() without a null check.
            this.detail = detail == null ? "" : detail;
        }
    }

    /**
     * One row of bars(); label is the clipped text drawn at the left, title (when non-empty)
     * replaces it in the tooltip, and valueText is shown beside the bar as given.
     */
    static final class Bar {
        final String label;
        final String title;
        final double value;
        final String valueText;

        Bar(String label, String title, double value, String valueText) {
            this.label = label;
            this.title = title;
            this.value = value;
            this.valueText = valueText;
        }
    }

    /**
     * A named, colored run of values indexed in step with the chart's labels; a null entry marks a
     * missing point.
     */
    static final class Series {
        final String name;
        final String color;
        final List<Double> values;

        Series(String name, String color, List<Double> values) {
            this.name = name;
            this.color = color;
            // The caller's list is stored as is, so later changes to it show up in charts built
            // afterwards.
            this.values = values;
        }
    }

    // Theme colors: CSS variables with hardcoded hex fallbacks.
    private static final String THEME_SUCCESS = "var(--success-color,#50A040)";
    private static final String THEME_FAILURE = "var(--danger-color,#F08048)";
    private static final String THEME_OTHER = "var(--text-color-secondary,#9DA0A5)";
    /**
     * Fill for status cells whose status is null or empty, kept distinct from the grid-line color
     * below.
     */
    private static final String THEME_NO_STATUS = "var(--panel-border-color,#eef2f5)";
    private static final String THEME_BORDER = "var(--panel-border-color,#e4e9ee)";
    private static final String THEME_ACCENT = "var(--accent-color,#5dade2)";
    private static final String THEME_SURFACE = "var(--card-background,#fff)";

    /**
     * Draws every series as a polyline over a shared x axis of labels.size() evenly spaced points,
     * with hover bands that report all series at each point.
     */
    static String lines(String title, List<String> labels, List<Series> series, String unit) {
        double max = 0;
        int n = labels.size();
        // The y scale covers the largest non-null value across all series; nulls and negatives
        // never raise it.
        for (Series seriesItem : series) for (Double value : seriesItem.values) if (value != null && value > max) max = value;
        // No labels, or no value above zero, gives the placeholder, which also avoids dividing by
        // yMax or by n - 1 below.
        if (n == 0 || max <= 0) return empty(title);
        int width = 720, height = 248, left = 46, right = 12, top = 10, bottom = 50;
        // With these margins the plot area is 662 by 188 units.
        int innerW = width - left - right, innerH = height - top - bottom;
        double yMax = nice(max);
        StringBuilder svg = start(width, height, title);
        grid(svg, left, top, innerW, innerH, yMax, unit);
        for (Series seriesItem : series) {
            StringBuilder path = new StringBuilder();
            boolean pen = false;
            // Values past the last label are ignored, and a series shorter than labels just stops
            // early.
            int size = Math.min(n, seriesItem.values.size());
            for (int i = 0; i < size; i++) {
                Double value = seriesItem.values.get(i);
                // Lifting the pen makes the next present value start a new subpath with M, so a
                // gap leaves a break instead of a line bridging it.
                if (value == null) { pen = false; continue; }
                // Points run from the left edge to the right edge at innerW / (n - 1) apart; a
                // single point sits in the middle, since dividing by n - 1 would fail.
                double x = n == 1 ? left + innerW / 2.0 : left + innerW * (double) i / (n - 1);
                // SVG y grows downward, so the value is measured up from the plot bottom: with
                // yMax 50, value 25 gives 10 + 188 - 94 = 104.
                double y = top + innerH - (value / yMax) * innerH;
                path.append(pen ? 'L' : 'M').append(fmt(x)).append(' ').append(fmt(y));
                pen = true;
            }
            svg.append("<path d=\"").append(path).append("\" fill=\"none\" stroke=\"").append(seriesItem.color)
               .append("\" stroke-width=\"1.6\" stroke-linejoin=\"round\" stroke-linecap=\"round\"/>");
        }
        // Hover bands come after the lines and crosshair, so, being painted last, they sit on top
        // and receive the pointer.
        xLabels(svg, labels, n, left, innerW, top + innerH + 16);
        legend(svg, series, 12, height - 14, width - 16);
        crosshair(svg);
        hoverBands(svg, labels, left, top, innerW, innerH, n, yMax, unit, series);
        svg.append("</svg>");
        return svg.toString();
    }

    /**
     * Draws one column per label with each series stacked bottom-up in series order, plus a
     * full-height hover rectangle per column.
     */
    static String stacked(String title, List<String> labels, List<Series> series, String unit) {
        int n = labels.size();
        double max = 0;
        // The scale must fit the tallest stack, so the max is taken over per-label sums, with
        // nulls and missing entries counting as zero.
        for (int i = 0; i < n; i++) {
            double sum = 0;
            for (Series seriesItem : series) if (i < seriesItem.values.size() && seriesItem.values.get(i) != null) sum += seriesItem.values.get(i);
            if (sum > max) max = sum;
        }
        if (n == 0 || max <= 0) return empty(title);
        int width = 720, height = 248, left = 44, right = 12, top = 10, bottom = 50;
        int innerW = width - left - right, innerH = height - top - bottom;
        double yMax = nice(max);
        StringBuilder svg = start(width, height, title);
        grid(svg, left, top, innerW, innerH, yMax, unit);
        // Columns split the plot width into n equal slots, and a bar fills 78% of its slot, at
        // least 1 unit, centered in it.
        double slot = (double) innerW / n;
        double barW = Math.max(1, slot * 0.78);
        for (int i = 0; i < n; i++) {
            double x = left + i * slot + (slot - barW) / 2.0;
            double base = top + innerH;
            double total = 0;
            StringBuilder tip = new StringBuilder(labels.get(i));
            for (Series seriesItem : series) {
                // A null or missing value draws nothing but still adds a zero entry to the
                // tooltip.
                double value = i < seriesItem.values.size() && seriesItem.values.get(i) != null ? seriesItem.values.get(i) : 0;
                total += value;
                double h = (value / yMax) * innerH;
                if (h > 0) {
                    // base walks upward as each segment is placed, so the next series starts on
                    // top of the previous one.
                    base -= h;
                    svg.append("<rect x=\"").append(fmt(x)).append("\" y=\"").append(fmt(base))
                       .append("\" width=\"").append(fmt(barW)).append("\" height=\"").append(fmt(h))
                       .append("\" fill=\"").append(seriesItem.color).append("\"/>");
                }
                tip.append("  ").append(seriesItem.name).append(' ').append(Texts.num(value)).append(unit);
            }
            // The column total is known only after the loop, so it is inserted right after the
            // label, ahead of the per-series parts already appended.
            tip.insert(labels.get(i).length(), "  All " + Texts.num(total) + unit);
            StringBuilder colors = new StringBuilder();
            // Every color is prefixed with '|', so the attribute starts with a separator, unlike
            // the hover bands, which join colors without a leading one.
            for (Series seriesItem : series) colors.append('|').append(seriesItem.color);
            // The hit area spans the whole slot and plot height, not just the bar, so hovering a
            // short column or the space above it still shows its tooltip.
            svg.append("<rect class=\"bv-hit\" data-tip=\"").append(Texts.escape(tip.toString()))
               .append("\" data-colors=\"").append(Texts.escape(colors.toString()))
               .append("\" x=\"").append(fmt(left + i * slot)).append("\" y=\"").append(top)
               .append("\" width=\"").append(fmt(slot)).append("\" height=\"").append(innerH)
               .append("\" fill=\"transparent\"></rect>");
        }
        // Labels stand at the slot centers, under their bars: the first center is half a slot in and the
        // last half a slot before the right edge.
        xLabels(svg, labels, n, left + slot / 2, innerW - slot, top + innerH + 16);
        legend(svg, series, 12, height - 14, width - 16);
        svg.append("</svg>");
        return svg.toString();
    }

    /**
     * Draws one series as a line, optionally with a translucent area under it, over values.size()
     * evenly spaced points.
     */
    static String line(String title, List<String> labels, List<Double> values, String color, boolean fill, String unit) {
        int width = 720, height = 236, left = 46, right = 12, top = 10, bottom = 46;
        int innerW = width - left - right, innerH = height - top - bottom;
        double max = 0;
        int present = 0;
        // Only non-null values count toward present; values that are all zero or negative still
        // draw, since nice(0) falls back to a scale of 1.
        for (Double value : values) if (value != null) { present++; if (value > max) max = value; }
        if (present == 0) return empty(title);
        // Percent charts always run to 100 so every percent chart shares the same axis, while
        // other units use the rounded-up maximum.
        double yMax = "%".equals(unit) ? 100 : nice(max);
        StringBuilder svg = start(width, height, title);
        grid(svg, left, top, innerW, innerH, yMax, unit);
        // The point count comes from values, and xLabels reads labels by these indices, so labels
        // needs at least as many entries as values.
        int n = values.size();
        StringBuilder line = new StringBuilder();
        StringBuilder area = new StringBuilder();
        boolean pen = false;
        Double firstX = null, lastX = null;
        double base = top + innerH;
        for (int i = 0; i < n; i++) {
            Double value = values.get(i);
            double x = n == 1 ? left + innerW / 2.0 : left + innerW * (double) i / (n - 1);
            // A gap drops the area run before it back to the baseline and closes it.
            if (value == null) { if (pen && fill) area.append("L").append(fmt(lastX)).append(' ').append(fmt(base)).append('Z'); pen = false; continue; }
            double y = top + innerH - (value / yMax) * innerH;
            if (!pen) {
                line.append("M");
                // Each area run starts on the baseline under its first point and climbs to it, so
                // the filled shape hangs from the x axis.
                if (fill) area.append("M").append(fmt(x)).append(' ').append(fmt(base)).append('L');
                pen = true;
                if (firstX == null) firstX = x;
            } else {
                line.append('L');
                if (fill) area.append('L');
            }
            line.append(fmt(x)).append(' ').append(fmt(y));
            if (fill) area.append(fmt(x)).append(' ').append(fmt(y));
            lastX = x;
        }
        if (fill && firstX != null && lastX != null) {
            // Drops back to the baseline under the last drawn point and closes the shape, unless a
            // gap already closed it.
            if (pen) area.append("L").append(fmt(lastX)).append(' ').append(fmt(base)).append('Z');
            // The area is emitted before the stroke, so the line is painted over its own fill.
            svg.append("<path d=\"").append(area).append("\" fill=\"").append(color).append("\" opacity=\"0.22\"/>");
        }
        svg.append("<path d=\"").append(line).append("\" fill=\"none\" stroke=\"").append(color)
           .append("\" stroke-width=\"1.6\" stroke-linejoin=\"round\" stroke-linecap=\"round\"/>");
        xLabels(svg, labels, n, left, innerW, top + innerH + 16);
        // The legend needs only a name and color, so it gets a series with no values; its name is
        // the chart title.
        legend(svg, List.of(new Series(title, color, List.of())), 12, height - 12, width - 16);
        crosshair(svg);
        // An empty series name makes hoverBands write only the value after the label in each
        // tooltip.
        List<Series> one = List.of(new Series("", color, values));
        hoverBands(svg, labels, left, top, innerW, innerH, n, yMax, unit, one);
        svg.append("</svg>");
        return svg.toString();
    }

    /**
     * Draws a ring of slices starting at the top and running clockwise, with center and sub text
     * inside the ring and a wrapped legend below it; both the ring and the legend entries carry
     * hover targets.
     */
    static String donut(String title, String center, String sub, List<Slice> slices) {
        double total = 0;
        List<Slice> drawn = new ArrayList<>();
        // Slices at or below zero are skipped entirely, so they get no arc, no legend entry and no
        // tooltip, and do not affect the total.
        for (Slice slice : slices) if (slice.value > 0) { drawn.add(slice); total += slice.value; }
        if (total <= 0 || drawn.isEmpty()) return empty(title);
        int width = 720, height = 268;
        double cx = width / 2.0, cy = 78, radius = 54;
        double circumference = 2 * Math.PI * radius;
        StringBuilder svg = start(width, height, title);
        // The ring circles are rotated a quarter turn back so their stroke dashes start at twelve
        // o'clock instead of three.
        svg.append("<g transform=\"rotate(-90 ").append(fmt(cx)).append(' ').append(fmt(cy)).append(")\">");
        double offset = 0;
        // With more than one slice, each arc is shortened by 2 units to leave a visible gap; a
        // lone slice draws a full ring.
        int gap = drawn.size() > 1 ? 2 : 0;
        List<String> tips = new ArrayList<>();
        List<String> colors = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<double[]> pointers = new ArrayList<>();
        StringBuilder hits = new StringBuilder();
        for (Slice slice : drawn) {
            // Each slice's arc length is its share of the circumference: values 3 and 1 on radius
            // 54 (about 339.3) give lengths about 254.5 and 84.8, then dashes of about 252.5 and
            // 82.8.
            double length = circumference * slice.value / total;
            double dash = Math.max(0, length - gap);
            // The dash pattern draws one dash of the slice's length followed by the rest of the
            // circle as space, and the negative offset moves that dash along to where the previous
            // slices ended.
            svg.append("<circle cx=\"").append(fmt(cx)).append("\" cy=\"").append(fmt(cy))
               .append("\" r=\"").append(fmt(radius)).append("\" fill=\"none\" stroke=\"").append(slice.color)
               .append("\" stroke-width=\"18\" stroke-linecap=\"butt\" stroke-dasharray=\"").append(fmt(dash))
               .append(' ').append(fmt(circumference - dash)).append("\" stroke-dashoffset=\"")
               .append(fmt(-offset)).append("\" pointer-events=\"none\"/>");
            // Angles are measured clockwise from the top in radians, so they suit the unrotated
            // hit paths and pointers, which use sin for x and minus cos for y.
            double a0 = (offset / circumference) * Math.PI * 2, a1 = ((offset + dash) / circumference) * Math.PI * 2;
            double mid = (a0 + a1) / 2;
            String shareText = Texts.num(100.0 * slice.value / total) + "%";
            String tip = slice.label + "  " + (slice.detail.isEmpty() ? "" : slice.detail + "  ") + shareText;
            tips.add(tip);
            colors.add(slice.color);
            names.add(slice.label + " " + shareText);
            // The pointer runs outward from just outside the ring (radius 65) for 18 more units
            // along the slice's middle angle, with its dot at the inner end.
            double rim = radius + 11;
            pointers.add(new double[] {
                cx + rim * Math.sin(mid), cy - rim * Math.cos(mid),
                cx + (rim + 18) * Math.sin(mid), cy - (rim + 18) * Math.cos(mid),
                cx + rim * Math.sin(mid), cy - rim * Math.cos(mid)
            });
            // Hit wedges span radii 40 to 74, wider than the 18-unit stroke around radius 54, so
            // the pointer need not land exactly on the ring.
            hits.append("<path class=\"bv-hit\" fill=\"transparent\" d=\"")
                .append(wedge(cx, cy, 40, 74, a0, a1))
                .append("\"").append(pointerAttrs(tip, slice.color, pointers.get(pointers.size() - 1))).append("/>");
            // Advancing by the full length, not the dash, leaves the gap after each slice rather
            // than shifting later slices.
            offset += length;
        }
        svg.append("</g>");
        // Hit paths are appended after the rotated group closes, so they use plain coordinates and
        // lie above the ring.
        svg.append(hits);
        svg.append("<text class=\"bv-pie-center\" pointer-events=\"none\" x=\"").append(fmt(cx)).append("\" y=\"").append(fmt(cy + 2))
           .append("\" text-anchor=\"middle\" font-size=\"22\" font-weight=\"600\" fill=\"currentColor\">")
           .append(Texts.escape(center)).append("</text>");
        svg.append("<text pointer-events=\"none\" x=\"").append(fmt(cx)).append("\" y=\"").append(fmt(cy + 18))
           .append("\" text-anchor=\"middle\" font-size=\"11\" fill=\"currentColor\">").append(Texts.escape(sub)).append("</text>");
        // The legend here repeats the legend() layout, but each entry also gets a hit rectangle
        // carrying the same tooltip and pointer as its slice.
        int cursor = 12, row = 214, maxWidth = width - 16;
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            int need = 18 + name.length() * 12 + 12;
            // A row wraps only when it already holds an entry, so an entry wider than the whole
            // width still lands on its own row instead of looping.
            if (cursor > 12 && cursor + need > 12 + maxWidth) { cursor = 12; row += 16; }
            svg.append("<rect pointer-events=\"none\" x=\"").append(cursor).append("\" y=\"").append(row - 8)
               .append("\" width=\"8\" height=\"8\" fill=\"").append(colors.get(i)).append("\"/>");
            svg.append("<text pointer-events=\"none\" x=\"").append(cursor + 12).append("\" y=\"").append(row)
               .append("\" font-size=\"11\" fill=\"currentColor\">").append(Texts.escape(name)).append("</text>");
            svg.append("<rect class=\"bv-hit\" fill=\"transparent\" x=\"").append(cursor - 2).append("\" y=\"").append(row - 12)
               .append("\" width=\"").append(need).append("\" height=\"16\"").append(pointerAttrs(tips.get(i), colors.get(i), pointers.get(i))).append("/>");
            cursor += need;
        }
        crosshair(svg);
        svg.append("</svg>");
        return svg.toString();
    }

    /**
     * Tooltip and pointer attributes shared by a slice's wedge and its legend entry; the dot value
     * joins its x, y and color with '|'.
     */
    private static String pointerAttrs(String tip, String color, double[] pointer) {
        return " data-tip=\"" + Texts.escape(tip) + "\" data-color=\"" + color
            + "\" data-x1=\"" + fmt(pointer[0]) + "\" data-y1=\"" + fmt(pointer[1])
            + "\" data-x2=\"" + fmt(pointer[2]) + "\" data-y2=\"" + fmt(pointer[3])
            + "\" data-dot=\"" + fmt(pointer[4]) + "|" + fmt(pointer[5]) + "|" + color + "\"";
    }

    /**
     * Builds a closed ring sector: outer arc from a0 to a1, a straight line in to the inner
     * radius, inner arc back, then close.
     */
    private static String wedge(double cx, double cy, double r0, double r1, double a0, double a1) {
        // A full turn would end each arc on its start point, which SVG draws as nothing, so it
        // stops just short.
        a1 = Math.min(a1, a0 + 2 * Math.PI - 0.01);
        double x0 = cx + r1 * Math.sin(a0), y0 = cy - r1 * Math.cos(a0);
        double x1 = cx + r1 * Math.sin(a1), y1 = cy - r1 * Math.cos(a1);
        double ix1 = cx + r0 * Math.sin(a1), iy1 = cy - r0 * Math.cos(a1);
        double ix0 = cx + r0 * Math.sin(a0), iy0 = cy - r0 * Math.cos(a0);
        // SVG needs the large-arc flag set when a sector spans more than half a turn, or it would
        // take the shorter arc.
        int large = (a1 - a0) > Math.PI ? 1 : 0;
        // The outer arc sweeps clockwise (flag 1) and the inner arc returns counter-clockwise
        // (flag 0), so the outline goes around the sector without crossing itself.
        return "M" + fmt(x0) + " " + fmt(y0) + "A" + fmt(r1) + " " + fmt(r1) + " 0 " + large + " 1 " + fmt(x1) + " " + fmt(y1)
            + "L" + fmt(ix1) + " " + fmt(iy1) + "A" + fmt(r0) + " " + fmt(r0) + " 0 " + large + " 0 " + fmt(ix0) + " " + fmt(iy0) + "Z";
    }

    /**
     * Draws one bar per label with a single color, labels under the bars and one hover rectangle
     * per slot.
     */
    static String columns(String title, List<String> labels, List<Double> values, String color) {
        // Only indices present in both lists are drawn, so extra labels or values are ignored.
        int n = Math.min(labels.size(), values.size());
        if (n == 0) return empty(title);
        double max = 0;
        for (int i = 0; i < n; i++) if (values.get(i) != null && values.get(i) > max) max = values.get(i);
        if (max <= 0) return empty(title);
        double yMax = nice(max);
        int width = 720, height = 236, left = 44, right = 12, top = 10, bottom = 46;
        int innerW = width - left - right, innerH = height - top - bottom;
        StringBuilder svg = start(width, height, title);
        grid(svg, left, top, innerW, innerH, yMax, "");
        // Bars fill 72% of their slot and are at least 2 units wide, so they stay visible when
        // there are many labels.
        double slot = (double) innerW / n, barW = Math.max(2, slot * 0.72);
        for (int i = 0; i < n; i++) {
            double value = values.get(i) == null ? 0 : values.get(i);
            double h = (value / yMax) * innerH;
            double x = left + i * slot + (slot - barW) / 2.0, y = top + innerH - h;
            svg.append("<rect x=\"").append(fmt(x)).append("\" y=\"").append(fmt(y))
               .append("\" width=\"").append(fmt(barW)).append("\" height=\"").append(fmt(Math.max(h, value > 0 ? 1 : 0)))
               .append("\" fill=\"").append(color).append("\"/>");
        }
        // Above 16 columns only every third label is written, starting at the first, to keep the
        // text from overlapping.
        int step = n > 16 ? 3 : 1;
        for (int i = 0; i < n; i += step) {
            double x = left + i * slot + slot / 2.0;
            svg.append("<text x=\"").append(fmt(x)).append("\" y=\"").append(top + innerH + 16)
               .append("\" text-anchor=\"middle\" font-size=\"11\" fill=\"currentColor\">").append(Texts.escape(labels.get(i))).append("</text>");
        }
        legend(svg, List.of(new Series("Count", color, List.of())), 12, height - 12, width - 16);
        // Hit rectangles go in a separate pass after bars, labels and legend so they are painted
        // on top and catch the pointer across the whole slot.
        for (int i = 0; i < n; i++) {
            double value = values.get(i) == null ? 0 : values.get(i);
            String tip = labels.get(i) + "  " + Texts.num(value);
            svg.append("<rect class=\"bv-hit\" data-tip=\"").append(Texts.escape(tip))
               .append("\" data-colors=\"").append(Texts.escape(color))
               .append("\" x=\"").append(fmt(left + i * slot)).append("\" y=\"").append(top)
               .append("\" width=\"").append(fmt(slot)).append("\" height=\"").append(innerH)
               .append("\" fill=\"transparent\"></rect>");
        }
        svg.append("</svg>");
        return svg.toString();
    }

    /**
     * Draws one horizontal row per Bar: clipped label, a gray track, an accent bar scaled to the
     * largest value, the value text and a full-width hover strip.
     */
    static String bars(String title, List<Bar> bars) {
        if (bars.isEmpty()) return empty(title);
        // The chart grows by 32 units per row, so its height follows the number of bars.
        int width = 720, row = 32, height = 12 + bars.size() * row;
        double max = 0;
        for (Bar bar : bars) if (bar.value > max) max = bar.value;
        // When no value is positive the divisor becomes 1, so bars draw at zero or negative width
        // instead of dividing by zero.
        if (max <= 0) max = 1;
        StringBuilder svg = start(width, height, title);
        int y = 8, barX = 210, barW = 360;
        for (Bar bar : bars) {
            // Bar width is the value's share of the 360-unit track: max 80 and value 20 give 90.
            int w = (int) Math.round(barW * (bar.value / max));
            svg.append("<text x=\"0\" y=\"").append(y + 16).append("\" font-size=\"12\" fill=\"currentColor\">").append(Texts.escape(Texts.clip(bar.label, 24))).append("</text>");
            // The full-width track is drawn first so the accent bar overlays it and the unfilled
            // part shows as background.
            svg.append("<rect x=\"").append(barX).append("\" y=\"").append(y + 6).append("\" width=\"").append(barW).append("\" height=\"8\" fill=\"").append(THEME_BORDER).append("\"/>");
            // A positive value is at least 2 units wide, and a negative one gives a negative w
            // that is clamped to 0.
            svg.append("<rect x=\"").append(barX).append("\" y=\"").append(y + 6).append("\" width=\"").append(Math.max(w, bar.value > 0 ? 2 : 0)).append("\" height=\"8\" fill=\"").append(THEME_ACCENT).append("\"/>");
            svg.append("<text x=\"").append(barX + barW + 8).append("\" y=\"").append(y + 16).append("\" font-size=\"12\" fill=\"currentColor\">").append(Texts.escape(bar.valueText)).append("</text>");
            // The tooltip prefers the full title and falls back to the label when the title is
            // null or empty.
            String name = bar.title == null || bar.title.isEmpty() ? bar.label : bar.title;
            svg.append("<rect class=\"bv-hit\" data-tip=\"").append(Texts.escape(name + "  " + bar.valueText))
               .append("\" data-colors=\"").append(Texts.escape(THEME_ACCENT))
               .append("\" x=\"0\" y=\"").append(y).append("\" width=\"").append(width).append("\" height=\"").append(row)
               .append("\" fill=\"transparent\"/>");
            y += row;
        }
        svg.append("</svg>");
        return svg.toString();
    }

    /**
     * Writes a hidden group with a line that has no coordinates and an empty dots group; nothing
     * here shows or positions them, and pointer-events none keeps them from blocking the hit
     * shapes.
     */
    private static void crosshair(StringBuilder svg) {
        svg.append("<g class=\"bv-cross\" visibility=\"hidden\" pointer-events=\"none\">");
        svg.append("<line class=\"bv-cross-line\" stroke=\"currentColor\" stroke-opacity=\"0.9\" stroke-width=\"1\"/>");
        svg.append("<g class=\"bv-cross-dots\"></g></g>");
    }

    /**
     * Adds one transparent hit rectangle per x position of a line chart, carrying the tooltip
     * text, the series colors, the point's x, the plot's top and bottom and the y of every present
     * value.
     */
    private static void hoverBands(StringBuilder svg, List<String> labels, int left, int top, int innerW, int innerH, int n, double yMax, String unit, List<Series> series) {
        // step matches the point spacing used when drawing, innerW / (n - 1); with one point the
        // band spans the whole plot.
        double step = n <= 1 ? innerW : (double) innerW / (n - 1);
        // Guards the division below, since a yMax of zero or less would give infinite or reversed
        // positions.
        double safeMax = yMax <= 0 ? 1 : yMax;
        for (int i = 0; i < n; i++) {
            double x = n == 1 ? left + innerW / 2.0 : left + i * step;
            double w = n <= 1 ? innerW : step;
            // Each band is centered on its point and cut off at the plot's left and right edges.
            double x0 = Math.max(left, x - w / 2);
            double ww = Math.min(w, left + innerW - x0);
            StringBuilder tip = new StringBuilder(i < labels.size() ? labels.get(i) : "");
            StringBuilder points = new StringBuilder();
            for (Series seriesItem : series) {
                Double raw = i < seriesItem.values.size() ? seriesItem.values.get(i) : null;
                tip.append("  ");
                if (!seriesItem.name.isEmpty()) tip.append(seriesItem.name).append(' ');
                // A missing value shows a dash in the tooltip and adds no entry to data-ys.
                tip.append(raw == null ? "—" : Texts.num(raw) + unit);
                if (raw != null) {
                    double cy = top + innerH - (raw / safeMax) * innerH;
                    if (points.length() > 0) points.append(';');
                    // data-ys holds "y|color" pairs separated by ';', one for each series with a
                    // value at this index.
                    points.append(fmt(cy)).append('|').append(seriesItem.color);
                }
            }
            // Colors are listed for every series, including those missing here, joined by '|' with
            // no leading separator.
            StringBuilder colors = new StringBuilder();
            for (Series seriesItem : series) {
                if (colors.length() > 0) colors.append('|');
                colors.append(seriesItem.color);
            }
            svg.append("<rect class=\"bv-hit\" data-tip=\"").append(Texts.escape(tip.toString()))
               .append("\" data-colors=\"").append(Texts.escape(colors.toString()))
               .append("\" data-x=\"").append(fmt(x)).append("\" data-top=\"").append(top)
               .append("\" data-bottom=\"").append(top + innerH).append("\" data-ys=\"").append(Texts.escape(points.toString()))
               .append("\" x=\"").append(fmt(x0)).append("\" y=\"").append(top)
               .append("\" width=\"").append(fmt(ww)).append("\" height=\"").append(innerH)
               .append("\" fill=\"transparent\"></rect>");
        }
    }

    /**
     * Writes a color swatch and name for each named series, left to right, starting a new row 16
     * units lower when the next one would pass maxWidth.
     */
    private static void legend(StringBuilder svg, List<Series> series, int x, int y, int maxWidth) {
        int cursor = x, row = y;
        for (Series seriesItem : series) {
            // Series with a null or empty name get no legend entry, which is how line() hides its
            // hover-only series.
            if (seriesItem.name == null || seriesItem.name.isEmpty()) continue;
            // The width is a rough estimate of 12 units per character plus swatch and padding:
            // "Count" takes 18 + 60 + 12 = 90.
            int need = 18 + seriesItem.name.length() * 12 + 12;
            if (cursor > x && cursor + need > x + maxWidth) { cursor = x; row += 16; }
            svg.append("<rect x=\"").append(cursor).append("\" y=\"").append(row - 8)
               .append("\" width=\"8\" height=\"8\" fill=\"").append(seriesItem.color).append("\"/>");
            svg.append("<text x=\"").append(cursor + 12).append("\" y=\"").append(row)
               .append("\" font-size=\"11\" fill=\"currentColor\">").append(Texts.escape(seriesItem.name)).append("</text>");
            cursor += need;
        }
    }

    /**
     * Draws five horizontal grid lines at 0, 1/4, 1/2, 3/4 and all of yMax, each with its value
     * and unit right-aligned just left of the plot.
     */
    private static void grid(StringBuilder svg, int left, int top, int innerW, int innerH, double yMax, String unit) {
        for (int tick = 0; tick <= 4; tick++) {
            // With yMax 50 the ticks read 0, 12.5, 25, 37.5 and 50; nice() keeps these quarters
            // round.
            double value = yMax * tick / 4.0;
            double y = top + innerH - (innerH * tick / 4.0);
            svg.append("<line x1=\"").append(left).append("\" y1=\"").append(fmt(y)).append("\" x2=\"").append(left + innerW).append("\" y2=\"").append(fmt(y)).append("\" stroke=\"").append(THEME_BORDER).append("\"/>");
            // The 3-unit shift drops the text baseline so the label sits roughly centered on its
            // line.
            svg.append("<text x=\"").append(left - 8).append("\" y=\"").append(fmt(y + 3)).append("\" text-anchor=\"end\" font-size=\"11\" fill=\"currentColor\">").append(Texts.escape(Texts.num(value))).append(Texts.escape(unit)).append("</text>");
        }
    }

    /**
     * Writes at most about six x labels spread across the given span, at the same positions the
     * points use.
     */
    private static void xLabels(StringBuilder svg, List<String> labels, int n, double left, double innerW, int y) {
        if (n == 0) return;
        // step is ceil(n / 6): 20 labels give step 4, so indices 0, 4, 8, 12 and 16 are written.
        int step = Math.max(1, (int) Math.ceil(n / 6.0));
        for (int i = 0; i < n; i += step) {
            double x = n == 1 ? left + innerW / 2.0 : left + innerW * (double) i / (n - 1);
            svg.append("<text x=\"").append(fmt(x)).append("\" y=\"").append(y).append("\" text-anchor=\"middle\" font-size=\"11\" fill=\"currentColor\">").append(Texts.escape(labels.get(i))).append("</text>");
        }
        // When the stepping skips the last index (19 in that example), it is added at the right
        // edge so the newest label is always shown.
        if ((n - 1) % step != 0) {
            double x = left + innerW;
            svg.append("<text x=\"").append(fmt(x)).append("\" y=\"").append(y).append("\" text-anchor=\"middle\" font-size=\"11\" fill=\"currentColor\">").append(Texts.escape(labels.get(n - 1))).append("</text>");
        }
    }

    // Stage timeline: one rounded node box per stage, wrapped 6 per row and joined by connector lines.
    static String stageFlow(String buildLabel, List<StageSample> stages) {
        // Null or empty input gives the placeholder with a fixed title.
        if (stages == null || stages.isEmpty()) return empty("Latest stage");
        int perRow = 6;
        int nodeW = 112, gapX = 36, rowH = 78, left = 20, top = 28;
        // Rows round up, so 7 stages take 2 rows.
        int rows = (stages.size() + perRow - 1) / perRow;
        // The width always allows six columns, even when there are fewer stages.
        int width = left + perRow * (nodeW + gapX);
        int height = top + rows * rowH + 8;
        StringBuilder svg = start(width, height, buildLabel);
        svg.append("<text x=\"").append(left).append("\" y=\"16\" font-size=\"12\" fill=\"currentColor\">")
           .append(Texts.escape(buildLabel)).append("</text>");
        for (int i = 0; i < stages.size(); i++) {
            StageSample stage = stages.get(i);
            int col = i % perRow, row = i / perRow;
            int x = left + col * (nodeW + gapX), y = top + row * rowH;
            // A connector runs from the previous box's right edge to this box's left edge at
            // mid-height; the first box of each row has none, so wrapped rows are not joined.
            if (col > 0) {
                svg.append("<line x1=\"").append(x - gapX).append("\" y1=\"").append(y + 16).append("\" x2=\"").append(x).append("\" y2=\"").append(y + 16)
                   .append("\" stroke=\"").append(THEME_BORDER).append("\" stroke-width=\"1.5\"/>");
            }
            // Color and mark are picked by the same test order: failed() first, then status
            // "SUCCESS", then anything else.
            String color = stage.failed() ? THEME_FAILURE : "SUCCESS".equals(stage.status) ? THEME_SUCCESS : THEME_OTHER;
            String mark = stage.failed() ? "×" : "SUCCESS".equals(stage.status) ? "✓" : "·";
            String tip = stage.name + "  " + stage.status + "  " + Texts.duration(stage.durationMs);
            // The box itself is the hit target, and its text is drawn above it with pointer-events
            // none so hovering the text still reaches the box.
            svg.append("<rect class=\"bv-hit\" rx=\"16\" x=\"").append(x).append("\" y=\"").append(y)
               .append("\" width=\"").append(nodeW).append("\" height=\"32\" fill=\"").append(THEME_SURFACE)
               .append("\" stroke=\"").append(color).append("\" stroke-width=\"1.5\" data-tip=\"").append(Texts.escape(tip)).append("\"/>");
            svg.append("<text pointer-events=\"none\" x=\"").append(x + 10).append("\" y=\"").append(y + 21)
               .append("\" font-size=\"12\" fill=\"").append(color).append("\">").append(mark).append("</text>");
            // Names are clipped to 10 so they fit the 112-unit box; the tooltip keeps the full
            // name.
            svg.append("<text pointer-events=\"none\" x=\"").append(x + 26).append("\" y=\"").append(y + 21)
               .append("\" font-size=\"11\" fill=\"currentColor\">").append(Texts.escape(Texts.clip(stage.name, 10))).append("</text>");
        }
        svg.append("</svg>");
        return svg.toString();
    }

    // Status-dot grid: columns = builds (labels), rows = pipeline stages; each cell is the status
    // of that stage in that build.
    static String statusDots(String title, List<String> labels, List<String> stages, List<List<String>> cells) {
        int cols = labels.size(), rows = stages.size();
        // No builds or no stages gives the placeholder.
        if (cols == 0 || rows == 0) return empty(title);
        // Size the label column by estimated pixels: non-ASCII glyphs count wider than ASCII ones.
        int textWidth = 0;
        for (String name : stages) {
            int widthOfName = 0;
            for (int i = 0; i < name.length(); i++) widthOfName += name.charAt(i) <= 127 ? 7 : 12;
            textWidth = Math.max(textWidth, widthOfName);
        }
        // The cell pitch of 15 leaves 3 units between the 12-unit-high rows.
        int left = textWidth + 12, top = 4, cellH = 12, pitch = 15;
        // Cell width is 640 / cols held between 6 and 12: 40 builds give 12, 80 give 8 and 200
        // give 6.
        int cellW = Math.max(6, Math.min(12, 640 / Math.max(1, cols)));
        // The width is at least left + 200 so the three key entries at 0, 70 and 140 past left fit
        // even with few builds.
        int width = Math.max(left + cols * cellW + 8, left + 200);
        int height = top + rows * pitch + 20;
        // This chart writes its own root element with the bv-status class instead of calling
        // start().
        StringBuilder svg = new StringBuilder();
        svg.append("<svg class=\"bv-status\" xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 ")
           .append(width).append(' ').append(height).append("\" role=\"img\">");
        for (int r = 0; r < rows; r++) {
            int y = top + r * pitch;
            svg.append("<text x=\"0\" y=\"").append(y + 10).append("\" font-size=\"11\" fill=\"currentColor\">")
               .append(Texts.escape(stages.get(r))).append("</text>");
            for (int c = 0; c < cols; c++) {
                // cells needs one list per stage; a row list shorter than labels leaves its
                // remaining cells with the no-status color.
                String status = c < cells.get(r).size() ? cells.get(r).get(c) : "";
                String color = statusColor(status);
                // Each cell is a hit target with a data-tip like the other charts.
                int x = left + c * cellW;
                String tip = labels.get(c) + "  " + stages.get(r) + "  " + (status.isEmpty() ? "none" : status);
                // Each cell is 2 units narrower than its column, leaving a thin gap between
                // builds.
                svg.append("<rect class=\"bv-hit\" data-tip=\"").append(Texts.escape(tip)).append("\" x=\"").append(x)
                   .append("\" y=\"").append(y).append("\" width=\"").append(cellW - 2)
                   .append("\" height=\"").append(cellH).append("\" fill=\"").append(color).append("\"/>");
            }
        }
        // The key passes "OTHER", which matches neither success nor failure, so it gets the same
        // color as any unrecognized status.
        statusKey(svg, left, height - 16, "SUCCESS", "Success");
        statusKey(svg, left + 70, height - 16, "FAILURE", "Failure");
        statusKey(svg, left + 140, height - 16, "OTHER", "Other");
        svg.append("</svg>");
        return svg.toString();
    }

    private static void statusKey(StringBuilder svg, int x, int y, String status, String label) {
        svg.append("<rect x=\"").append(x).append("\" y=\"").append(y).append("\" width=\"8\" height=\"8\" fill=\"").append(statusColor(status)).append("\"/>");
        svg.append("<text x=\"").append(x + 12).append("\" y=\"").append(y + 8).append("\" font-size=\"11\" fill=\"currentColor\">").append(Texts.escape(label)).append("</text>");
    }

    /**
     * Both "FAILED" and "FAILURE" count as failure, null or empty means no status, and any other
     * text falls to the neutral color.
     */
    private static String statusColor(String status) {
        if ("SUCCESS".equals(status)) return THEME_SUCCESS;
        if ("FAILED".equals(status) || "FAILURE".equals(status)) return THEME_FAILURE;
        if (status == null || status.isEmpty()) return THEME_NO_STATUS;
        return THEME_OTHER;
    }

    /**
     * Fixed-size placeholder; it is the same for every call whatever title is passed.
     */
    static String empty(String title) {
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 720 80\" role=\"img\"><text x=\"0\" y=\"36\" font-size=\"13\" fill=\"" + THEME_OTHER + "\">No data</text></svg>";
    }

    /**
     * Opens the root element with a viewBox only, so the chart scales to whatever width its
     * container gives it.
     */
    private static StringBuilder start(int width, int height, String title) {
        StringBuilder svg = new StringBuilder();
        svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 ").append(width).append(' ').append(height).append("\" role=\"img\">");
        return svg;
    }

    /**
     * Rounds max up to 1, 2, 2.5, 5 or 10 times a power of ten, so grid quarters land on readable
     * numbers.
     */
    private static double nice(double max) {
        if (max <= 0) return 1;
        // 37 gives exp 10 and fraction 3.7, so 50; 120 gives 200; 0.3 gives exp 0.1 and fraction
        // 3, so 0.5.
        double exp = Math.pow(10, Math.floor(Math.log10(max)));
        double fraction = max / exp;
        double niceFraction = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 2.5 ? 2.5 : fraction <= 5 ? 5 : 10;
        return niceFraction * exp;
    }

    /**
     * Locale.ROOT keeps '.' as the decimal separator whatever the default locale is, since SVG
     * numbers need it; one decimal place keeps the markup short.
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
