/*
 * An empty class with no fields or methods, so only its type can tell it apart.
 */
package beit.mikdash.hordus.model;

public class StartOverEvent {

}
