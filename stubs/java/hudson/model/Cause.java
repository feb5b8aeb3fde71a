/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.model;

/** Why a build was started. */
public abstract class Cause {

    /** Started by a signed-in user. */
    public static class UserIdCause extends Cause {
        private final String userId;

        public UserIdCause(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /** Started by the build of another job. */
    public static class UpstreamCause extends Cause {
    }
}
