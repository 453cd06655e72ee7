/*
 * Carries one audio type value, read through a single getter.
 */
package com.brasavel.capsule.bean;

public class WatchAudioModelBean {
    private int audioTypes;

    public int getAudioTypes() {
        return audioTypes;
    }
}
