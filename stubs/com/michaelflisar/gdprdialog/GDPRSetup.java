/* Part of the stand-in for the GDPR consent dialog library: what the consent dialog shows. */
package com.michaelflisar.gdprdialog;

public class GDPRSetup {
    final String networks;
    String privacyPolicy;
    boolean forceSelection;
    boolean shortQuestion;

    public GDPRSetup(String... networks) {
        this.networks = String.join(", ", networks);
    }

    public GDPRSetup withPrivacyPolicy(String url) {
        privacyPolicy = url;
        return this;
    }

    /** Kept for the caller; this stand-in makes no location request. */
    public GDPRSetup withCheckRequestLocation(GDPRLocationCheck check) {
        return this;
    }

    /** Kept for the caller; the question is always a plain dialog. */
    public GDPRSetup withBottomSheet(boolean bottomSheet) {
        return this;
    }

    public GDPRSetup withForceSelection(boolean force) {
        forceSelection = force;
        return this;
    }

    public GDPRSetup withShortQuestion(boolean shortQuestion) {
        this.shortQuestion = shortQuestion;
        return this;
    }

    /** Kept for the caller; no ad network list is loaded. */
    public GDPRSetup withLoadAdMobNetworks(String... publisherIds) {
        return this;
    }
}
