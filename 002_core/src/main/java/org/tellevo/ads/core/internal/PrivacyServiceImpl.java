package org.tellevo.ads.core.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.auto.service.AutoService;

import org.tellevo.ads.common.service.IPrivacyService;
import org.tellevo.ads.common.utils.SpManager;

/**
 * Answers privacy questions from values stored in SpManager. Each check returns false until
 * initialize has set the manager, and also while its own value is unset.
 */
@AutoService(IPrivacyService.class)
public class PrivacyServiceImpl implements IPrivacyService {

    private SpManager spManager;

    @Override
    public void initialize(@NonNull Context context) {
        spManager = SpManager.getInstance(context);
    }

    @Override
    public boolean checkDeviceDataAccess() {
        // Device data may be read only when none of the four checks applies. Example: personalized
        // ads stored as false makes subjectToAdPersonalized true, so this returns false.
        return !(subjectToGDPR() || subjectToCCPA() || subjectToCOPPA() || subjectToAdPersonalized());
    }

    public boolean subjectToGDPR() {
        if (spManager == null) {
            return false;
        }

        if (spManager.isPrivacyGDPRSet()) {
            // The stored GDPR value is inverted, so a stored false means the user is subject to
            // GDPR.
            return !spManager.getPrivacyGDPR();
        }
        return false;
    }

    public boolean subjectToCCPA() {
        if (spManager == null) {
            return false;
        }

        if (spManager.isPrivacyCCPASet()) {
            return spManager.getPrivacyCCPA();
        }
        return false;
    }

    @Override
    public boolean subjectToCOPPA() {
        if (spManager == null) {
            return false;
        }

        if (spManager.isPrivacyCOPPASet()) {
            return spManager.getPrivacyCOPPA();
        }
        return false;
    }

    public boolean subjectToAdPersonalized() {
        if (spManager == null) {
            return false;
        }

        if (spManager.isPersonalizedAdSet()) {
            return !spManager.getPersonalizedAd();
        }
        return false;
    }
}
