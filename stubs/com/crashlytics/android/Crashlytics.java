// Stand-in for the Crashlytics kit: a kit handed to Fabric, which logs that it
// started; crashes are left to the platform's own logging.
package com.crashlytics.android;

public class Crashlytics {
}
