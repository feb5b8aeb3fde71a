/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.util;

import hudson.model.Run;

import java.util.ArrayList;
import java.util.Collection;

/** A job's builds, newest first. */
public class RunList<R extends Run<?, ?>> extends ArrayList<R> {

    public RunList(Collection<? extends R> runs) {
        super(runs);
    }
}
