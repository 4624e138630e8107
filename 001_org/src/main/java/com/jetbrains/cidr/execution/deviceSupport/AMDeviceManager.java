package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows the connected devices' models, an application service.
 */
public class AMDeviceManager {
  private final AMDeviceDatabase myDatabase = new AMDeviceDatabase();

  public static AMDeviceManager getInstance() {
    return ServiceManager.getService(AMDeviceManager.class);
  }

  @NotNull
  public AMDeviceDatabase getDatabase() {
    return myDatabase;
  }

  /**
   * The CPU architecture of each device model; for a model it doesn't know yet it asks the user once.
   */
  public static class AMDeviceDatabase {
    /**
     * The architectures a device may have, the newest first.
     */
    public static final List<String> ARCHS_DESCENDING = Arrays.asList("arm64", "armv7s", "armv7", "armv6");
    private final Map<String, String> myArchitectures = new HashMap<>();

    @NotNull
    public String getArchitecture(@Nullable Project project, @NotNull String deviceModel, @NotNull String deviceName) {
      String architecture = myArchitectures.get(deviceModel);
      if (architecture == null) {
        ArchitectureDialog dialog = new ArchitectureDialog(project, deviceModel, deviceName);
        dialog.show();
        architecture = dialog.getResult();
        myArchitectures.put(deviceModel, architecture);
      }
      return architecture;
    }
  }
}
