/*
 * Value object wrapping a gem command name. equals and hashCode depend only on that name, so a set
 * keeps one entry per distinct name.
 */
package org.jetbrains.plugins.ruby.command.run.cache;

import org.jetbrains.annotations.NotNull;

public class GemCommand {
  private final String commandName;

  public GemCommand(@NotNull final String commandName) {
    this.commandName = commandName;
  }

  public String getCommandName() {
    return commandName;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final GemCommand command = (GemCommand)o;

    // The comparison is case-sensitive, so "Rake" and "rake" are different commands.
    if (!commandName.equals(command.commandName)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return commandName.hashCode();
  }
}
