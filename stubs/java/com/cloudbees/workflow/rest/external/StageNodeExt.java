/* Stand-in for the Pipeline: Stage View plugin in stubs/: only the members Build Stats reads by reflection. */
package com.cloudbees.workflow.rest.external;

/** One stage of a Pipeline build: its name, how long it ran and how it ended. */
public class StageNodeExt {

    private final String name;
    private final long durationMillis;
    private final String status;

    public StageNodeExt(String name, long durationMillis, String status) {
        this.name = name;
        this.durationMillis = durationMillis;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    /**
     * A String here; the Stage View plugin returns a StatusExt enum.
     */
    public String getStatus() {
        return status;
    }
}
