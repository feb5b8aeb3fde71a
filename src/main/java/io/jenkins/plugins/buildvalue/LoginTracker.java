package io.jenkins.plugins.buildvalue;

import hudson.Extension;

import jenkins.security.SecurityListener;

import org.springframework.security.core.userdetails.UserDetails;

/** Feeds {@link JenkinsActivity} the logins and logouts. */
@Extension
public class LoginTracker extends SecurityListener {

    @Override
    protected void loggedIn(String username) {
        JenkinsActivity.login(username);
    }

    @Override
    protected void loggedOut(String username) {
        // Logging out removes the user entirely, so a later login records a fresh time.
        JenkinsActivity.logout(username);
    }

    /** Counts any successful authentication as a login. */
    @Override
    protected void authenticated2(UserDetails details) {
        // This and loggedIn may both fire for one sign-in. login keeps the first time, so the
        // second call changes nothing.
        if (details != null) JenkinsActivity.login(details.getUsername());
    }
}
