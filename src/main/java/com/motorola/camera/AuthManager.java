/*
 * Reads the device's accounts of the Google account type once, at construction, and reports
 * whether any account name ends with a fixed domain suffix.
 */
package com.motorola.camera;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

public class AuthManager
{
    
    private Account[] mAccounts;
    
    private static final String TAG = AccountManager.class.getSimpleName();
    private static final String USER_DOMAIN_MOTOROLA = "@vendor.example";
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    
    public AuthManager(Context context)
    {
        AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // The array is a snapshot taken here and never refreshed, so accounts added or removed
        // later are not seen by the check below.
        mAccounts = am.getAccountsByType(ACCOUNT_TYPE_GOOGLE);
    }
    
    /**
     * Determines if a company account is present on the device.
     * 
     * @return true if a company account is present, otherwise false.
     */
    public boolean isUserAMotorolan() {
        boolean isMotorolan = false;
        
        String email;
        for (Account account : mAccounts) {
            email = account.name;
            // A plain suffix test on the account name; the first match stops the scan, and with no
            // accounts the result stays false.
            if (email.endsWith(USER_DOMAIN_MOTOROLA)) {
                isMotorolan = true;
                break;
            }
        }
        
        if (Util.DEBUG) {
            Log.d(TAG, "vendor account on device: " + isMotorolan);
        }
        
        return isMotorolan;
    }
}
