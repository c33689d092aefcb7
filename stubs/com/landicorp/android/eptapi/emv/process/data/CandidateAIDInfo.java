// Stand-in for the Landi EMV kernel's CandidateAIDInfo: one candidate application of the card, as the bytes the kernel defines.
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class CandidateAIDInfo extends BinaryData {
}
