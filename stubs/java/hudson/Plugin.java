/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson;

/** A loaded plugin. */
public class Plugin {

    private final PluginWrapper wrapper;

    /**
     * Jenkins' Plugin has a no-argument constructor and sets the wrapper itself.
     */
    public Plugin(PluginWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public PluginWrapper getWrapper() {
        return wrapper;
    }
}
