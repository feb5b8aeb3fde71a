/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package jenkins.util;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/** An extension that Jenkins asks about every request; true means it answered the request itself. */
public interface HttpServletFilter {
    boolean handle(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;
}
