/*
 * Holds the global minutes-per-failure setting and two visibility switches for the dashboard. The
 * saved values are loaded when the extension is constructed, and each setter saves at once.
 * Readers fetch the single registered instance through get(). The form check accepts only whole
 * minutes from 0 to 480.
 */
package io.jenkins.plugins.buildvalue;

import hudson.Extension;
import hudson.util.FormValidation;

import jenkins.model.GlobalConfiguration;
import jenkins.model.Jenkins;

import org.kohsuke.stapler.DataBoundSetter;
import org.kohsuke.stapler.QueryParameter;
import org.kohsuke.stapler.verb.POST;

@Extension
public class BuildValueConfiguration extends GlobalConfiguration {

    private int minutesPerFailure = 15;

    public BuildValueConfiguration() {
        // Read the saved settings when Jenkins creates this extension
        load();
    }

    public static BuildValueConfiguration get() {
        return GlobalConfiguration.all().get(BuildValueConfiguration.class);
    }

    public int getMinutesPerFailure() {
        // A negative stored value reads as the default 15, and anything above 480 reads as 480.
        // For example, 600 comes back as 480. The setter never stores a negative, so a negative
        // can only come from loaded data.
        return minutesPerFailure < 0 ? 15 : Math.min(480, minutesPerFailure);
    }

    @DataBoundSetter
    public void setMinutesPerFailure(int minutesPerFailure) {
        // The value is clamped into 0..480 before it is stored, so -5 becomes 0 and 1000 becomes
        // 480. Each call then saves the whole configuration.
        this.minutesPerFailure = Math.max(0, Math.min(480, minutesPerFailure));
        save();
    }

    // Visibility is stored as negatives so a fresh install shows both
    private boolean hideHomeCard;
    private boolean hideHostStats;

    public boolean isShowHomeCard() {
        return !hideHomeCard;
    }
    @DataBoundSetter
    public void setShowHomeCard(boolean value) {
        hideHomeCard = !value;
        save();
    }

    public boolean isHostStats() {
        return !hideHostStats;
    }
    @DataBoundSetter
    public void setHostStats(boolean value) {
        hideHostStats = !value;
        save();
    }

    @POST
    public FormValidation doCheckMinutesPerFailure(@QueryParameter String value) {
        // Only administrators may run the check, and it is a POST, so form fields cannot be probed
        // by others.
        Jenkins.get().checkPermission(Jenkins.ADMINISTER);
        try {
            int minutes = Integer.parseInt(value);
            // "0" and "480" are both accepted. Text that does not parse, including an empty field,
            // falls to the same error below.
            if (minutes < 0 || minutes > 480) {
                return FormValidation.error("Enter a number of minutes from 0 to 480");
            }
            return FormValidation.ok();
        } catch (NumberFormatException e) {
            return FormValidation.error("Enter a number of minutes from 0 to 480");
        }
    }
}
