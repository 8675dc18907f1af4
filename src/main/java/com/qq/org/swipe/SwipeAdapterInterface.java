/*
 * Declares how an adapter supplies, for each list position, the resource id of its swipe layout.
 */
package com.qq.org.swipe;

public interface SwipeAdapterInterface {
	
	
	public int getSwipeLayoutResourceId(int position);

}
