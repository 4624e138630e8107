// Stand-in of the host platform: the running program's version and build, from the properties idea.version.name,
// idea.build (as PRODUCT-BASELINE.BUILD), idea.eap and idea.release.date (yyyy-MM-dd).
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.util.BuildNumber;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Values come from system properties with fixed defaults, whereas the platform reads them from the
 * product's bundled application-info XML resource.
 */
public class ApplicationInfoImpl implements ApplicationInfoEx {
    private static final ApplicationInfoImpl INSTANCE = new ApplicationInfoImpl();

    public static ApplicationInfoEx getShadowInstance() {
        return INSTANCE;
    }

    @Override
    public String getVersionName() {
        return System.getProperty("idea.version.name", "Plugin Host");
    }

    @Override
    public BuildNumber getBuild() {
        return BuildNumber.fromString(System.getProperty("idea.build", "PH-1.0"));
    }

    @Override
    public boolean isEAP() {
        return Boolean.getBoolean("idea.eap");
    }

    @Override
    public Calendar getMajorReleaseBuildDate() {
        LocalDate date = LocalDate.parse(System.getProperty("idea.release.date", "2026-01-01"));
        return new GregorianCalendar(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }
}
