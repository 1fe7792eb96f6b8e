/*
 * Mutable holder for the date-of-birth flow: its current mode, starting as CHAT, and its session.
 */
package io.healthy.dip.dob;

import unnamed.Session;

public final class DobFlowState {
    public DobMode mode = DobMode.CHAT;
    public Session session;

    public enum DobMode {
        DOB,
        CHAT
    }
}
