package cn.thinkingdata.tga.javasdk.exception;

/**
 * Stand-in for the ThinkingData SDK's exception for an invalid event (see ThinkingDataAnalytics
 * for why the served SDK is not used).
 */
public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
