/*
 * Finds the backend classes packaged in the app and registers an instance of each with
 * `BackendManager`. First it scans every class name in the app's dex file for a fixed package
 * prefix. If none match, it falls back to a built-in comma-separated list of class names. Each
 * name is turned into an instance by reflection and passed to `addBackend`. Only after that is
 * `hasLoadedBackends` true. This has to run before `BackendManager.loadActiveBackend`, which
 * throws when nothing is registered.
 */
package de.rendavia.mticket.backend;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class BackendLoader {

	private static final String logTag = BackendLoader.class.getSimpleName();
	private static final String backendPackagePrefix = "com.github.pxlplnt.androrm.seo.ridb.views";
	/**
	 * Set after the loop even when no class could be instantiated, so true means only that loading
	 * ran, not that any backend is registered.
	 */
	private static boolean backendsLoaded = false;

	public static void loadBackends(Context context) {
		// load backends
		List<String> backendNames = findBackendClassNames(context);
		// The fallback applies only to an empty list. A scan that fails partway can still return
		// the names it had already collected, and those are used instead.
		if (backendNames.isEmpty()) backendNames = getDefaultBackendNames();
		for (String backendClasseName : backendNames) {
			// May return null; `addBackend` ignores null and invalid backends, so a failed class
			// is skipped without stopping the loop.
			Backend backend = instantiateBackend(backendClasseName);
			BackendManager.addBackend(backend);
		}

		backendsLoaded = true;
	}

	public static boolean hasLoadedBackends() {
		return backendsLoaded;
	}

	private static List<String> findBackendClassNames(Context context) {
		List<String> backendClassNames = new ArrayList<String>();
		DexFile dexFile = null;
		try {
			// Reads the APK's class list. The match is a plain `startsWith`, so classes in
			// sub-packages of the prefix are collected too.
			dexFile = new DexFile(context.getPackageCodePath());
			Enumeration<String> classNames = dexFile.entries();
			while (classNames.hasMoreElements()) {
				String className = classNames.nextElement();

				if (className.startsWith(backendPackagePrefix)) {
					backendClassNames.add(className);
				}
			}
		} catch (IOException | RuntimeException e) {
			// no backends can be listed; an empty list is returned
		} finally {
			try {
				if (dexFile != null) dexFile.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}

		return backendClassNames;
	}

	private static Backend instantiateBackend(String pClassName) {
		Backend backend = null;
		try {
			Class<?> clazz = Class.forName(pClassName);
			// Requires an accessible no-argument constructor. Listed reflection failures print a
			// stack trace and leave the result null.
			backend = (Backend) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return backend;
	}

	/**
	 * get the default Backend class names
	 *
	 * @return List of Default Backends
	 */
	private static List<String> getDefaultBackendNames() {

		List<String> backendClassNames = new ArrayList<String>();

		// Splitting on commas and trimming each part lets more names be listed in one string. Here
		// the string has one name, so the result is one fully qualified name under the prefix.
		String[] backends = "BackendCynenixLive".split(",");

		for (int i = 0; i < backends.length; i++) {
			backendClassNames.add(backendPackagePrefix + "." + backends[i].trim());
		}
		return backendClassNames;
	}

}
