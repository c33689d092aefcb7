// Stand-in for the Newland cloudpos SDK's TrackData: the tracks read from a swiped card.
package com.nld.cloudpos.aidl.magcard;

public class TrackData {
    private final String secondTrackData;

    /**
     * secondTrackData is track 2 as the hex digits of its ASCII characters.
     */
    public TrackData(String secondTrackData) {
        this.secondTrackData = secondTrackData;
    }

    public String getSecondTrackData() {
        return secondTrackData;
    }
}
