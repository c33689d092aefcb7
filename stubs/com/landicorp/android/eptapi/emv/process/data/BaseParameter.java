// Stand-in for the Landi EMV kernel's BaseParameter: the kernel's base (terminal) parameters, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class BaseParameter extends BinaryData {
}
