/*
 * Process-wide static registry of sessions by id, shared by every caller through concurrent map
 * operations.
 */
package org.selnorel.core.context.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Description: 会话管理 <br/>
 */
public class SessionManager {

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    public static Session createSession(String id, Function<String, Session> creator) {
        // computeIfAbsent calls creator only for an unseen id, so a duplicate id returns the
        // existing session.
        return SESSIONS.computeIfAbsent(id, creator);
    }

    public static Session getSession(String id) {
        return SESSIONS.get(id);
    }

    public static void removeSession(Session session) {
        // Removal keys on session.getId(), so the session must have been registered under that
        // same id.
        SESSIONS.remove(session.getId());
    }
}
