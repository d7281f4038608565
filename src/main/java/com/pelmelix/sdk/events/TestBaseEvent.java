package com.pelmelix.sdk.events;

/**
 * Base class used to describe a basic test event.
 */
public class TestBaseEvent {
    /**
     * Running test ID
     */
    public long testID;
    /**
     * Generation time
     */
    public long time;
    /**
     * Type of test
     */
    public int testType;
    /**
     * Number of stages of the test
     */
    public int numberOfStages;
    /**
     * The current stage of the test
     */
    public int currentStage;

    /**
     * Fields not given here are set to -1, meaning unknown.
     */
    public TestBaseEvent(long testID) {
        this(testID, -1, -1, -1, -1);
    }

    /**
     * The -1 values the SDK passes elsewhere for time, type or stage mean "not known".
     */
    public TestBaseEvent(long testID, long time, int testType, int numberOfStages, int currentStage) {
        this.testID = testID;
        this.time = time;
        this.testType = testType;
        this.numberOfStages = numberOfStages;
        this.currentStage = currentStage;
    }
}
