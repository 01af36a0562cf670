/* Part of the stand-in for the GDPR consent dialog library: what is known before the dialog shows. */
package com.michaelflisar.gdprdialog.helper;

import com.michaelflisar.gdprdialog.GDPRLocation;

public class GDPRPreperationData {
    private final GDPRLocation location;

    public GDPRPreperationData(GDPRLocation location) {
        this.location = location;
    }

    public GDPRLocation getLocation() {
        return location;
    }
}
