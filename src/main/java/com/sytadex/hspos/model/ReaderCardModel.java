/*
 * Picks a card-reader driver by the device model string, read once at construction, and dispatches
 * init, open, close and read to it. Only "A90", "P1N", "N910" and "APOS A8" are handled; on any
 * other model every call does nothing, so read never invokes its callback. The call order depends
 * on the model: A90 uses static calls, P1N needs init or open before read, N910 needs open before
 * read, and APOS A8 needs init before read or close.
 */
package com.sytadex.hspos.model;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.sytadex.reader.A80ReadCard;
import com.sytadex.reader.A90ReadCard;
import com.sytadex.reader.N910ReadCard;
import com.sytadex.reader.P1NReadCardIml;
import com.sytadex.utils.StringByteUtils;
import com.sytadex.utils.SystemUtils;

public class ReaderCardModel {
    private String deviceModel;
    private Context context;

    private P1NReadCardIml p1nReadCard;
    private A80ReadCard a80ReadCard;
    private N910ReadCard n910ReadCard;
    /**
     * True when the APOS A8 card must be powered before the next read; a read that passes
     * authentication sets it back to true.
     */
    private boolean isFinish = true;
    public ReaderCardModel (Context context){
        this.deviceModel= SystemUtils.getDeviceModel();
        this.context=context;
    }

    public void init (){
        if("P1N".equals(deviceModel)){
            p1nReadCard=P1NReadCardIml.getInstance(context);
        }else if("APOS A8".equals(deviceModel)){
            a80ReadCard = A80ReadCard.getInstance();
        }
    }

    public void open (){
        if("A90".equals(deviceModel)){
            A90ReadCard.open();
        }else if("P1N".equals(deviceModel)){
            p1nReadCard=P1NReadCardIml.getInstance(context);
        }else if("N910".equals(deviceModel)){
            n910ReadCard = N910ReadCard.getInstance(context);
            n910ReadCard.bindServer();
        }else if("APOS A8".equals(deviceModel)){
        }
    }

    public void close (){
        if("A90".equals(deviceModel)){
            A90ReadCard.close();
        }else if("P1N".equals(deviceModel)){
        }else if("APOS A8".equals(deviceModel)){
            a80ReadCard.cardHalt();
        }
    }

    public void read (String key, Callback callBack){
        if("A90".equals(deviceModel)){
            String data = A90ReadCard.m1readblock(key);
            callBack.invoke(data);
        }else if("P1N".equals(deviceModel)){
            p1nReadCard.checkCard(key,callBack);
        }else if("N910".equals(deviceModel)){
            n910ReadCard.searchCard(callBack);
        }else if("APOS A8".equals(deviceModel)){
            // Stays empty when the read fails or the buffer holds no data, so the callback then
            // receives "".
            String data="";
            if(isFinish){
                a80ReadCard.cardPower(isFinish);
                isFinish = false;
            }
            // A fresh listener is set on every read, so any card number it reports goes to this
            // call's callback.
            a80ReadCard.setCardListener(new A80ReadCard.GetCardListener() {
                @Override
                public void getCard(String cardNo) {
                    callBack.invoke(cardNo);
                }
            });
            // Authenticates with the given key and then reads the same block number; when
            // authentication returns nonzero the callback is not invoked here and isFinish stays
            // false, so the next read skips powering the card.
            int re = a80ReadCard.authBlock(0x04,1,key);
            if(re==0){
                BytesBuffer dataBuf = new BytesBuffer();
                int retNum = a80ReadCard.read(0x04,dataBuf);
                if(retNum==0){
                    byte[] keyData = dataBuf.getData();
                    if(keyData!=null) data = StringByteUtils.bytesToAscii(keyData);
                }

                isFinish =true;
                System.out.println("RNNN="+data);
                callBack.invoke(data);
            }
        }

    }

}
