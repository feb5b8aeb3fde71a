/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.init;

/** The steps of Jenkins' start, in order. */
public enum InitMilestone {
    STARTED, PLUGINS_STARTED, EXTENSIONS_AUGMENTED, JOB_LOADED, COMPLETED
}
