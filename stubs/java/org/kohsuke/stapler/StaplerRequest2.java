/* Stand-in for Stapler, the web framework of Jenkins, in stubs/: only the members Build Stats calls. */
package org.kohsuke.stapler;

import jakarta.servlet.http.HttpServletRequest;

/** The request being served, with the objects its URL walked through. */
public interface StaplerRequest2 extends HttpServletRequest {
    /** The nearest object of that type on the URL's path, or null. */
    <T> T findAncestorObject(Class<T> type);
}
