package io.jenkins.plugins.buildvalue;

import hudson.Extension;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import jenkins.model.Jenkins;
import jenkins.util.HttpServletFilter;

/**
 * Notes every GET of an artifact file as a download by the current user. The request is never
 * consumed, so it always continues to Jenkins.
 */
@Extension
public class ArtifactWatch implements HttpServletFilter {

    @Override
    public boolean handle(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String uri = request.getRequestURI();
        // The match is a substring test, so any GET whose path contains "/artifact/" anywhere is
        // noted.
        if (uri != null && uri.contains("/artifact/") && "GET".equals(request.getMethod())) {
            String user = Jenkins.getAuthentication2().getName();
            JenkinsActivity.noteDownload(user, uri);
        }
        // Returning false leaves the request unhandled, so Jenkins still serves the file; this
        // filter only records it.
        return false;
    }

}
