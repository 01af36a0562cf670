/* Part of the stand-in for the GDPR consent dialog library: where the user is thought to be. */
package com.michaelflisar.gdprdialog;

public enum GDPRLocation {
    IN_EAA_OR_UNKNOWN
}
