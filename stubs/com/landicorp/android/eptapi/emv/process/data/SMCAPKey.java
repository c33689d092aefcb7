// Stand-in for the Landi EMV kernel's SMCAPKey: an SM (Chinese national algorithm) CA public key, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class SMCAPKey extends BinaryData {
}
