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
        for (SecurityListener listener : Jenkins.get().getExtensionList(SecurityListener.class)) {
            listener.authenticated2(details);
        }
    }

    public static void fireLoggedIn(String username) {
        for (SecurityListener listener : Jenkins.get().getExtensionList(SecurityListener.class)) {
            listener.loggedIn(username);
        }
    }

    public static void fireLoggedOut(String username) {
        for (SecurityListener listener : Jenkins.get().getExtensionList(SecurityListener.class)) {
            listener.loggedOut(username);
        }
    }
}
