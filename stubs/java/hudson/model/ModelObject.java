/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.model;

/** An object with a page of its own. */
public interface ModelObject {
    String getDisplayName();
}
