/*
 * Keeps a first-in, first-out queue of outgoing packages. Add wraps each non-null SDKPackage with
 * its send status and the time it was added, then appends it. getFirstPackage peeks at the head
 * and RemoveFirstPackage drops it; on an empty queue they report null and false.
 */
package com.sj.hnttsdkbase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendPackageBuffer {
    private List<SendPackage> _packList = new ArrayList<SendPackage>();

    public boolean Add(SDKPackage sdkPack, int sendStatus) {
        if (sdkPack == null) {
            return false;
        }
        SendPackage sendPack = new SendPackage();
        sendPack.sdkPack = sdkPack;
        sendPack.sendStatus = sendStatus;
        sendPack.sendDate = new Date();

        _packList.add(sendPack);

        return true;
    }

    public int Size() {
        return _packList.size();
    }

    public void Clear() {
        _packList.clear();
    }

    public SendPackage getFirstPackage() {

        if (_packList.size() <= 0) {
            return null;
        }
        return _packList.get(0);

    }

    public boolean RemoveFirstPackage() {

        if (_packList.size() <= 0) {
            return false;
        }
        _packList.remove(0);
        return true;
    }

}
