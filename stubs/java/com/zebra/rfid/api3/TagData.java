package com.zebra.rfid.api3;

/**
 * Stand-in for Zebra's RFID tag read (com.zebra.rfid.api3, served by no registry): the tag id and
 * how often the reader saw it.
 */
public class TagData {

    private final String mTagId;
    private final int mSeenCount;

    TagData(String tagId, int seenCount) {
        mTagId = tagId;
        mSeenCount = seenCount;
    }

    public String getTagID() {
        return mTagId;
    }

    public int getTagSeenCount() {
        return mSeenCount;
    }
}
