/*
 * Bundles what a token login hands to the client: a ClientUser carrying only the user's display
 * name, an expiration value, and the login messages. Without a message list the response keeps an
 * empty AuthMessageList, and the no-argument constructor gives an empty name with expiration 0.
 */
package com.seldetia.solrbrowser.newauth.model.authenticate;

/**
 * Information über einen {@link User}, der über ein Token eingeloggt ist
 */
public class TokenAuthenticationResponse {
    private final ClientUser user;
    private final long expiration;
    /** Nachrichten beim Einloggen */
    private AuthMessageList authMessages = new AuthMessageList();

    public ClientUser getUser() {
        return user;
    }

    public long getExpiration() {
        return expiration;
    }

    public AuthMessageList getAuthMessages() {
        return authMessages;
    }

    public TokenAuthenticationResponse(final User user, final long expire) {
        this.user = new ClientUser(user);
        this.expiration = expire;
    }

    public TokenAuthenticationResponse(final User user, final long expire, final AuthMessageList authMessages) {
        this.user = new ClientUser(user);
        this.expiration = expire;
        this.authMessages = authMessages;
    }

    public TokenAuthenticationResponse() {
        this.user = new ClientUser();
        this.expiration = 0;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing response, and outside code
     * needs an outer instance to create one.
     */
    public class ClientUser {
        private final String name;

        public ClientUser() {
            this.name = "";
        }

        /**
         * A null user yields an empty name instead of null.
         */
        public ClientUser(final User user) {
            if (user != null) {
                this.name = user.getUserDisplayName();
            } else {
                this.name = "";
            }
        }

        public ClientUser(final String name, final String id) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
