/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.model;

/** Adds to every Jenkins page; its footer view is rendered at the bottom of each one. */
public abstract class PageDecorator {
}
