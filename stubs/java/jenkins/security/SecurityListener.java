/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package jenkins.security;

import jenkins.model.Jenkins;

import org.springframework.security.core.userdetails.UserDetails;

/** Told by Jenkins of every sign-in and sign-out. */
public abstract class SecurityListener {

    protected void authenticated2(UserDetails details) {
    }

    protected void loggedIn(String username) {
    }

    protected void loggedOut(String username) {
    }

    public static void fireAuthenticated2(UserDetails details) {
        Jenkins.get().getExtensionList(SecurityListener.class).forEach(listener -> listener.authenticated2(details));
    }

    public static void fireLoggedIn(String username) {
        Jenkins.get().getExtensionList(SecurityListener.class).forEach(listener -> listener.loggedIn(username));
    }

    public static void fireLoggedOut(String username) {
        Jenkins.get().getExtensionList(SecurityListener.class).forEach(listener -> listener.loggedOut(username));
    }
}
