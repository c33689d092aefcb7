// Stand-in for the Landi EMV kernel's DisplayMessage: a message the kernel asks to show, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class DisplayMessage extends BinaryData {
}
