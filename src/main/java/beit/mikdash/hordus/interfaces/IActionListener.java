/*
 * Callback taking one of three request type codes and a string value.
 */
package beit.mikdash.hordus.interfaces;

public interface IActionListener {
	static final int SUCCESS = 1;
	static final int FAILED = 2;
	static final int LOADURL = 3;
	public void ActionRequest(int RequestType, String sValue);
}
