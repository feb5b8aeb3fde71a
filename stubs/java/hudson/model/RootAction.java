/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.model;

/** An action at the top of Jenkins, served at /{urlName}/. */
public interface RootAction extends Action {
    default boolean isPrimaryAction() {
        return false;
    }
}
