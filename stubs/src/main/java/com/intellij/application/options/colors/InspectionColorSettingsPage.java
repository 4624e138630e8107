// Stand-in of the host platform: marks a colour settings page that also shows the inspections' colours.
package com.intellij.application.options.colors;

public interface InspectionColorSettingsPage {
}
