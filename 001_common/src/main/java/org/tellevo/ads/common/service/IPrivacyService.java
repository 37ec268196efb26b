package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.module.spi.IService;

/**
 * Contract for privacy checks: after initialising with a Context, it answers whether device data
 * may be read and whether GDPR, CCPA, COPPA or personalised-ad rules apply.
 */
public interface IPrivacyService extends IService {

    void initialize(@NonNull Context context);

    boolean checkDeviceDataAccess();

    boolean subjectToGDPR();

    boolean subjectToCCPA();

    boolean subjectToCOPPA();

    boolean subjectToAdPersonalized();
}
