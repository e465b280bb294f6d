/*
 * Directories under external storage for encrypted files and intruder captures, resolved once when
 * the class loads. EncryptionHelper writes its encrypted copies into HIDDEN_ENCRYPT_PATH.
 */
package com.WeldeTec.WhatsAppLock.Security;

import android.os.Environment;

import java.io.File;

public class Const {
    public static final String HIDDEN_ENCRYPT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "android" + File.separator + "whatsapplock" + File.separator + "encrypt";
    public static final String HIDDEN_INTRUDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "android" + File.separator + "whatapplock" + File.separator + "intruder";
}
