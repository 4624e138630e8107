// Stand-in of the host platform: the type-to-find search installed on a component, if any.
package com.intellij.ui.speedSearch;

import javax.swing.JComponent;

public abstract class SpeedSearchSupply {
    private static final String SUPPLY_KEY = "SpeedSearchSupply";

    public static SpeedSearchSupply getSupply(JComponent component) {
        return (SpeedSearchSupply) component.getClientProperty(SUPPLY_KEY);
    }

    protected SpeedSearchSupply(JComponent component) {
        component.putClientProperty(SUPPLY_KEY, this);
    }

    public abstract boolean isPopupActive();

    public abstract String getEnteredPrefix();
}
