/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.triggers;

import hudson.model.Cause;

/** Polls source control. */
public class SCMTrigger {

    /** Started because a change was found. */
    public static class SCMTriggerCause extends Cause {
    }
}
