// Stand-in for the Landi EMV kernel's RecCert: a revoked issuer certificate, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class RecCert extends BinaryData {
}
