/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.init;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A static method Jenkins runs once during start, after the given milestone. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Initializer {
    /**
     * Required here; Jenkins' Initializer defaults after to STARTED.
     */
    InitMilestone after();
}
