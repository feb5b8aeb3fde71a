/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.model;

import hudson.Util;
import hudson.security.Permission;
import hudson.util.RunList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import jenkins.model.Jenkins;

/** A job and its builds; its full name holds the folders it sits in, joined by "/". */
public class Job<JobT extends Job<?, ?>, RunT extends Run<?, ?>> implements Item {

    private final String fullName;
    private final List<RunT> builds = new ArrayList<>();
    /** Who may read this job; null lets everyone with Item.READ read it. */
    private Set<String> readers;

    public Job(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public String getDisplayName() {
        return fullName.substring(fullName.lastIndexOf('/') + 1);
    }

    public String getFullDisplayName() {
        return String.join(" » ", fullName.split("/"));
    }

    /** The URL below Jenkins' root, for example "job/a/job/b/". */
    public String getUrl() {
        StringBuilder url = new StringBuilder();
        for (String segment : fullName.split("/")) {
            url.append("job/").append(Util.rawEncode(segment)).append('/');
        }
        return url.toString();
    }

    /** The builds, newest first. */
    public RunList<RunT> getBuilds() {
        RunList<RunT> runs = new RunList<>(builds);
        runs.sort(Comparator.comparingInt((RunT run) -> run.getNumber()).reversed());
        return runs;
    }

    public RunT getLastBuild() {
        return builds.isEmpty() ? null : getBuilds().get(0);
    }

    public void addBuild(RunT run) {
        builds.add(run);
    }

    /** The build of that number, for URLs like job/a/3/. */
    public RunT getDynamic(String token) {
        // Only build numbers match here; Jenkins also resolves permalinks such as lastBuild.
        for (RunT run : builds) {
            if (Integer.toString(run.getNumber()).equals(token)) {
                return run;
            }
        }
        return null;
    }

    public void setReaders(Set<String> users) {
        readers = users;
    }

    @Override
    public boolean hasPermission(Permission permission) {
        // Checks the Jenkins-wide permission plus the reader set, where Jenkins consults the job's
        // ACL.
        return Jenkins.get().hasPermission(permission)
                && (permission != READ || readers == null || readers.contains(Jenkins.getAuthentication2().getName()));
    }
}
