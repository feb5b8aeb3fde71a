/*
 * Renders small charts through SvgCharts and checks the SVG text by pulling one captured number or
 * label per regex match, so each test compares exact coordinates in drawing order. The tests pin
 * where stacked bars and their day labels sit, which line labels survive thinning, how a null
 * value breaks the line, and that zero-only or empty input yields the "No data" placeholder.
 */
package io.jenkins.plugins.buildvalue.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SvgChartsTest {

    /**
     * Collects capture group 1 of every match in document order, so each pattern must hold exactly
     * one capturing group; no match gives an empty list.
     */
    private static List<String> xs(String svg, String pattern) {
        List<String> found = new ArrayList<>();
        Matcher matcher = Pattern.compile(pattern).matcher(svg);
        while (matcher.find()) {
            found.add(matcher.group(1));
        }
        return found;
    }

    @Test
    void stackedDayLabelsStandUnderTheirBars() {
        // Each day has one nonzero value, and the expected lists hold one x per day, so zero
        // segments must draw no bar-wide rect.
        String svg = SvgCharts.stacked("Builds per day", List.of("03-19", "03-20"), List.of(
                new SvgCharts.Series("Success", "#50A040", List.of(1.0, 0.0)),
                new SvgCharts.Series("Failure", "#F08048", List.of(0.0, 1.0))), "");
        // Bars are 0.78 of a 332-wide slot: 258.96 wide, so their centers are at 210 and 542.
        assertEquals(List.of("80.5", "412.5"), xs(svg, "<rect x=\"([0-9.]+)\" y=\"[0-9.]+\" width=\"259.0\""));
        // Only the day-label row sits at y 214, so this pattern skips other centered text; 80.5
        // plus half of 258.96 gives the 210 center.
        assertEquals(List.of("210.0", "542.0"), xs(svg, "<text x=\"([0-9.]+)\" y=\"214\" text-anchor=\"middle\""));
    }

    @Test
    void lineLabelsKeepThePlotEdgesAndNameTheNewestEntry() {
        List<String> labels = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            labels.add("d" + i);
            values.add(i == 3 ? null : (double) i);
        }
        String svg = SvgCharts.line("Success rate", labels, values, "#50A040", false, "%");
        // Eight labels step by two; the skipped last one is still drawn at the right edge.
        assertEquals(List.of("d0", "d2", "d4", "d6", "d7"), xs(svg, "text-anchor=\"middle\" font-size=\"11\" fill=\"currentColor\">(d[0-9])<"));
        // The gap at index 3 lifts the pen, and the percent axis is fixed at 100.
        assertTrue(svg.contains("L235.1 186.4M424.3 182.8"));
        assertTrue(svg.contains(">100%</text>"));
    }

    @Test
    void chartsWithoutPositiveDataShowNoData() {
        // Zero values count as no data, just as the empty lists below do.
        assertTrue(SvgCharts.stacked("t", List.of("a"), List.of(new SvgCharts.Series("s", "#000", List.of(0.0))), "").contains("No data"));
        assertTrue(SvgCharts.donut("t", "0", "runs", List.of(new SvgCharts.Slice("a", 0, "#000", ""))).contains("No data"));
        assertTrue(SvgCharts.columns("t", List.of(), List.of(), "#000").contains("No data"));
    }
}
