// Stand-in of the host platform: a deployment server's connection, named by the server.
package com.intellij.remote;

import org.jdom.Element;

public class WebDeploymentCredentialsHolder {
    private static final String WEB_SERVER_ID = "WEB_SERVER_CONFIG_ID";
    private static final String WEB_SERVER_NAME = "WEB_SERVER_CONFIG_NAME";
    private String myWebServerId;
    private String myWebServerName;

    public String getWebServerId() {
        return myWebServerId;
    }

    public String getWebServerName() {
        return myWebServerName;
    }

    public void setWebServer(String id, String name) {
        myWebServerId = id;
        myWebServerName = name;
    }

    public void load(Element element) {
        myWebServerId = element.getAttributeValue(WEB_SERVER_ID);
        myWebServerName = element.getAttributeValue(WEB_SERVER_NAME);
    }

    public void save(Element element) {
        if (myWebServerId != null) element.setAttribute(WEB_SERVER_ID, myWebServerId);
        if (myWebServerName != null) element.setAttribute(WEB_SERVER_NAME, myWebServerName);
    }
}
