/*
 * Reads contactless Mifare cards and magnetic stripe cards on a Landi device. cardPower starts
 * searches on both readers. For a contactless card, its type picks a driver name and the card is
 * activated. The resulting driver is kept for authBlock and read. For a swiped stripe card, its
 * number goes to the registered GetCardListener. cardHalt stops both searches and drops the
 * driver. authBlock and read return -1 when no driver is held or the driver call throws.
 */
package com.sytadex.reader;

import com.landicorp.android.eptapi.card.MifareDriver;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.device.MagCardReader;
import com.landicorp.android.eptapi.device.RFCardReader;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.sytadex.interfaces.A80ReadCardInterface;
import com.sytadex.utils.ByteUtil;
import com.sytadex.utils.Encrypt;

public class A80ReadCard implements A80ReadCardInterface {

    /**
     * Static, so it is shared by all instances and reassigned on every getInstance call.
     */
    private static RFCardReader reader;

    private static final String DRIVER_NAME_S50 = "S50";
    private static final String DRIVER_NAME_S70 = "S70";
    private static final String DRIVER_NAME_PRO = "PRO";
    private static final String DRIVER_NAME_CPU = "CPU";

    private String driverName;
    private MifareDriver driver;

    private static A80ReadCard instance = null;

    /**
     * Each call builds a new object and replaces instance, so a driver or listener set on an
     * earlier object is not carried over.
     */
    public static A80ReadCard getInstance() {
        instance = new A80ReadCard();
        reader = RFCardReader.getInstance();
        return instance;
    }

    private A80ReadCard() {
    }

    private GetCardListener getCardListener;

    public void setCardListener(GetCardListener getCardListener) {
        this.getCardListener = getCardListener;
    }

    @Override
    public void cardPower(boolean isFinish) {
        try {
            // Contactless results arrive on searchListener; isFinish is not read.
            reader.searchCard(searchListener);
            // 磁道掩码
            int allowOrFilterTracks = 7;
            // The stripe search starts only if the contactless search request did not throw,
            // because that exception skips this whole block.
            try {
                MagCardReader.getInstance().enableTrack(allowOrFilterTracks);
                MagCardReader.getInstance().setLRCCheckEnabled(true);
                MagCardReader.getInstance().searchCard(new MagCardReader.OnSearchListener() {
                    @Override
                    public void onCardStriped(boolean[] hasTrack, String[] tracks) {
                        // tracks[1] is taken as track 2. The card number is the part before '='.
                        String track2 = getCardNo(tracks[1]);
                        // setCardListener must have been called before a card is swiped, or this
                        // throws NullPointerException.
                        getCardListener.getCard(track2);
                    }

                    @Override
                    public void onFail(int error) {

                    }

                    @Override
                    public void onCrash() {

                    }
                });
            } catch (RequestException e) {
                e.printStackTrace();
            }
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    private RFCardReader.OnSearchListener searchListener = new RFCardReader.OnSearchListener() {

        @Override
        public void onCrash() {
            System.out.println("onCrash");
        }

        @Override
        public void onFail(int error) {
            System.out.println("onFail=" + error);
        }

        @Override
        public void onCardPass(int cardType) {
            // The name is set first because activeCard passes driverName to activate.
            setDriverName(cardType);
            activeCard();
        }
    };

    /**
     * 激活卡
     */
    private void activeCard() {
        try {
            reader.activate(driverName, new RFCardReader.OnActiveListener() {

                @Override
                public void onCrash() {
                }

                @Override
                public void onCardActivate(RFDriver driver) {
                    try {
                        // A driver that is not a MifareDriver fails this cast. The exception is
                        // caught and the field is cleared, so no earlier card's driver is used.
                        A80ReadCard.this.driver = (MifareDriver) driver;
                    } catch (Exception e) {
                        e.printStackTrace();
                        A80ReadCard.this.driver = null;
                    }
                }

                @Override
                public void onActivateError(int errorCode) {
                }

                @Override
                public void onUnsupport(String name) {
                }
            });
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置驱动名
     */
    private void setDriverName(int cardType) {
        // Example: cardType 3 gives S50 and 4 gives S70, while 2 and any unlisted code fall back
        // to PRO.
        switch (cardType) {
            case 0:// 搜索到S50卡
            case 3:
                driverName = DRIVER_NAME_S50;
                break;
            case 1:// 搜索到 S70卡
            case 4:
                driverName = DRIVER_NAME_S70;
                break;
            case 2:
                driverName = DRIVER_NAME_PRO;
                break;
            case 5:// 搜索到CPU卡
                driverName = DRIVER_NAME_CPU;
                break;
            default:
                driverName = DRIVER_NAME_PRO;
                break;
        }
    }

    @Override
    public void cardHalt() {
        try {
            reader.stopSearch();
            MagCardReader.getInstance().stopSearch();
            // With the driver dropped, authBlock and read return -1 until another card is
            // activated.
            this.driver = null;
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int authBlock(int index, int type, String password) {
        int result = -1;
        if (this.driver != null) {
            String decryptPsw = Encrypt.NewStrDecrypt(password, true);
            // Pads the decrypted key on the right with F to at least 12 characters, so "A1B2"
            // becomes "A1B2FFFFFFFF"; longer keys are kept whole.
            while (decryptPsw.length() < 12) {
                decryptPsw += "F";
            }
            try {
                result = this.driver.authBlock(index, type, ByteUtil.hexString2Bytes(decryptPsw));
            } catch (RequestException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int read(int index, BytesBuffer dataBytes) {
        int result = -1;
        if (this.driver != null) {
            try {
                // The code from readBlock is passed through, and the driver fills dataBytes.
                result = this.driver.readBlock(index, dataBytes);
            } catch (RequestException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private String getCardNo(String track2) {
        String cardNo = "";
        // Example: "1234=5678" gives "1234", and a string with no '=' is returned whole; a null
        // track throws NullPointerException.
        int index = track2.indexOf("=");
        if (index >= 0) {
            cardNo = track2.substring(0, index);
        } else {
            cardNo = track2;
        }
        return cardNo;
    }

    /**
     * Receives stripe card numbers and is set through setCardListener.
     */
    public interface GetCardListener {
        void getCard(String result);
    }
}
