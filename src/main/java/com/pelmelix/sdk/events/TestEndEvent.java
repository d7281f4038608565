/*
 * An event for a finished test, holding the base event's fields and printing them as one readable
 * line.
 */
package com.pelmelix.sdk.events;

/**
 * TestBaseEvent class that is triggered when a test has finished.
 */
public class TestEndEvent extends TestBaseEvent {
    /**
     * maxStages fills numberOfStages and stage fills currentStage in the base event.
     */
    public TestEndEvent(long ID, long time, int testType, int maxStages, int stage) {
        super(ID, time, testType, maxStages, stage);
    }

    @Override
    public String toString() {
        return "TestEndEvent: ID - " + testID + ", Time: " + time + ", Test Type - " + testType +
                ", Number of Stages - " + numberOfStages + ", Current Stage - " + currentStage + ".";
    }
}
