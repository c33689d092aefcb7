// Stand-in for the Landi EMV kernel's ECCLog: one electronic cash log record of the card, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class ECCLog extends BinaryData {
}
