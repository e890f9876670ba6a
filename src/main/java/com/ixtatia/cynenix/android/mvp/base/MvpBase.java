/*
 * Declares an empty View marker that screen view contracts, such as the profile view, extend.
 */
package com.ixtatia.cynenix.android.mvp.base;

public interface MvpBase {
	interface View {

	}
}
