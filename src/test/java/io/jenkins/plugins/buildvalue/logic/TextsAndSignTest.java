/*
 * Checks the formatting helpers in Texts and the mapping from result names to StatusSign; with no
 * request in progress, English is the language chosen.
 */
package io.jenkins.plugins.buildvalue.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class TextsAndSignTest {

    @Test
    void durationsKeepTheTwoLargestUnitsInBothLanguages() {
        // 3,723,000 ms is 1h 2m 3s, so the seconds drop; 90,061,000 ms is 1d 1h 1m 1s.
        assertEquals("1h 2m", Texts.duration(3_723_000));
        assertEquals("1d 1h", Texts.duration(90_061_000));
        assertEquals("0s", Texts.duration(-5));
        assertEquals("1 小时 2 分", Texts.duration(3_723_000, true));
        // 59,999 ms truncates to 59s; durations joins the English and Chinese forms with the unit
        // separator U+001F, and english takes the first part.
        assertEquals("59s\u001F59 秒", Texts.durations(59_999));
        assertEquals("2m", Texts.english(Texts.durations(120_000)));
    }

    @Test
    void packedTextsAndFiguresFormatOutsideARequestInEnglish() {
        assertEquals("Running", Texts.localized(Texts.both("Running", "进行中")));
        assertEquals("plain", Texts.localized("plain"));
        assertEquals("—", Texts.percent(1, 0));
        assertEquals("84.2%", Texts.percent(842, 1000));
        // num keeps one decimal and drops a trailing .0, so 2.96 rounds to 3.
        assertEquals("3", Texts.num(2.96));
        assertEquals("2.9", Texts.num(2.94));
        // The limit counts the ellipsis: seven characters plus … make eight.
        assertEquals("pipelin…", Texts.clip("pipeline-main", 8));
        assertEquals("&lt;a href=&quot;x&quot;&gt;&#39;", Texts.escape("<a href=\"x\">'"));
        assertEquals("Not built", Texts.stateText(" not built "));
        assertEquals("muted", Texts.stateClass(null));
        assertEquals("kpi.missing", Texts.message("kpi.missing"));
    }

    @Test
    void signsTrackExactResultNames() {
        assertEquals(StatusSign.of("FAILURE", "a", 1).image, StatusSign.of("UNSTABLE", "a", 1).image);
        assertEquals("hybrid-buganle-en.jpg", StatusSign.of("NOT_BUILT", "a", 1).localizedImage());
        // Names must match exactly, so lower-case success yields no sign, as none() does.
        assertFalse(StatusSign.of("success", "a", 1).present());
        assertFalse(StatusSign.none().present());
        assertEquals("Open build #3 of team/app", StatusSign.of("RUNNING", "team/app", 3).buildLinkLabel());
    }
}
