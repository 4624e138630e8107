package com.intellij.ide.license;

import java.util.List;

/**
 * What signing in to a profile gave: the licences it holds.
 */
public class ActivationResult {
    private final List<LicenseInfo2> licenses;

    public ActivationResult(List<LicenseInfo2> licenses) {
        this.licenses = licenses;
    }

    public List<LicenseInfo2> getLicenses() {
        return licenses;
    }
}
