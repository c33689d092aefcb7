// Stand-in for the Landi EMV kernel's RecordData: the records read from the card, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class RecordData extends BinaryData {
}
