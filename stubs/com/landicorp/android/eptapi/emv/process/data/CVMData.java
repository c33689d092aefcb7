// Stand-in for the Landi EMV kernel's CVMData: the cardholder verification method asked for, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class CVMData extends BinaryData {
}
