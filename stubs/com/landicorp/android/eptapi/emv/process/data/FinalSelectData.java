// Stand-in for the Landi EMV kernel's FinalSelectData: the result of the final application select, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class FinalSelectData extends BinaryData {
}
