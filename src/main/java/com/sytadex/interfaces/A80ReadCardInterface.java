/*
 * Contract for a card reader: power it up, halt it, authenticate a block with a password and read
 * a block into a buffer.
 */
package com.sytadex.interfaces;

import com.landicorp.android.eptapi.utils.BytesBuffer;

public interface A80ReadCardInterface {

    void cardPower(boolean isFinish);

    void cardHalt();

    int authBlock(int block, int type, String password);

    int read(int index, BytesBuffer dataBytes);

}
