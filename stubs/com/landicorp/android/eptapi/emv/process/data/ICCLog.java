// Stand-in for the Landi EMV kernel's ICCLog: one transaction log record of the card, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class ICCLog extends BinaryData {
}
