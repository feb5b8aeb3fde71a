/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.model;

/** Something that adds a link and a URL to the object that holds it. */
public interface Action extends ModelObject {
    String getIconFileName();

    String getUrlName();
}
