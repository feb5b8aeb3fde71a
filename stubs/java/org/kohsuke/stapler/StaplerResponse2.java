/* Stand-in for Stapler, the web framework of Jenkins, in stubs/: only the members Build Stats calls. */
package org.kohsuke.stapler;

import jakarta.servlet.http.HttpServletResponse;

/** The response being written. */
public interface StaplerResponse2 extends HttpServletResponse {
}
