/*
 * Pairs an int ability key with an IActionListener, so that MyInternalListenerMesaging can pick
 * the listener to call by ability.
 */
package beit.mikdash.hordus.activities.helpers;

import beit.mikdash.hordus.interfaces.IActionListener;

public class IndexedListener {
	
	private int ability;
	private IActionListener listener;
	
	public IndexedListener(int ability, IActionListener listener) {
		super();
		this.ability = ability;
		this.listener = listener;
	}
	
	public int getAbility() {
		return ability;
	}
	public IActionListener getListener() {
		return listener;
	}
	
	
}
