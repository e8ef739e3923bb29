/*
 * Modes the viewer can be in, switched by the bottom toolbar.
 */
package beit.mikdash.hordus.enums;

public enum ViewerMode
{
	Temple,
	Landmarks,
	Tour,
	Web,
	Calibrate
}
