package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IPrivacyService;

/**
 * COPPA (Children's Online Privacy Protection Act) request filler
 * Sets the COPPA flag in the bid request's privacy data when the
 * privacy service reports that the user is subject to COPPA.
 * The CCPA and GDPR steps are currently empty.
 */
public class CoppaRequestFiller extends AdRequestModifier{

    /**
     * This is resolved once, when the filler is constructed. If the service is absent then, COPPA
     * is never set.
     */
    private final IPrivacyService privacyService =
            ModuleManager.getInstance().getService(IPrivacyService.class);


    private void applyCcpa(RequestPrivacyData requestPrivacyData) {
    }

    private void applyGdpr(RequestPrivacyData requestPrivacyData){
    }

    /**
     * This only ever sets the flag to 1 and never clears an existing value.
     */
    private void applyCoppa(RequestPrivacyData requestPrivacyData) {
        if (privacyService != null && privacyService.subjectToCOPPA()) {
            requestPrivacyData.coppa = 1;
        }
    }

    @Override
    public void apply(BidRequest request) {
        // getRegs must return a non-null object, because the apply steps write into it.
        RequestPrivacyData regs = request.getRegs();
        applyCcpa(regs);
        applyGdpr(regs);
        applyCoppa(regs);
    }
}
