/*
 * Routes every list operation to a per-user session store, keyed by the current user's id from the
 * auth controller. Each store is created on first use as a MoveableSessionSHIListAccess that
 * shares this object's list config and persistence. A background task flushes and drops sessions
 * idle for more than five minutes. flush(User) drops one user's session, and the @PreDestroy flush
 * drops them all.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl;

import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

/**
 * Wrapper class for {@link SessionSHIListAccessImpl} for compatibility with REST services
 *
 */
public class RESTCompatibleSessionSHIListAccess implements ISHIListDataAccess{
	
	/**
	 * Persistent storage for ListItems
	 */
	private ISHIListDataAccess persistence;
	
	/**
	 * Configuration per ListItemType
	 */
	private SHIListConfig listConfig;

	/**
	 * Internal auth controller for getting access to current session parameters
	 */
	private IAuthController authController;
	
	/**
	 * Container for cleanup after timeout
	 * SessionMap objects are bundling all active Session per user:
	 * SessionID -> SHIListItemMap (per Itemtype ) -> List of specific Items
	 * 
	 *
	 */
	private class SessionMap extends HashMap<String,SessionSHIListAccessImpl>{

		private static final long serialVersionUID = 963592906825515311L;
		
		/**
		 * Single-threaded scheduler that runs the idle-session cleanup for this map.
		 */
		private ScheduledExecutorService scheduler;
		
		/**
		 * Holds the time of the latest computeIfAbsent per user id. The cleanup task reads it to
		 * find idle sessions, and removeSession drops the entry together with the session.
		 */
		private Map<String,Instant> lastSessionAccess=new HashMap<>();
		
		public SessionMap() {
			scheduler=Executors.newSingleThreadScheduledExecutor();
			// The first run comes after one minute and then one every minute. A session last used
			// at minute 0 is still newer than five minutes at the minute-5 check, so it goes at
			// the minute-6 check, nearly six minutes after its last access.
			scheduler.scheduleAtFixedRate(()->{
				try {
					Set<String> sessionsToBeCleaned;
					// Candidate ids are gathered under the map's lock. removeSession then takes
					// that lock again for each removal, after the gathering block has released it.
					synchronized(this) {
						sessionsToBeCleaned=lastSessionAccess.entrySet().stream().filter(lastSessionAccess->{
							// The scheduler thread reads lastSessionAccess under the map's lock, as
							// computeIfAbsent writes it under the same lock.
							return lastSessionAccess.getValue().isBefore(Instant.now().minus(Duration.ofMinutes(5)));
						}).map(Entry::getKey).collect(Collectors.toSet());
					}
					sessionsToBeCleaned.forEach(this::removeSession);
				} catch(RuntimeException e) {
					// Keep the periodic task alive for later runs.
				}
			},1,1,TimeUnit.MINUTES);
		}

		/**
		 * Overridden so that every lookup, whether it finds a session or creates one, records the
		 * access time. It is synchronized so that map and timestamps change together with the
		 * cleanup task.
		 */
		@Override
		public synchronized SessionSHIListAccessImpl computeIfAbsent(String key,
				Function<? super String, ? extends SessionSHIListAccessImpl> mappingFunction) {
			lastSessionAccess.put(key, Instant.now());
			return super.computeIfAbsent(key, mappingFunction);
		}
		
		public synchronized void removeSession(String sessionId) {
			// An unknown id is ignored. Otherwise the session is flushed before it leaves the map,
			// and its timestamp is removed with it.
			Optional<SessionSHIListAccessImpl> session=Optional.ofNullable(getOrDefault(sessionId,null));
			if(session.isPresent()) {
				session.get().flush();
				super.remove(sessionId);
				lastSessionAccess.remove(sessionId);
			}
		}

		
		/**
		 * Ids are copied first because removeSession removes entries from this map, which would
		 * break iterating its key set directly.
		 */
		public void removeAllSessions() {
			Set<String> activeIds=new HashSet<>();
			activeIds.addAll(this.keySet());
			activeIds.forEach(id->{
				removeSession(id);
			});
		}
		
	}
	
	/**
	 * Created together with this object, so the cleanup scheduler starts at construction.
	 */
	private SessionMap activeSessions=new SessionMap();
	
	private ISHIListDataAccess getSession() {
		// Needs an auth controller with a current user. The user id keys the store, so all calls
		// for one user share one store.
		return activeSessions.computeIfAbsent(authController.getCurrentUser().getUserId(),userId->{
			// List config and persistence are read once when the store is created, so setting them
			// later does not change existing stores.
			SessionSHIListAccessImpl session=new MoveableSessionSHIListAccess();
			session.setListConfig(listConfig);
			session.setPersistence(persistence);
			return session;
		});
	}
	
	public IAuthController getAuthController() {
		return authController;
	}

	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}
	
	@Override
	public SHIListItem get(ListItemType type, String id) {
		return getSession().get(type, id);
	}

	@Override
	public List<SHIListItem> gets(ListItemType type) {
		return getSession().gets(type);
	}

	@Override
	public SHIListItem create(ListItemType type, SHIListItem item) {
		return getSession().create(type, item);
	}

	@Override
	public boolean update(ListItemType type, SHIListItem item) {
		return getSession().update(type, item);
	}

	@Override
	public boolean delete(ListItemType type, String id) {
		return getSession().delete(type, id);
	}

	@Override
	public boolean delete(ListItemType type, SHIListItem item) {
		return getSession().delete(type, item);
	}

	@Override
	public long getTotalItemCount(ListItemType type) {
		// Counting runs under the lock of the user's store. Both getSession calls return that same
		// store as long as it stays in the map, and each call refreshes the access time.
		synchronized (getSession()) {
			return getSession().getTotalItemCount(type);
		}
	}
	
	/**
	 * Runs before the bean is destroyed, flushing and removing every active session.
	 */
	@PreDestroy
	public void flush() {
		activeSessions.removeAllSessions();
	}

	public ISHIListDataAccess getPersistence() {
		return persistence;
	}

	public void setPersistence(ISHIListDataAccess persistence) {
		this.persistence = persistence;
	}

	public SHIListConfig getListConfig() {
		return listConfig;
	}

	public void setListConfig(SHIListConfig listConfig) {
		this.listConfig = listConfig;
	}

	/**
	 * Flushes and drops one user's store. The user's next call starts a fresh one.
	 */
	public void flush(User user) {
		activeSessions.removeSession(user.getUserId());
	}

	

}
