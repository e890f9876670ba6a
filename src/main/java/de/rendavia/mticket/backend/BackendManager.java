/*
 * Holds the registered backends in a static map keyed by backend key, kept in insertion order. It
 * also tracks which backend is the default and which is active. The active backend is looked up in
 * this order: the key stored in shared preferences, then the default key, then the first
 * registered backend. `getActiveBackend` throws until `loadActiveBackend` has succeeded.
 * `saveActiveBackend` only stores the key, so it takes effect on the next `loadActiveBackend`.
 */
package de.rendavia.mticket.backend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.android.libesp.MobileShopPrefKey;
import de.rendavia.mticket.common.SharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendManager {

	private static final String logTag = BackendManager.class.getSimpleName();

	private static LinkedHashMap<String, Backend> backends = new LinkedHashMap<String, Backend>();

	private static String defaultBackendKey = null;
	private static Backend activeBackend = null;

	public static void addBackend(Backend backend) {
		if (backend != null && backend.isValid()) {
			// A duplicate key replaces the earlier instance, but the entry keeps its original
			// position in the map's order. If several backends report `isDefault`, the last one
			// added wins.
			BackendManager.backends.put(backend.getKey(), backend);
			if (backend.isDefault()) {
				defaultBackendKey = backend.getKey();
			}
		}
	}

	public static int getBackendCount() {
		return BackendManager.backends.size();
	}

	/**
	 * create a Choose Backend Dialog
	 */
	public static AlertDialog getChooseBackendDialog(Context context, String title, boolean isCancelable,
			DialogInterface.OnClickListener listener) {

		// Stays -1, meaning no row is preselected, when no active backend is loaded or it is not
		// among the registered ones.
		int checkedItem = -1;

		List<Backend> listBackends = getBackends();

		CharSequence[] backendNames = new CharSequence[listBackends.size()];

		for (int i = 0; i < listBackends.size(); i++) {

			Backend backend = listBackends.get(i);

			backendNames[i] = backend.getName();

			// `Backend` does not override `equals`, so this is an identity match against the
			// loaded instance.
			if (backend.equals(activeBackend)) {
				checkedItem = i;
			}
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setCancelable(isCancelable);
		alertDialogBuilder.setSingleChoiceItems(backendNames, checkedItem, listener);

		return alertDialogBuilder.create();
	}

	public static Set<String> getBackendKeys() {
		// A read-only live view: backends added later appear in it, but callers cannot modify the
		// map through it.
		return Collections.unmodifiableSet(BackendManager.backends.keySet());
	}

	public static List<Backend> getBackends() {
		// A copy, so later registrations do not change a list already handed out; the dialog
		// relies on this order for its row indices.
		return new ArrayList<Backend>(BackendManager.backends.values());
	}

	public static boolean isBackendKeyValid(String key) {
		return BackendManager.backends.containsKey(key);
	}

	public static Backend getBackend(String key) {
		return BackendManager.backends.get(key);
	}

	public static String getActiveBackendKey(Context context) {
		// Falls back to the default key, which may be null when no backend reported `isDefault`.
		return SharedPrefs.readString(context, MobileShopPrefKey.ACTIVE_BACKEND, defaultBackendKey);
	}

	public static boolean isActiveBackendSelected(Context context) {
		// Unlike `getActiveBackendKey`, this does not use the default key, so it is true only
		// after a key has been saved.
		String selectedBackend = SharedPrefs.readString(context, MobileShopPrefKey.ACTIVE_BACKEND, null);
		return (selectedBackend != null);
	}

	public static void loadActiveBackend(Context context) {
		String activeBackendKey = getActiveBackendKey(context);
		// A stored key whose backend is no longer registered falls through to the default key. For
		// example, stored key "a" with only "b" (default) and "c" registered selects "b"; without
		// a default it selects "b" only if "b" was added first.
		if (backends.containsKey(activeBackendKey)) {
			activeBackend = backends.get(activeBackendKey);
		} else if (backends.containsKey(defaultBackendKey)) {
			activeBackend = backends.get(defaultBackendKey);
		} else if (backends.size() > 0) {
			// fall back to the first registered backend
			for (Map.Entry<String, Backend> backendEntry : backends.entrySet()) {
				activeBackend = backendEntry.getValue();
				break;
			}
		} else {
			// Reached only when no backend is registered at all.
			throw new RuntimeException("No active backend found. Please check backend configuration.");
		}
	}

	public static void saveActiveBackend(Context context, Backend backend) {
		// save key
		SharedPrefs.saveString(context, MobileShopPrefKey.ACTIVE_BACKEND, backend.getKey());
	}

	public static boolean isBackendInitialized() {
		if (activeBackend != null) {
			return true;
		}
		return false;
	}

	public static Backend getActiveBackend() {
		// Guards against use before `loadActiveBackend` has run, or after it threw because nothing
		// was registered.
		if (activeBackend == null) {
			throw new IllegalStateException("Backend is not initialized.");
		}
		return activeBackend;
	}

}
