package com.selsanex.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the screens of the application and hands the object a screen
 * works on to the next one.
 */
public class NavigationManager {

	private Object sharedObject;
	private int position;
	private boolean flag;
	private boolean removed;

	/**
	 * Starts the given screen; it is handed no object.
	 */
	public void startActivity(Context context, Class<?> activityClass) {
		startActivity(context, activityClass, null);
	}

	/**
	 * Starts the given screen, which finds {@code sharedObject} through
	 * {@link #getSharedObject()}.
	 */
	public void startActivity(Context context, Class<?> activityClass, Object sharedObject) {
		this.sharedObject = sharedObject;
		context.startActivity(new Intent(context, activityClass));
	}

	/**
	 * Starts the given screen for a result, which finds {@code sharedObject}
	 * through {@link #getSharedObject()}.
	 */
	public void startActivityForResult(Activity activity, Class<?> activityClass, Object sharedObject, int requestCode) {
		this.sharedObject = sharedObject;
		activity.startActivityForResult(new Intent(activity, activityClass), requestCode);
	}

	public Object getSharedObject() {
		return sharedObject;
	}

	public void setSharedObject(Object sharedObject) {
		this.sharedObject = sharedObject;
	}

	/**
	 * @param position of the list item the next screen shows.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @param flag set when the item shown was acted upon.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * @param removed set when the item shown was removed from its list.
	 */
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}
}
