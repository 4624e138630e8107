// Stand-in of the host platform: converts one kind of project settings (e.g. module files) from an
// older format.
package com.intellij.conversion;

public abstract class ConversionProcessor<Settings> {
    public abstract boolean isConversionNeeded(Settings settings);

    public abstract void process(Settings settings) throws CannotConvertException;
}
