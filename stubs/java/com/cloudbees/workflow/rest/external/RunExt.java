/* Stand-in for the Pipeline: Stage View plugin in stubs/: only the members Build Stats reads by reflection. */
package com.cloudbees.workflow.rest.external;

import java.util.List;

import org.jenkinsci.plugins.workflow.job.WorkflowRun;

/** The stage view of one Pipeline build. */
public class RunExt {

    private final List<StageNodeExt> stages;

    private RunExt(List<StageNodeExt> stages) {
        this.stages = stages;
    }

    public static RunExt create(WorkflowRun run) {
        return new RunExt(run.getStageRecords());
    }

    public List<StageNodeExt> getStages() {
        return stages;
    }
}
