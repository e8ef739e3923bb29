/*
 * Keeps a lazily created list of ability-keyed listeners and sends action messages to the first
 * listener whose ability matches. When the list is missing or empty, or no entry matches, dispatch
 * prints a diagnostic and does nothing, and lookup prints one and returns null.
 */
package beit.mikdash.hordus.activities.helpers;

import java.util.Iterator;
import java.util.Vector;

public abstract class MyInternalListenerMesaging {
	
	public static final int CanOpenWeb = 1;
	
	/**
	 * Stays null until the first addIndexedListener call, which is why both lookups check for null
	 * before iterating.
	 */
	private Vector<IndexedListener> listeners;
	
	public void addIndexedListener(IndexedListener l){
		if (listeners == null)
			listeners = new Vector<IndexedListener>();
		
		listeners.add(l);
	}
	
	
	public void implementIndexedListener(int ability,int action,String msg){
		if (listeners != null && listeners.size() > 0){
			// Duplicate abilities are allowed, but only the earliest added listener for an ability
			// is ever called, because the method returns right after the first dispatch.
			for (IndexedListener i : listeners){
				if (i.getAbility() == ability) {
					i.getListener().ActionRequest(action, msg);
					return;
				}
			}
			System.out.println("appdev: MyInternalListenerMesaging:implementIndexedListener I don't have any listener for this special ability !!!");
		}
		else {
			System.out.println("appdev: MyInternalListenerMesaging:implementIndexedListener I don't have any listener !!!");
		}
	}
	
	public IndexedListener getIndexedListener(int ability){
		if (listeners != null && listeners.size() > 0){
			for (IndexedListener i : listeners){
				if (i.getAbility() == ability)
					return i;
			}
			System.out.println("appdev: MyInternalListenerMesaging:getIndexedListener I don't have any listener for this special ability !!!");
		}
		else {
			System.out.println("appdev: MyInternalListenerMesaging:getIndexedListener I don't have any listener !!!");
		}
		
		return null;
	}
}
