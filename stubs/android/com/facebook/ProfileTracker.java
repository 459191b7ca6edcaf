package com.facebook;

/**
 * Stand-in for the Facebook SDK's ProfileTracker: while tracking, it is told each change of the
 * current Profile.
 */
public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!Profile.trackers.contains(this)) {
            Profile.trackers.add(this);
        }
    }

    public void stopTracking() {
        Profile.trackers.remove(this);
    }
}
