/* Part of the stand-in for the GDPR consent dialog library: how the user's location would be checked. */
package com.michaelflisar.gdprdialog;

public enum GDPRLocationCheck {
    DEFAULT
}
