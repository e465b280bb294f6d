// NotifyAidlService.aidl
package com.WeldeTec.WhatsAppLock.services;

/**
 * Commands the screens send to the bound LockGuardService.
 */
interface NotifyAidlService {

    /**
     * Protects packName again after it was stopped for a while.
     */
    void callAppProtectStart(String packName);

    /**
     * Stops protecting packName for now, for example once it has been unlocked.
     */
    void callAppProtectStop(String packName);

    /**
     * The unlock mode changed: 1 number, 2 pattern.
     */
    void notifyLockModeChange(int unlockMode);

    /**
     * App lock was turned on or off.
     */
    void notifyServiceStateChange(boolean isStartOn);

    /**
     * The status bar notification was turned on or off.
     */
    void notifyNotificationChange(boolean isAppear);
}
