// Stand-in of the host platform: a Vagrant machine, named by its folder.
package com.intellij.remote;

import org.jdom.Element;

public class VagrantBasedCredentialsHolder {
    private static final String VAGRANT_FOLDER = "VAGRANT_FOLDER";
    private String myVagrantFolder;

    public String getVagrantFolder() {
        return myVagrantFolder;
    }

    public void setVagrantFolder(String vagrantFolder) {
        myVagrantFolder = vagrantFolder;
    }

    public void load(Element element) {
        myVagrantFolder = element.getAttributeValue(VAGRANT_FOLDER);
    }

    public void save(Element element) {
        if (myVagrantFolder != null) element.setAttribute(VAGRANT_FOLDER, myVagrantFolder);
    }
}
