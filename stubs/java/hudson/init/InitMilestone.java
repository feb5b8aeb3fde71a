/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.init;

/** The steps of Jenkins' start. */
public enum InitMilestone {
    EXTENSIONS_AUGMENTED
}
