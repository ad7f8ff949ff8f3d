package io.selvedex.sdk.a;

/**
 * SDK options, read once when the controller is built: the attribute limits that truncation
 * applies.
 */
public class SdkOptions {
    public int maxAttributeCount = 100;
    public int maxValueLength = 1024;
}
