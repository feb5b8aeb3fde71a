/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson;

import java.util.ArrayList;

/** The registered extensions of one type. */
public class ExtensionList<T> extends ArrayList<T> {

    /** The registered instance of exactly this class, or null. */
    public <U extends T> U get(Class<U> type) {
        for (T extension : this) {
            if (extension.getClass() == type) {
                return type.cast(extension);
            }
        }
        return null;
    }
}
