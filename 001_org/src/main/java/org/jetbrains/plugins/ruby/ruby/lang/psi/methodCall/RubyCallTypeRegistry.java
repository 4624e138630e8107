package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.extensions.Extensions;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The call types known by their command names: the language's own, then those the registered
 * providers add. A name nothing registered gives UNKNOWN.
 */
public class RubyCallTypeRegistry {
  private static RubyCallTypeRegistry ourInstance;

  private final Map<String, RubyCallType> myCallTypes = new HashMap<String, RubyCallType>();

  @NotNull
  public static synchronized RubyCallTypeRegistry getInstance() {
    if (ourInstance == null) {
      final RubyCallTypeRegistry registry = new RubyCallTypeRegistry();
      registry.registerCallTypes(RubyCallTypes.ALL);
      for (RubyCallTypeProvider provider : Extensions.getExtensions(RubyCallTypeProvider.EP_NAME)) {
        provider.registerCallTypes(registry);
      }
      ourInstance = registry;
    }
    return ourInstance;
  }

  public void registerCallType(@NotNull final RubyCallType callType) {
    myCallTypes.put(callType.getCommandName(), callType);
  }

  public void registerCallTypes(@NotNull final RubyCallType... callTypes) {
    for (RubyCallType callType : callTypes) {
      registerCallType(callType);
    }
  }

  /**
   * @param name the command's name, as written in the call
   */
  @NotNull
  public RubyCallType getCallType(@NonNls final String name) {
    final RubyCallType callType = name == null ? null : myCallTypes.get(name);
    return callType != null ? callType : RubyCallTypes.UNKNOWN;
  }

  /**
   * @param id the id a stub was written with: the command name of its call type
   */
  @NotNull
  public RubyCallType findByPersistentId(@NonNls final String id) {
    return getCallType(id);
  }
}
