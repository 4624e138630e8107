/*
 * Holds the settings of one Warbler packaging configuration: three boolean options, a trace flag,
 * an output file name and three file lists for included, excluded and WEB-INF configuration files.
 * Only a change of file name is announced, by sending a "fileName" PropertyChangeEvent to every
 * registered listener; the other setters change their field silently. Equality and hash code cover
 * the three options, the file name and the three lists, so models whose lists hold the same files
 * in the same order compare equal.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model.config;

import com.intellij.util.containers.ContainerUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.warbler.model.toggle.ToggleFileListModel;

public class WarblerConfigModel {
    private boolean executable;
    private boolean precompiled;
    private boolean gemJar;
    /**
     * The constructor sets this to false, so isTrace can unbox it from the start.
     */
    public Boolean trace;
    private String fileName;
    private final ToggleFileListModel includeModel;
    private final ToggleFileListModel excludeModel;
    private final ToggleFileListModel webInfConfigModel;
    /**
     * This is a copy-on-write list, so setFileName iterates over a snapshot, and a listener added
     * during notification first hears the next change.
     */
    private final List<PropertyChangeListener> propertyChangeListeners = ContainerUtil.createLockFreeCopyOnWriteList();

    public WarblerConfigModel() {
        includeModel = new ToggleFileListModel(true, true);
        excludeModel = new ToggleFileListModel(true, true);
        // Include and exclude lists are flagged for files and directories, the WEB-INF list for
        // files only; the flags are only recorded, and addFile does not check them.
        webInfConfigModel = new ToggleFileListModel(true, false);
        trace = false;
    }

    public void addWarblerConfigChangedListener(@NotNull final PropertyChangeListener listener) {
        propertyChangeListeners.add(listener);
    }

    public boolean isExecutable() {
        return executable;
    }

    public void setExecutable(boolean executable) {
        this.executable = executable;
    }

    public boolean isPrecompiled() {
        return precompiled;
    }

    public void setPrecompiled(boolean precompiled) {
        this.precompiled = precompiled;
    }

    public boolean isGemJar() {
        return gemJar;
    }

    public void setGemJar(boolean gemJar) {
        this.gemJar = gemJar;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The first call reports an old value of null. Listeners are called directly, not through
     * PropertyChangeSupport, so setting the same name again still notifies each of them.
     */
    public void setFileName(@NotNull String fileName) {
        String oldFileName = this.fileName;
        this.fileName = fileName;
        PropertyChangeEvent event = new PropertyChangeEvent(this, "fileName", oldFileName, fileName);
        for (PropertyChangeListener listener : propertyChangeListeners) {
            listener.propertyChange(event);
        }
    }

    public ToggleFileListModel getIncludeModel() {
        return includeModel;
    }

    public ToggleFileListModel getExcludeModel() {
        return excludeModel;
    }

    public ToggleFileListModel getWebInfConfigModel() {
        return webInfConfigModel;
    }

    public boolean isTrace() {
        return trace;
    }

    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WarblerConfigModel model = (WarblerConfigModel) o;

        if (executable != model.executable) return false;
        if (gemJar != model.gemJar) return false;
        if (precompiled != model.precompiled) return false;
        if (!excludeModel.equals(model.excludeModel)) return false;
        if (fileName != null ? !fileName.equals(model.fileName) : model.fileName != null) return false;
        if (!includeModel.equals(model.includeModel)) return false;
        if (!webInfConfigModel.equals(model.webInfConfigModel)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = executable ? 1 : 0;
        result = 31 * result + (precompiled ? 1 : 0);
        result = 31 * result + (gemJar ? 1 : 0);
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        result = 31 * result + includeModel.hashCode();
        result = 31 * result + excludeModel.hashCode();
        result = 31 * result + webInfConfigModel.hashCode();
        return result;
    }
}
