/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.model;

import java.util.ArrayList;
import java.util.List;

/** One build of a job: scheduled, then started, then finished with a result. */
public class Run<JobT extends Job<?, ?>, RunT extends Run<?, ?>> {

    private final JobT parent;
    private final int number;
    private final long timestamp;
    private final List<Cause> causes = new ArrayList<>();
    private String displayName;
    private long startTime;
    private long duration;
    private boolean building;
    private Result result;

    /** A build of parent put in the queue at timestamp. */
    public Run(JobT parent, int number, long timestamp) {
        this.parent = parent;
        this.number = number;
        this.timestamp = timestamp;
    }

    public void start(long startTime) {
        this.startTime = startTime;
        building = true;
    }

    public void finish(Result result, long duration) {
        this.result = result;
        this.duration = duration;
        building = false;
    }

    public JobT getParent() {
        return parent;
    }

    public int getNumber() {
        return number;
    }

    public String getDisplayName() {
        return displayName == null ? "#" + number : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return parent.getUrl() + number + "/";
    }

    /** When the build was scheduled. */
    public long getTimeInMillis() {
        return timestamp;
    }

    public long getStartTimeInMillis() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isBuilding() {
        return building;
    }

    /** The result, or null while the build runs. */
    public Result getResult() {
        return result;
    }

    public List<Cause> getCauses() {
        // Live and mutable here; Jenkins returns an unmodifiable list built from the build's
        // CauseAction.
        return causes;
    }
}
