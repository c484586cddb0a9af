/*
 * Declares callbacks for start, each item, an error, completion and a list of sources; every
 * callback except onList may throw.
 */
package com.belvavik.application;

import java.util.ArrayList;

public interface ResultListener {
	public void onStart() throws Exception;
	public void onItem(String item) throws Exception;

	public void onError(String error) throws Exception;

	public void onDone() throws Exception;

	public void onList(ArrayList<String> sources);
}
