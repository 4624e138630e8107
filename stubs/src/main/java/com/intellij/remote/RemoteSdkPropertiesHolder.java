// Stand-in of the host platform: the properties of a remote SDK's interpreter, kept as attributes and
// children of the SDK's element.
package com.intellij.remote;

import com.intellij.util.PathMappingSettings;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;

public class RemoteSdkPropertiesHolder implements RemoteSdkProperties {
    private static final String INTERPRETER_PATH = "INTERPRETER_PATH";
    private static final String HELPERS_PATH = "HELPERS_PATH";
    private static final String VALID = "VALID";
    private static final String INITIALIZED = "INITIALIZED";
    private static final String REMOTE_ROOTS = "REMOTE_ROOTS";
    private static final String REMOTE_ROOT = "REMOTE_ROOT";
    private static final String PATH = "PATH";
    private final String myHelpersDefaultDirName;
    private String myInterpreterPath;
    private String myHelpersPath;
    private String mySdkId;
    private boolean myHelpersVersionChecked;
    private boolean myValid = true;
    private boolean myInitialized;
    private List<String> myRemoteRoots = new ArrayList<>();
    private PathMappingSettings myPathMappings = new PathMappingSettings();

    public RemoteSdkPropertiesHolder(String helpersDefaultDirName) {
        myHelpersDefaultDirName = helpersDefaultDirName;
    }

    @Override
    public String getInterpreterPath() {
        return myInterpreterPath;
    }

    @Override
    public void setInterpreterPath(String interpreterPath) {
        myInterpreterPath = interpreterPath;
    }

    @Override
    public String getHelpersPath() {
        return myHelpersPath;
    }

    @Override
    public void setHelpersPath(String helpersPath) {
        myHelpersPath = helpersPath;
    }

    @Override
    public String getDefaultHelpersName() {
        return myHelpersDefaultDirName;
    }

    @Override
    public PathMappingSettings getPathMappings() {
        return myPathMappings;
    }

    @Override
    public void setPathMappings(PathMappingSettings pathMappings) {
        myPathMappings = new PathMappingSettings();
        if (pathMappings != null) myPathMappings.addAll(pathMappings);
    }

    @Override
    public boolean isHelpersVersionChecked() {
        return myHelpersVersionChecked;
    }

    @Override
    public void setHelpersVersionChecked(boolean helpersVersionChecked) {
        myHelpersVersionChecked = helpersVersionChecked;
    }

    @Override
    public void setSdkId(String sdkId) {
        mySdkId = sdkId;
    }

    @Override
    public String getSdkId() {
        return mySdkId;
    }

    @Override
    public boolean isValid() {
        return myValid;
    }

    @Override
    public void setValid(boolean valid) {
        myValid = valid;
    }

    @Override
    public boolean isInitialized() {
        return myInitialized;
    }

    @Override
    public void setInitialized(boolean initialized) {
        myInitialized = initialized;
    }

    @Override
    public void addRemoteRoot(String remoteRoot) {
        myRemoteRoots.add(remoteRoot);
    }

    @Override
    public void clearRemoteRoots() {
        myRemoteRoots.clear();
    }

    @Override
    public List<String> getRemoteRoots() {
        return new ArrayList<>(myRemoteRoots);
    }

    @Override
    public void setRemoteRoots(List<String> remoteRoots) {
        myRemoteRoots = new ArrayList<>(remoteRoots);
    }

    public void copyTo(RemoteSdkProperties copy) {
        copy.setInterpreterPath(myInterpreterPath);
        copy.setHelpersPath(myHelpersPath);
        copy.setHelpersVersionChecked(myHelpersVersionChecked);
        copy.setRemoteRoots(getRemoteRoots());
        copy.setValid(myValid);
        copy.setInitialized(myInitialized);
    }

    public void load(Element element) {
        String interpreterPath = element.getAttributeValue(INTERPRETER_PATH);
        if (interpreterPath != null) myInterpreterPath = interpreterPath;
        myHelpersPath = element.getAttributeValue(HELPERS_PATH);
        myValid = !"false".equals(element.getAttributeValue(VALID));
        myInitialized = "true".equals(element.getAttributeValue(INITIALIZED));
        myRemoteRoots.clear();
        Element roots = element.getChild(REMOTE_ROOTS);
        if (roots != null) {
            for (Object root : roots.getChildren(REMOTE_ROOT)) myRemoteRoots.add(((Element) root).getAttributeValue(PATH));
        }
    }

    public void save(Element element) {
        if (myInterpreterPath != null) element.setAttribute(INTERPRETER_PATH, myInterpreterPath);
        if (myHelpersPath != null) element.setAttribute(HELPERS_PATH, myHelpersPath);
        element.setAttribute(VALID, String.valueOf(myValid));
        element.setAttribute(INITIALIZED, String.valueOf(myInitialized));
        Element roots = new Element(REMOTE_ROOTS);
        for (String root : myRemoteRoots) roots.addContent(new Element(REMOTE_ROOT).setAttribute(PATH, root));
        element.addContent(roots);
    }

    @Override
    public String toString() {
        return "RemoteSdkPropertiesHolder{interpreterPath=" + myInterpreterPath + ", helpersPath=" + myHelpersPath + ", remoteRoots=" + myRemoteRoots + "}";
    }
}
