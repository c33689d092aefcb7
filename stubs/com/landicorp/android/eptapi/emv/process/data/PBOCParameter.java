// Stand-in for the Landi EMV kernel's PBOCParameter: the kernel's PBOC parameters, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class PBOCParameter extends BinaryData {
}
