package com.sytadex.interfaces;

import com.facebook.react.bridge.Callback;

/**
 * ClassName:P1NServiceInterface Function:P1N 读卡总接口
 */

public interface P1NServiceInterface {

    /**
     * @Title: checkCard
     * @Description: 寻卡(接触式卡和非接触式卡)
     * @param transType
     * @param touchCardback 寻卡结果回调
     */
    void checkCard(String transType, Callback touchCardback);

    /**
     * @Title: cancelCheckCard
     * @Description: 取消寻卡
     * @return_type void
     */
    void cancelCheckCard();

    /**
     * M1卡验证秘钥
     */
    int mifareAuth(int index, int type, String password);

    /**
     * M1读卡
     */
    String mifareReadBlock(int index, byte[] dataBytes);

    /**
     * Unlike the other methods this one takes a slot, so the caller must know which reader slot
     * holds the card.
     */
    void cardOff(int slot);

}
