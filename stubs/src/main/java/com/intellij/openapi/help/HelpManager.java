// Stand-in of the host platform: opens the help at a topic. The stand-in has no help viewer; it keeps the last
// topic asked for.
package com.intellij.openapi.help;

public class HelpManager {
    private static final HelpManager ourInstance = new HelpManager();
    private String myLastTopic;

    public static HelpManager getInstance() {
        return ourInstance;
    }

    public void invokeHelp(String id) {
        myLastTopic = id;
    }

    public String getLastTopic() {
        return myLastTopic;
    }
}
