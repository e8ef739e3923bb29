/*
 * A single callback that signals that a manager has become ready.
 */
package beit.mikdash.hordus.interfaces;

public interface IDBListener {
	public void ManagerReady();
}
