/* Part of the stand-in for the GDPR consent dialog library: the ad networks named in the dialog. */
package com.michaelflisar.gdprdialog;

public class GDPRDefinitions {
    public static final String ADMOB = "AdMob";
}
