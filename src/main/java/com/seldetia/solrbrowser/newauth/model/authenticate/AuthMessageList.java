package com.seldetia.solrbrowser.newauth.model.authenticate;

import com.seldetia.solrbrowser.util.impl.UserMessageList;

public class AuthMessageList extends UserMessageList<AuthMessage> {

    /**
     * Leere Liste
     */
    public AuthMessageList() {
    }

    public AuthMessageList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Gibt eine Liste aller Meldungen mit dem gesuchten Fehlercode aus dieser Liste zurück
     * 
     * @param issue Gesuchter Fehlercode
     * @return Liste mit den gefundenen {@link AuthMessage} oder leere Liste
     */
    public AuthMessageList getMessages(final AuthMessageIssue issue) {
        // Sized to this list so collecting every entry never needs a resize; the result is empty
        // when nothing matches.
        AuthMessageList messages = new AuthMessageList(size());
        for (AuthMessage authMessage : this) {
            // Calling equals on the issue argument means a null argument throws, while entries
            // with a null issue are simply skipped.
            if (issue.equals(authMessage.getIssue())) {
                messages.add(authMessage);
            }
        }

        return messages;
    }

    /**
     * Sucht nach einer Meldung mit dem gesuchten Fehlercode
     * 
     * @param issue Gesuchter Fehlercode
     * @param startIndex Index, ab dem gesucht wird
     * @return Gefundener Index oder -1 bei fehlendem/null Fehlercode, Index außerhalb der Liste oder nicht gefunden
     */
    public int nextMessage(final AuthMessageIssue issue, final int startIndex) {
        // A null issue returns -1 rather than throwing. A negative startIndex is not checked and
        // fails in get(i).
        if (issue == null) {
            return -1;
        } else if (startIndex >= size()) {
            return -1;
        }

        // Search includes startIndex itself, so pass the last hit plus one to find the next
        // occurrence.
        for (int i = startIndex; i < size(); i++) {
            if (issue.equals(get(i).getIssue())) {
                return i;
            }
        }
        return -1;
    }
}
