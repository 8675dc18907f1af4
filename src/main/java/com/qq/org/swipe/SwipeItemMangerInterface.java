/*
 * Declares the contract for opening and closing list items by position, tracking which positions
 * and SwipeLayout views are open, closing all but one layout, and switching the mode type defined
 * in SwipeItemMangerImpl.
 */
package com.qq.org.swipe;

import java.util.List;

public interface SwipeItemMangerInterface {

	public void openItem(int position);

	public void closeItem(int position);

	public List<Integer> getOpenItems();

	public List<SwipeLayout> getOpenLayouts();

	public void removeShownLayouts(SwipeLayout layout);

	public boolean isOpen(int position);
	
	public void closeAllExcept(SwipeLayout layout);

	public SwipeItemMangerImpl.Mode getMode();

	public void setMode(SwipeItemMangerImpl.Mode mode);
	
}
