// Stand-in for the Landi EMV kernel's StartEmvParameter: the parameters that start an EMV flow, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class StartEmvParameter extends BinaryData {
}
