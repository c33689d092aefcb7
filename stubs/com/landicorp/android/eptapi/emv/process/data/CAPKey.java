// Stand-in for the Landi EMV kernel's CAPKey: a CA public key, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class CAPKey extends BinaryData {
}
