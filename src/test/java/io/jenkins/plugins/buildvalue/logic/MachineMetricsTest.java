/*
 * Checks that machine sampling continues only while the last poll is under three seconds old, with
 * times in nanoseconds.
 */
package io.jenkins.plugins.buildvalue.logic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MachineMetricsTest {

    @Test
    void collectorsSampleOnlyWhileThePagePolledInTheLastThreeSeconds() {
        // Near Long.MAX_VALUE the +2 s reading overflows to a negative value yet still counts as
        // watching. A last poll of 0 reads as never polled, even 5 ns later.
        long poll = Long.MAX_VALUE - 1_000_000_000L;
        assertTrue(MachineMetrics.watching(poll, poll + 2_000_000_000L));
        assertFalse(MachineMetrics.watching(poll, poll + 3_000_000_000L));
        assertFalse(MachineMetrics.watching(0, 5));
    }
}
