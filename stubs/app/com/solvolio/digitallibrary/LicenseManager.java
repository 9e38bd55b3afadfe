package com.solvolio.digitallibrary;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for the licence server, which can't be reached here: every licence-gated feature stays
 * locked and no licence is about to expire.
 */
public final class LicenseManager {
    private static final LicenseManager s_instance = new LicenseManager();

    public static LicenseManager getInstance() {
        return s_instance;
    }

    private LicenseManager() {
    }

    public boolean isFactbookFeatureUnlocked() {
        return false;
    }

    public boolean isSermonSpeakingModeFeatureUnlocked() {
        return false;
    }

    public boolean isChristianHistoryUnlocked() {
        return false;
    }

    public boolean isNotesInsertMediaUnlocked() {
        return false;
    }

    /**
     * The resources whose licences are about to run out.
     */
    public List<String> getExpiringResourceIds() {
        return Collections.emptyList();
    }

    /**
     * There is no licence server to ask, so the (refused) licences stay as they are.
     */
    public void updateLicensesData(boolean force) {
    }
}
