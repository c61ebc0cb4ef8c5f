/*
 * CookieStore for java.net cookie handling that keeps every cookie as a JSON array in one string
 * preference, so cookies outlive the process. Each overridden method is synchronized and works
 * load, change, save: load parses the preference and drops expired entries, and add and remove
 * write the whole list back through save. Expiry is held as an absolute time in milliseconds and
 * turned back into a remaining max-age on load. An empty list is stored as the empty string, which
 * load reads as no cookies.
 */
package com.zalratec.contasty.utils;

import android.content.Context;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cookie store that keeps the cookies in the preference CConstantVariables.Login_Session, as
 * JSON. Every call reads that preference, so blanking it (Login's logout) ends the session.
 */
public class PersistentCookieStore implements CookieStore {
	/**
	 * The application context is held so the store keeps no Activity alive.
	 */
	Context context;

	public PersistentCookieStore(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * One stored cookie with the host it came from and its expiry time.
	 */
	private static class Entry {
		String host;
		HttpCookie cookie;
		long expiry; // milliseconds; -1 keeps it until it is removed

		boolean hasExpired() {
			return expiry != -1 && System.currentTimeMillis() >= expiry;
		}

		boolean sameCookie(HttpCookie other) {
			// HttpCookie.equals compares name, domain and path, not value, so a cookie sent again
			// with a new value replaces the stored one.
			return cookie.equals(other);
		}
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		List<Entry> entries = load();
		// Walking backwards lets remove(i) run without shifting entries not yet visited.
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).sameCookie(cookie)) {
				entries.remove(i);
			}
		}
		Entry entry = new Entry();
		entry.host = uri == null ? null : uri.getHost();
		entry.cookie = cookie;
		// Max-age 0 gives an expiry of now, so hasExpired is true and the cookie is not re-added;
		// a server deleting a cookie thus removes the stored copy. Example: max-age 3600 at time T
		// gives T + 3,600,000 ms.
		entry.expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
		if (!entry.hasExpired()) {
			entries.add(entry);
		}
		// Saved even when nothing was added, so the removal of the old copy is kept.
		save(entries);
	}

	@Override
	public synchronized List<HttpCookie> get(URI uri) {
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
		String host = uri.getHost();
		for (Entry entry : load()) {
			// A URI with no host gets no cookies.
			if (host == null) {
				continue;
			}
			// A cookie matches if it came from this host or its domain is the host or
			// domain-matches it, e.g. domain .a.b matches host x.a.b.
			if (host.equalsIgnoreCase(entry.host) || (entry.cookie.getDomain() != null
					&& (host.equalsIgnoreCase(entry.cookie.getDomain())
					|| HttpCookie.domainMatches(entry.cookie.getDomain(), host)))) {
				cookies.add(entry.cookie);
			}
		}
		return cookies;
	}

	@Override
	public synchronized List<HttpCookie> getCookies() {
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
		for (Entry entry : load()) {
			cookies.add(entry.cookie);
		}
		return cookies;
	}

	@Override
	public synchronized List<URI> getURIs() {
		List<URI> uris = new ArrayList<URI>();
		for (Entry entry : load()) {
			if (entry.host != null) {
				// Only the host is kept per entry, so URIs are rebuilt with the http scheme and
				// each host appears once.
				URI uri = URI.create("http://" + entry.host);
				if (!uris.contains(uri)) {
					uris.add(uri);
				}
			}
		}
		return uris;
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		List<Entry> entries = load();
		boolean removed = false;
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).sameCookie(cookie)) {
				entries.remove(i);
				removed = true;
			}
		}
		save(entries);
		return removed;
	}

	@Override
	public synchronized boolean removeAll() {
		boolean hadCookies = !load().isEmpty();
		// Blanks the whole preference at once instead of removing cookies one by one.
		CUtils.saveStringData(context, CConstantVariables.Login_Session, "");
		return hadCookies;
	}

	/**
	 * @return the stored cookies that have not expired
	 */
	private List<Entry> load() {
		List<Entry> entries = new ArrayList<Entry>();
		String stored = CUtils.getStringData(context, CConstantVariables.Login_Session, "");
		if (stored.length() == 0) {
			return entries;
		}
		// A malformed entry throws out of the loop: entries parsed before it are returned and the
		// rest are lost.
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Entry entry = new Entry();
				entry.host = obj.has("host") ? obj.getString("host") : null;
				entry.expiry = obj.getLong("expiry");
				entry.cookie = new HttpCookie(obj.getString("name"), obj.getString("value"));
				if (obj.has("domain")) {
					entry.cookie.setDomain(obj.getString("domain"));
				}
				if (obj.has("path")) {
					entry.cookie.setPath(obj.getString("path"));
				}
				entry.cookie.setSecure(obj.getBoolean("secure"));
				entry.cookie.setHttpOnly(obj.getBoolean("httpOnly"));
				entry.cookie.setVersion(obj.getInt("version"));
				if (entry.expiry != -1) {
					// Rebuilds the remaining lifetime, e.g. expiry 90,000 ms ahead gives max-age
					// 90; the value is clamped at 0.
					entry.cookie.setMaxAge(Math.max(0, (entry.expiry - System.currentTimeMillis()) / 1000));
				}
				if (!entry.hasExpired()) {
					entries.add(entry);
				}
			}
		} catch (JSONException e) {
			// not a stored cookie list: no session
		}
		return entries;
	}

	private void save(List<Entry> entries) {
		JSONArray array = new JSONArray();
		try {
			for (Entry entry : entries) {
				JSONObject obj = new JSONObject();
				if (entry.host != null) {
					obj.put("host", entry.host);
				}
				obj.put("expiry", entry.expiry);
				obj.put("name", entry.cookie.getName());
				obj.put("value", entry.cookie.getValue());
				if (entry.cookie.getDomain() != null) {
					obj.put("domain", entry.cookie.getDomain());
				}
				if (entry.cookie.getPath() != null) {
					obj.put("path", entry.cookie.getPath());
				}
				obj.put("secure", entry.cookie.getSecure());
				obj.put("httpOnly", entry.cookie.isHttpOnly());
				obj.put("version", entry.cookie.getVersion());
				array.put(obj);
			}
		} catch (JSONException e) {
		}
		// An empty list is written as "" so load takes its early return.
		CUtils.saveStringData(context, CConstantVariables.Login_Session, entries.isEmpty() ? "" : array.toString());
	}
}
