// Stand-in of the host platform: a Docker container's image, to run the interpreter in.
package com.intellij.remote;

import org.jdom.Element;

public class DockerCredentialsHolder {
    private static final String IMAGE_NAME = "IMAGE_NAME";
    private String myImageName;

    public String getImageName() {
        return myImageName;
    }

    public void setImageName(String imageName) {
        myImageName = imageName;
    }

    public void load(Element element) {
        myImageName = element.getAttributeValue(IMAGE_NAME);
    }

    public void save(Element element) {
        if (myImageName != null) element.setAttribute(IMAGE_NAME, myImageName);
    }
}
