// Stand-in for the Landi EMV kernel's TransactionData: the data of a transaction, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class TransactionData extends BinaryData {
}
