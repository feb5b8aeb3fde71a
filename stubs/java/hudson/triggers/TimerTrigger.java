/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.triggers;

import hudson.model.Cause;

/** Builds on a schedule. */
public class TimerTrigger {

    /** Started by the schedule. */
    public static class TimerTriggerCause extends Cause {
    }
}
