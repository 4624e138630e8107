// Stand-in of the host platform: SSH log-in data, kept as attributes of a settings element (the password is
// not stored).
package com.intellij.remote;

import org.jdom.Element;

public class RemoteCredentialsHolder implements RemoteCredentials {
    private static final String HOST = "HOST";
    private static final String PORT = "PORT";
    private static final String USERNAME = "USERNAME";
    private String myHost;
    private int myPort = 22;
    private String myUserName;
    private String myPassword;

    @Override
    public String getHost() {
        return myHost;
    }

    public void setHost(String host) {
        myHost = host;
    }

    @Override
    public int getPort() {
        return myPort;
    }

    public void setPort(int port) {
        myPort = port;
    }

    @Override
    public String getUserName() {
        return myUserName;
    }

    public void setUserName(String userName) {
        myUserName = userName;
    }

    @Override
    public String getPassword() {
        return myPassword;
    }

    public void setPassword(String password) {
        myPassword = password;
    }

    public void load(Element element) {
        myHost = element.getAttributeValue(HOST);
        String port = element.getAttributeValue(PORT);
        myPort = port != null ? Integer.parseInt(port) : 22;
        myUserName = element.getAttributeValue(USERNAME);
    }

    public void save(Element element) {
        if (myHost != null) element.setAttribute(HOST, myHost);
        element.setAttribute(PORT, String.valueOf(myPort));
        if (myUserName != null) element.setAttribute(USERNAME, myUserName);
    }

    /** "user@host:port", naming the connection. */
    public String getId() {
        return myUserName + "@" + myHost + ":" + myPort;
    }
}
