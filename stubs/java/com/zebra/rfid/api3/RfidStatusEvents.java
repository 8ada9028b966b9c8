/*
 * Carries one status event's type and trigger event, set once by package-private constructors and
 * read through public nested fields and getters.
 */
package com.zebra.rfid.api3;

/**
 * Stand-in for Zebra's RFID status event (com.zebra.rfid.api3): what changed, and for the trigger
 * whether it was pressed or released.
 */
public class RfidStatusEvents {

    public final StatusEventData StatusEventData;

    RfidStatusEvents(STATUS_EVENT_TYPE type, HANDHELD_TRIGGER_EVENT_TYPE triggerEvent) {
        StatusEventData = new StatusEventData(type, triggerEvent);
    }

    public static class StatusEventData {
        private final STATUS_EVENT_TYPE mType;
        public final HandheldTriggerEventData HandheldTriggerEventData;

        StatusEventData(STATUS_EVENT_TYPE type, HANDHELD_TRIGGER_EVENT_TYPE triggerEvent) {
            mType = type;
            HandheldTriggerEventData = new HandheldTriggerEventData(triggerEvent);
        }

        public STATUS_EVENT_TYPE getStatusEventType() {
            return mType;
        }
    }

    public static class HandheldTriggerEventData {
        private final HANDHELD_TRIGGER_EVENT_TYPE mEvent;

        HandheldTriggerEventData(HANDHELD_TRIGGER_EVENT_TYPE event) {
            mEvent = event;
        }

        public HANDHELD_TRIGGER_EVENT_TYPE getHandheldEvent() {
            return mEvent;
        }
    }
}
