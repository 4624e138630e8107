package com.jetbrains.plugins.webDeployment.config;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

/**
 * A local folder and the path under the server's root where it is deployed.
 */
@Tag("mapping")
public class DeploymentPathMapping {
    @Attribute("local") private String myLocalPath;
    @Attribute("deploy") private String myDeployPath;

    public DeploymentPathMapping() {
    }

    public DeploymentPathMapping(String localPath, String deployPath) {
        myLocalPath = localPath;
        myDeployPath = deployPath;
    }

    public String getLocalPath() {
        return myLocalPath;
    }

    public String getDeployPath() {
        return myDeployPath;
    }
}
