/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.model;

/** A list of jobs; Jenkins' home page shows the primary view. */
public class View {
}
