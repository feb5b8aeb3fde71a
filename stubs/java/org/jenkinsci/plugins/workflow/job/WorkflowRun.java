/* Stand-in for the Pipeline plugin in stubs/: only what Build Stats reads through the Stage View stand-in. */
package org.jenkinsci.plugins.workflow.job;

import com.cloudbees.workflow.rest.external.StageNodeExt;

import hudson.model.Job;
import hudson.model.Run;

import java.util.ArrayList;
import java.util.List;

/** A Pipeline build; it records the stages it ran. */
public class WorkflowRun extends Run<Job<?, ?>, WorkflowRun> {

    private final List<StageNodeExt> stages = new ArrayList<>();

    public WorkflowRun(Job<?, ?> parent, int number, long timestamp) {
        super(parent, number, timestamp);
    }

    public void addStage(String name, long durationMillis, String status) {
        stages.add(new StageNodeExt(name, durationMillis, status));
    }

    public List<StageNodeExt> getStageRecords() {
        return List.copyOf(stages);
    }
}
