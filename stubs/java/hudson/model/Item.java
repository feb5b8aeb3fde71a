/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.model;

import hudson.security.Permission;

/** Something that lives in Jenkins' item tree. */
public interface Item extends ModelObject {
    Permission READ = new Permission("Item/Read");

    String getFullName();

    boolean hasPermission(Permission permission);
}
