/* Stand-in for Stapler, the web framework of Jenkins, in stubs/: only the members Build Stats calls. */
package org.kohsuke.stapler;

import jakarta.servlet.ServletException;

import java.io.IOException;

/** What an action method answers; it writes itself into the response. */
public interface HttpResponse {
    void generateResponse(StaplerRequest2 request, StaplerResponse2 response, Object node) throws IOException, ServletException;
}
