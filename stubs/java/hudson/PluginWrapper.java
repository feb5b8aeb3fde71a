/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson;

import java.util.jar.Manifest;

/** What Jenkins knows of an installed plugin, read from its manifest. */
public class PluginWrapper {

    private final String shortName;
    private final String version;

    public PluginWrapper(Manifest manifest) {
        this.shortName = manifest.getMainAttributes().getValue("Short-Name");
        // Missing attributes give null here; Jenkins substitutes fallback values.
        this.version = manifest.getMainAttributes().getValue("Plugin-Version");
    }

    public String getShortName() {
        return shortName;
    }

    public String getVersion() {
        return version;
    }
}
