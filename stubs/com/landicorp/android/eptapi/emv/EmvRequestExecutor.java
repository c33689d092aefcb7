// Stand-in for the Landi terminal SDK's EmvRequestExecutor: one request to the terminal's EMV kernel.
package com.landicorp.android.eptapi.emv;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.utils.BinaryData;

import java.util.ArrayList;
import java.util.List;

/**
 * The request goes to the master service under the executor id, its data starting with the request
 * code; the reply starts with the kernel's status.
 */
public abstract class EmvRequestExecutor {
    private final String packageName;
    private final int executorId;

    public EmvRequestExecutor(int executorId) {
        this(MasterController.getInstance().getDefaultAppName(), executorId);
    }

    public EmvRequestExecutor(String packageName, int executorId) {
        this.packageName = packageName;
        this.executorId = executorId;
    }

    public abstract void makeRequestData(Parcel data);

    public abstract void handleResponseData(Parcel reply);

    /** Gives the kernel's status, or -1 when the request could not be carried. */
    public int execute(int requestCode) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInt(requestCode);
            makeRequestData(data);
            MasterController.getInstance().request(packageName, executorId, data, reply);
            int status = reply.readInt();
            if (status == 0) {
                handleResponseData(reply);
            }
            return status;
        } catch (RequestException e) {
            return -1;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** A list is its count, then each item's bytes. */
    public static <T extends BinaryData> List<T> getList(Parcel parcel, Class<T> type) {
        return getList(parcel, type, new ArrayList<T>());
    }

    public static <T extends BinaryData> List<T> getList(Parcel parcel, Class<T> type, List<T> list) {
        for (int n = parcel.readInt(); n > 0; n--) {
            try {
                T item = type.getDeclaredConstructor().newInstance();
                item.fromBinary(parcel.createByteArray());
                list.add(item);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return list;
    }
}
