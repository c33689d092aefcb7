// Stand-in for the Landi EMV kernel's VISAParameter: the kernel's VISA parameters, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class VISAParameter extends BinaryData {
}
